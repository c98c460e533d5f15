/*
 * Detail-column tab of the bill configuration screen: it loads every t_base_vchconfigdetail row
 * for one vchtype and shows them in a TableAdapter with a visibility checkbox and the column
 * title. BillConfig reads tableAdapter back on save and uses the hidden datatype column as the key
 * for each update.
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
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The framework recreates fragments through the no-arg constructor; vchtype then comes back from
 * the arguments that the vchtype constructor sets.
 */
@SuppressLint("ValidFragment")
public class BillBodyFragment extends Fragment {
	public BillBodyFragment(int femvchtype) {
		this.vchtype = femvchtype;
		Bundle args = new Bundle();
		args.putInt("vchtype", femvchtype);
		setArguments(args);
	}

	public BillBodyFragment() {
	}

	private Context mContext;
	private ListView listView;
	View v;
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

	protected TableAdapter tableAdapter;

	private int vchtype = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater
				.inflate(R.layout.billconfig_body, null);
		// Rows are loaded afresh from the database each time the view is created.
		List<Map<String, Object>> listData = getListData();
		listView = (ListView) v.findViewById(R.id.lvShow);
		tableAdapter = new TableAdapter(
				mContext, listView, false, false, true);
		// The checkbox column is bound to the visible key and the datatype column has width 0, so
		// datatype stays in each row for saving without being shown.
		tableAdapter.addField(TableAdapter.ColType.CHECK, "visible", "", 70, true);
		tableAdapter.addField("titlename", "字段名称");
		tableAdapter.addField(TableAdapter.ColType.STRING, "datatype", "", 0, false);
		tableAdapter.initAdapter((LinearLayout) v
				.findViewById(R.id.title_layout));
		tableAdapter.setTableData(listData);
		listView.setAdapter(tableAdapter);
		return v;
	}

	/**
	 * Maps each row to visible (true only when the stored value is 1), titlename and datatype.
	 */
	private List<Map<String, Object>> getListData() {
		SQLiteTemplate template = SQLiteTemplate.getDBInstance();
		List<Map<String, Object>> map = template
				.queryForList(
						new SQLiteTemplate.RowMapper<Map<String, Object>>() {
							public Map<String, Object> mapRow(Cursor cursor,
									int arg1) {
								Map<String, Object> item = new HashMap<String, Object>();
								item.put("visible", cursor.getShort(cursor
										.getColumnIndex("visible")) == 1);
								item.put(
										"titlename",
										cursor.getString(cursor
												.getColumnIndex("titlename")));

								item.put("datatype", cursor.getString(cursor
										.getColumnIndex("datatype")));
								return item;
							}
						},
						"select datatype,titlename,visible from t_base_vchconfigdetail "
								+ "where vchtype = ?",
						new String[] { String.valueOf(vchtype) });
		return map;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
