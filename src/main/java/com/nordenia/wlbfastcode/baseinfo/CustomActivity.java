/*
 * Edits up to four custom fields, passed in as a list of CustomFieldInfo under the "data" extra.
 * Each entry's order picks its row of controls by resource name, such as txtCustom02 and
 * btnCustom02 for order 2. Each row is filled from its entry, or hidden when the entry is not
 * visible. Tapping a row's text or button opens CustomOnlineActivity for that slot, and the chosen
 * value is written into the row's text and tag. The OK menu item copies each row's text and tag
 * back into the list and finishes with RESULT_OK, returning the list under the same "data" key.
 */
package com.nordenia.wlbfastcode.baseinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbfastcode.R;
import com.nordenia.wlbfastcode.bill.CustomFieldInfo;
import com.nordenia.wlbfastcode.common.IDHelper;
import com.nordenia.wlbmiddleware.ActivitySupportParent;

import java.util.ArrayList;

/**
 * 自定义选择表窗口
 */
public class CustomActivity extends ActivitySupportParent implements
		View.OnClickListener {

	/** 自定义选择表窗口中的 4个自定义标题 */
	private TextView txtCustom01, txtCustom02, txtCustom03, txtCustom04;

	/** 自定义选择表窗口中的 4个自定义按钮 */
	private Button btnCustom01, btnCustom02, btnCustom03, btnCustom04;
	/** 自定义字段数据源 */
	private ArrayList<CustomFieldInfo> customFieldInfos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setTitle(R.string.title_activity_custom);
		setContentView(R.layout.activity_custom);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		// 获取页面中4个自定义的TextView
		txtCustom01 = (TextView) findViewById(R.id.txtCustom01);
		txtCustom02 = (TextView) findViewById(R.id.txtCustom02);
		txtCustom03 = (TextView) findViewById(R.id.txtCustom03);
		txtCustom04 = (TextView) findViewById(R.id.txtCustom04);

		// 获取页面中4个自定义的按钮
		btnCustom01 = (Button) findViewById(R.id.btnCustom01);
		btnCustom02 = (Button) findViewById(R.id.btnCustom02);
		btnCustom03 = (Button) findViewById(R.id.btnCustom03);
		btnCustom04 = (Button) findViewById(R.id.btnCustom04);

		// 对四个自定义TextView注册点击事件
		txtCustom01.setOnClickListener(this);
		txtCustom02.setOnClickListener(this);
		txtCustom03.setOnClickListener(this);
		txtCustom04.setOnClickListener(this);
		// 对四个自定义按钮注册点击事件
		btnCustom01.setOnClickListener(this);
		btnCustom02.setOnClickListener(this);
		btnCustom03.setOnClickListener(this);
		btnCustom04.setOnClickListener(this);

		// 获取自定义字段数据源
		customFieldInfos = (ArrayList<CustomFieldInfo>) getIntent()
				.getSerializableExtra("data");
		// 初始化自定义页面TextView和按钮
		InitViews(customFieldInfos);
	}

	/**
	 * 根据自定义字段初始化自定义页面中的4个自定义TextView和按钮
	 * 
	 * @param customFieldInfos
	 *            自定义字段信息
	 */
	private void InitViews(
			ArrayList<CustomFieldInfo> customFieldInfos) {

		// 逐个获取自定义字段中的4个自定义TextView和按钮的信息，将其更新到页面
		if (customFieldInfos != null && customFieldInfos.size() > 0) {
			// Entries can arrive in any order, because each one finds its controls by its own
			// order; a list holding only order 3 fills only row 3 and leaves the other rows as the
			// layout defines them.
			for (int i = 0; i <= customFieldInfos.size() - 1; i++) {
				CustomFieldInfo customInfo = customFieldInfos.get(i);
				// 页面控件
				TextView txtCustom = (TextView) findViewById(getViewIdByName(String
						.format("txtCustom0%d", customInfo.order)));
				Button btnCustom = (Button) findViewById(getViewIdByName(String
						.format("btnCustom0%d", customInfo.order)));

				TextView txtTitle = (TextView) findViewById(getViewIdByName(String
						.format("txtTitle0%d", customInfo.order)));
				View lineView= findViewById(getViewIdByName(String
						.format("line0%d", customInfo.order)));
				// 根据自定义字段的内容更新页面控件内容
				if (txtCustom != null) {
					txtCustom.setText(customInfo.fullName);
					// The tag holds the type id that DoOkClick reads back, and it is set even on
					// rows that are then hidden.
					txtCustom.setTag(customInfo.typeId);
					// 是否可见
					if (!customInfo.visible) {
						txtCustom.setVisibility(View.GONE);
					}
				}
				if (btnCustom != null) {
					if (!customInfo.visible) {
						btnCustom.setVisibility(View.GONE);
					}
				}
				if (txtTitle != null) {
					if (!customInfo.visible) {
						txtTitle.setVisibility(View.GONE);
					}else{
						// Hidden rows keep the layout's default title; visible rows show the
						// display name followed by a colon.
						txtTitle.setText(customInfo.displayname+":");
					}
				}
				if (lineView != null) {
					if (!customInfo.visible) {
						lineView.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * 根据控件名称获取控件ID
	 * @param viewName 控件名称
	 * @return 控件ID
	 */
	private int getViewIdByName(String viewName) {
		int viewid = -1;
		try {
			// A failed lookup leaves -1, and the callers' null checks then skip that control.
			viewid = IDHelper.getViewID(this, viewName);
		} catch (Exception ex) {
		}
		return viewid;
	}

	/**
	 * 点击事件
	 */
	public void onClick(View v) {
		Intent intent = new Intent();
		String type = "custom01";
		int typeorder = 1;
		String title = "自定义项1";

		// Any view other than the controls of rows 2 to 4, including row 1's, gets the custom01
		// defaults; btnCustom03, for example, sends type custom03 and typeorder 3.
		if (v == txtCustom02 || v == btnCustom02) {
			type = "custom02";
			typeorder = 2;
			title = "自定义项2";
		} else if (v == txtCustom03 || v == btnCustom03) {
			type = "custom03";
			typeorder = 3;
			title = "自定义项3";
		} else if (v == txtCustom04 || v == btnCustom04) {
			type = "custom04";
			typeorder = 4;
			title = "自定义项4";
		}
		intent.putExtra("type", type);
		intent.putExtra("typeorder", typeorder);
		intent.putExtra("title", title);
		intent.setClass(mContext, CustomOnlineActivity.class);
		// The chosen entry comes back under TO_SELECT_PTYPECUSTOM and is written into the text view
		// for its typeorder.
		startActivityForResult(intent, TO_SELECT_PTYPECUSTOM);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_OK && requestCode == TO_SELECT_PTYPECUSTOM) {
			// typeorder picks the row to update and defaults to 1; the returned typeid becomes the
			// tag that DoOkClick later saves as the entry's typeId.
			int typeorder = data.getIntExtra("typeorder", 1);
			TextView txtCustom = (TextView) findViewById(getViewIdByName(String
					.format("txtCustom0%d", typeorder)));
			if (txtCustom != null) {
				txtCustom.setText(data.getStringExtra("fullname"));
				txtCustom.setTag(data.getStringExtra("typeid"));
			}
		}
	}

	/**
	 * 确认按钮单击响应
	 */
	private void DoOkClick() {
		// 获取四个自定义项的信息
		for (int i = 0; i <= customFieldInfos.size() - 1; i++) {
			// Needs the "data" list from onCreate to be non-null. Each entry with a matching row
			// takes that row's current text and tag, and the tag must have been set earlier by
			// InitViews or onActivityResult.
			CustomFieldInfo customInfo = customFieldInfos.get(i);

			// 页面控件
			TextView txtCustom = (TextView) findViewById(getViewIdByName(String
					.format("txtCustom0%d", customInfo.order)));

			// 根据页面控件内容更新自定义字段信息
			if (txtCustom != null) {
				customInfo.fullName = txtCustom.getText().toString();
				customInfo.typeId = txtCustom.getTag().toString();
			}
		}

		// The launching intent is reused as the result, so its other extras are returned along
		// with the updated list.
		getIntent().putExtra("data", customFieldInfos);
		setResult(Activity.RESULT_OK, getIntent());
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu1) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.custom, menu1);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int i = item.getItemId();
		if (i == R.id.btn_Ok) {
			// Saving finishes the activity, and the item is still passed on to super.
			DoOkClick();
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		StatService.onPageStart(this, "CustomActivityp");
	}
	
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "CustomActivityp");
	}
}
