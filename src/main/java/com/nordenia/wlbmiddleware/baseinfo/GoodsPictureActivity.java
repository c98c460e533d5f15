/*
 * Shows a product type's pictures, fetched from the server, as swipeable pages with a row of
 * indicator dots. onCreate reads the "typeid" extra and calls getData, which sends a GetPTypePic
 * request carrying PTypeID. The success callback fills the shared list with one map per "URL"+i
 * value and posts to handleResult. That handler either reveals the noPicture text or wires the
 * ViewPager to a MyPagerAdapter over the same list. MyOnpageChangelistener then highlights the dot
 * for the selected page, bounded by picAmount, which the handler sets.
 */
package com.nordenia.wlbmiddleware.baseinfo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsPictureActivity extends ActivitySupportParent {
	
	/**
	 * Created in a field initializer, so it is bound to the looper of the thread that builds the
	 * activity; all view setup waits here until the success callback has filled the list.
	 */
	private Handler handleResult = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			picAmount = list.size();
			if (picAmount == 0) {
				TextView  noPicture = ((TextView)findViewById(R.id.noPicture));
				noPicture.setVisibility(View.VISIBLE);
			}else {
				pager_layout = (FrameLayout) findViewById(R.id.pager_layout);
				view_pager = (ViewPager) findViewById(R.id.view_pager);
				indicator = (LinearLayout) findViewById(R.id.indicator);
				view_pager.setAdapter(new MyPagerAdapter(mContext, list, view_pager, indicator));
				view_pager.setOnPageChangeListener(new MyOnpageChangelistener());
				// A limit equal to the picture count keeps every page alive, so instantiateItem
				// runs for each position and the indicator ends up with one dot per picture.
				view_pager.setOffscreenPageLimit(picAmount);
				view_pager.setPageMargin(10);
				// Touches on the surrounding frame are forwarded to the pager, so a swipe anywhere
				// on the frame turns pages.
				pager_layout.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return view_pager.dispatchTouchEvent(event);
					}
				});
			}
		}
	
	};
	
	private String typeid = "";
	int  picAmount = 0;
	ViewPager view_pager;
	FrameLayout pager_layout;
	LinearLayout  indicator;
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodspicture);
		getActionBar().setTitle(R.string.goodspicture);
		// 活动上下文处理actionbar返回操作
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// Without the extra, an empty string is sent as PTypeID.
		typeid = getIntent().hasExtra("typeid") ? getIntent().getStringExtra("typeid") : "";
		getData();
	}	
	
	@Override
	public void onResume() {
		super.onResume();
		StatService.onPageStart(this, "GoodsPictureActivityp");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "GoodsPictureActivityp");
	}

	private List<? extends Map<String, ?>> getData() {

		HttpUtils.httpGetObject(mContext, new String[] { "FuncType" },
				new String[] { "GetPTypePic" }, R.string.load_more,
				new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {
					@Override
					public void doHttpSucess(JSONObject result) {
						try {
							// A count of "0" shows the empty text and returns before the handler
							// is posted, so the pager is never built; a missing "count" key only
							// prints the exception and parsing continues.
							if(result.getString("count").equals("0")){
								TextView noPicture = ((TextView)findViewById(R.id.noPicture));
								noPicture.setVisibility(View.VISIBLE);
								return;
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						// result.length() counts every key, "count" included, so with
						// {"count":"2","URL1":..,"URL2":..} it tries URL1 to URL3; the failing
						// URL3 lookup is printed and skipped.
						for (int i = 1; i <= result.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							try {
								map.put("name", result.getString("URL" + i));
								list.add(map);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}		
						// The message code is not read by handleResult; any message triggers the
						// view setup.
						GoodsPictureActivity.this.handleResult.sendEmptyMessage(1);
					}
				}, new HttpAsyncTaskBase.OnHttpProcessListener() {
					@Override
					public boolean doHttpProcess(List<NameValuePair> params) {
						params.add(new BasicNameValuePair("PTypeID", typeid));
						return true;
					}
				}, new HttpAsyncTaskBase.OnHttpErroListener() {

					@Override
					public void doHttpError() {
						ToastUtil.showMessage(mContext, R.string.connect_error);
					}
				}, false);
		// Returns the same list instance the success callback appends to; onCreate ignores the
		// value.
		return list;
	}
	class MyOnpageChangelistener implements  ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	        // pager_layout is only assigned in handleResult, hence the null check.
	        if (pager_layout != null){
	        	pager_layout.invalidate();
	        }
		}

		@Override
		public void onPageSelected(int position) {
			// Expects the indicator to hold at least picAmount dots, which
			// MyPagerAdapter.instantiateItem adds; dot2_w marks the selected page and dot1_w the
			// rest.
			for (int i = 0; i < picAmount; i++) {
				View view = indicator.getChildAt(i);
				if (i == position) {
					((ImageView) view).setImageResource(R.drawable.dot2_w);
				} else {
					((ImageView) view).setImageResource(R.drawable.dot1_w);
				}
			}
		}
		
	}
}
