/*
 * Shows a checkable list of the header fields configured for one voucher type, read from the local
 * t_base_vchconfig table through SQLiteTemplate. The vchtype given to the constructor is saved in
 * the fragment arguments, and onCreate reads it back before onCreateView runs. onCreateView
 * defines the table columns, loads the rows with getListData and binds them to the ListView. For
 * vchtype 11, rows with datatype "15" or "16" are dropped from the list and marked invisible in
 * the table when the server config AllowWipeZero is "0".
 */
package com.nordenia.wlbcommon.bills;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.adapter.TableAdapter;
import com.nordenia.wlbmiddleware.adapter.TableAdapter.ColType;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate.RowMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class BillHeaderFragment extends Fragment {
	private Context mContext;
	View v;
	// 单据类型
	private int vchtype = 0;
	protected TableAdapter tableAdapter;
	private static BillHeaderFragment f;
	List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
	private ListView listView;

	public BillHeaderFragment() {
		super();
	}

	// 只允许new一个对象
	public static BillHeaderFragment getInstance() {
		// The shared instance is built with the no-argument constructor, so it has no arguments
		// and its vchtype stays 0.
		if (f == null) {
			f = new BillHeaderFragment();
		}
		return f;
	}

	public BillHeaderFragment(int vchtype) {
		super();
		this.vchtype = vchtype;
		// Keeping vchtype in the arguments lets onCreate restore it when the framework recreates
		// the fragment through the no-argument constructor.
		Bundle args = new Bundle();
		args.putInt("vchtype", vchtype);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) vchtype = getArguments().getInt("vchtype");
		mContext = getActivity();

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.billconfig_header, null);
		listData = getListData();
		listView = (ListView) v.findViewById(R.id.lvShow);
		tableAdapter = new TableAdapter(mContext, listView,false);
		// Column keys "visible", "titlename" and "datatype" must match the map keys that
		// getListData puts in each row.
		tableAdapter.addField(ColType.CHECK, "visible", "", 70, true);
		tableAdapter.addField("titlename", "字段名称");
		tableAdapter.addField(ColType.STRING, "datatype", "", 0, false);
		// All fields are added before initAdapter builds the header into title_layout, and the
		// data is set only after that.
		tableAdapter.initAdapter((LinearLayout) v.findViewById(R.id.title_layout));
		tableAdapter.setTableData(listData);
		listView.setAdapter(tableAdapter);
		return v;

	}

	/**
	 * 取服务器配置参数表中的值
	 */
	private String getServerConfig(String configName) {
		String configValue = "";
		SQLiteTemplate db = SQLiteTemplate.getDBInstance();
		// If there is no instance or it has no open database, getDBInstance is called a second
		// time before querying.
		if (db == null || db.getDatabase() == null) {
			db = SQLiteTemplate.getDBInstance();
		}
		configValue = db.queryForObject(new RowMapper<String>() {
			@Override
			public String mapRow(Cursor cursor, int cursorIndex) {
				String value = cursor.getString(cursor.getColumnIndex("value"));
				return value;
			}
		}, "select [value] from t_sys_serverconfig where name = ?",
				new String[] { configName });
		// A missing config row gives a null result, which is returned as an empty string.
		return configValue == null ? "" : configValue;
	}

	private List<Map<String, Object>> getListData() {

		SQLiteTemplate db = SQLiteTemplate.getDBInstance();
		final List<Map<String, Object>> removedata = new ArrayList<Map<String, Object>>();

		List<Map<String, Object>> data = db.queryForList(
				new RowMapper<Map<String, Object>>() {
					@Override
					public Map<String, Object> mapRow(Cursor cursor,
							int cursorIndex) {
						Map<String, Object> map = new HashMap<String, Object>();
						// A stored visible value of 1 becomes true, and any other value becomes
						// false.
						map.put("visible",
								cursor.getShort(cursor.getColumnIndex("visible")) == 1 ? true
										: false);
						map.put("titlename", cursor.getString(cursor
								.getColumnIndex("titlename")));
						String datatype = cursor.getString(cursor
								.getColumnIndex("datatype"));
						map.put("datatype", datatype);

						// Each row of voucher type 11 with datatype "15" or "16" runs its own
						// AllowWipeZero lookup. If that lookup returns "0", the row's map is
						// collected for removal.
						if (vchtype == 11) {
							if ((datatype.equals("15") || datatype.equals("16"))
									&& getServerConfig("AllowWipeZero").equals(
											"0")) {
								removedata.add(map);
							}
						}

						return map;
					}
				},
				"select datatype,titlename,visible from t_base_vchconfig where vchtype = ?",
				new String[] { String.valueOf(vchtype) });
		if (removedata.size() > 0) {
			// removeAll compares maps by content, so any row equal to a collected map is removed
			// too.
			data.removeAll(removedata);
			// Writes visible=0 for both datatypes of voucher type 11, so the hidden state is
			// stored in the table as well as dropped from the list.
			db.execSQL("update t_base_vchconfig set visible=0 where vchtype = 11 and (datatype=15 or datatype=16) ");
		}
		return data;
	}

	public void onResume() {
		super.onResume();

	};

	public void onDetach() {
		super.onDetach();
	};

	public void onDestroyView() {
		super.onDestroyView();
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

}
