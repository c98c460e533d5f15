package com.nordenia.wlbmiddleware.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 桌面悬浮菜单：小窗显示内存占用，点击后展开大窗，列出当前用户的快捷菜单(t_sys_shortcutmenu)，
 * 点快捷菜单回到程序并带上菜单id和参数
 */
public class FloatWindowService extends Service {

	private WindowManager mWindowManager;
	private View smallWindow;
	private View bigWindow;
	private TextView percentView;
	private Handler handler = new Handler();

	/** 每2秒刷新一次内存占用 */
	private Runnable refresh = new Runnable() {
		@Override
		public void run() {
			percentView.setText(getUsedPercentValue());
			handler.postDelayed(this, 2000);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater inflater = LayoutInflater.from(this);

		smallWindow = inflater.inflate(R.layout.float_window_small, null);
		percentView = (TextView) smallWindow.findViewById(R.id.percent);
		smallWindow.findViewById(R.id.small_window_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showBigWindow();
			}
		});

		bigWindow = inflater.inflate(R.layout.float_window_big, null);
		bigWindow.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopSelf();
			}
		});
		bigWindow.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSmallWindow();
			}
		});
		ListView fastmenu = (ListView) bigWindow.findViewById(R.id.fastmenu);
		fastmenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				@SuppressWarnings("unchecked")
				Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position);
				Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
				if (intent != null) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("menuid", item.get("menuid").toString());
					intent.putExtra("param", item.get("param").toString());
					startActivity(intent);
				}
				showSmallWindow();
			}
		});

		mWindowManager.addView(smallWindow, windowParams(false));
		handler.post(refresh);
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(refresh);
		removeWindow(smallWindow);
		removeWindow(bigWindow);
		super.onDestroy();
	}

	private WindowManager.LayoutParams windowParams(boolean big) {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = WindowManager.LayoutParams.TYPE_PHONE;
		params.format = PixelFormat.RGBA_8888;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = big ? Gravity.CENTER : Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		return params;
	}

	private void removeWindow(View view) {
		if (view.getParent() != null) {
			mWindowManager.removeView(view);
		}
	}

	private void showBigWindow() {
		ListView fastmenu = (ListView) bigWindow.findViewById(R.id.fastmenu);
		fastmenu.setAdapter(new SimpleAdapter(this, getShortcutMenus(), R.layout.float_window_big_item,
				new String[] { "menuname", "menuid", "param" },
				new int[] { R.id.submenu_text, R.id.submenu_id, R.id.submenu_param }));
		removeWindow(smallWindow);
		if (bigWindow.getParent() == null) {
			mWindowManager.addView(bigWindow, windowParams(true));
		}
	}

	private void showSmallWindow() {
		removeWindow(bigWindow);
		if (smallWindow.getParent() == null) {
			mWindowManager.addView(smallWindow, windowParams(false));
		}
	}

	private List<Map<String, Object>> getShortcutMenus() {
		return SQLiteTemplate.getDBInstance().queryForList(new SQLiteTemplate.RowMapper<Map<String, Object>>() {
			@Override
			public Map<String, Object> mapRow(Cursor cursor, int index) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("menuid", cursor.getString(cursor.getColumnIndex("menuid")));
				map.put("menuname", cursor.getString(cursor.getColumnIndex("menuname")));
				map.put("param", cursor.getString(cursor.getColumnIndex("param")));
				return map;
			}
		}, "select menuid,menuname,param from t_sys_shortcutmenu where loginid=? and sys=? order by _id",
				new String[] { WlbMiddlewareApplication.OPERATORID, WlbMiddlewareApplication.CONNECTSYS });
	}

	/** 内存占用百分比 */
	private String getUsedPercentValue() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		if (mi.totalMem <= 0) {
			return "0%";
		}
		return (int) ((mi.totalMem - mi.availMem) * 100 / mi.totalMem) + "%";
	}
}
