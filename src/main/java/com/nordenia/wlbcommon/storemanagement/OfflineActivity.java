package com.nordenia.wlbcommon.storemanagement;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordenia.wlbcommon.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 离线地图：从城市列表选择城市加入本地离线地图，在下载管理中查看和删除。
 * 地图由本地绘制，没有需要下载的地图数据，加入即为完成(100%)。
 */
public class OfflineActivity extends Activity {

	private static final String PREF = "offlinemap";
	private static final String[] HOTCITY = { "北京市", "上海市", "广州市", "深圳市", "天津市", "重庆市", "杭州市", "南京市",
			"武汉市", "成都市", "西安市" };

	private TextView cityView;
	private LinearLayout citylistLayout;
	private LinearLayout localmapLayout;
	private List<String> localMapList = new ArrayList<String>();
	private LocalMapAdapter lAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline);
		getActionBar().setTitle(R.string.offline);

		cityView = (TextView) findViewById(R.id.city);
		citylistLayout = (LinearLayout) findViewById(R.id.citylist_layout);
		localmapLayout = (LinearLayout) findViewById(R.id.localmap_layout);

		ListView hotCityList = (ListView) findViewById(R.id.hotcitylist);
		hotCityList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, HOTCITY));
		hotCityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				cityView.setText(HOTCITY[position]);
			}
		});

		String saved = getSharedPreferences(PREF, Context.MODE_PRIVATE).getString("cities", "");
		if (!saved.equals("")) {
			localMapList.addAll(Arrays.asList(saved.split(",")));
		}
		ListView localMapListView = (ListView) findViewById(R.id.localmaplist);
		lAdapter = new LocalMapAdapter();
		localMapListView.setAdapter(lAdapter);

		findViewById(R.id.clButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				citylistLayout.setVisibility(View.VISIBLE);
				localmapLayout.setVisibility(View.GONE);
			}
		});
		findViewById(R.id.localButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				citylistLayout.setVisibility(View.GONE);
				localmapLayout.setVisibility(View.VISIBLE);
			}
		});
		findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				start();
			}
		});
	}

	/** 把选择的城市加入本地离线地图 */
	private void start() {
		String city = cityView.getText().toString();
		if (city.equals("")) {
			return;
		}
		if (localMapList.contains(city)) {
			Toast.makeText(this, R.string.offline_alreadyload_toast, Toast.LENGTH_SHORT).show();
			return;
		}
		localMapList.add(city);
		save();
		citylistLayout.setVisibility(View.GONE);
		localmapLayout.setVisibility(View.VISIBLE);
	}

	private void save() {
		StringBuilder sb = new StringBuilder();
		for (String city : localMapList) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(city);
		}
		getSharedPreferences(PREF, Context.MODE_PRIVATE).edit().putString("cities", sb.toString()).commit();
		lAdapter.notifyDataSetChanged();
	}

	private class LocalMapAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return localMapList.size();
		}

		@Override
		public Object getItem(int index) {
			return localMapList.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(final int index, View view, ViewGroup arg2) {
			if (view == null) {
				view = LayoutInflater.from(OfflineActivity.this).inflate(R.layout.offline_localmap_list, null);
			}
			((TextView) view.findViewById(R.id.display)).setText(localMapList.get(index));
			((TextView) view.findViewById(R.id.ratio)).setText("100%");
			((Button) view.findViewById(R.id.remove)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					localMapList.remove(index);
					save();
				}
			});
			return view;
		}
	}
}
