package com.nordenia.wlbmiddleware.report;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.adapter.TableAdapter;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;
import com.nordenia.wlbmiddleware.view.LoadMoreListView;
import com.nordenia.wlbmiddleware.view.MyHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

/**
 * 服务器报表基类：子类在super.onCreate之前设置FuncType，
 * 在getCound中读取查询条件，addTableField中设置表头，postParams拼接查询Json，setListData解析每页数据
 */
public class ReportParentActivity extends ActivitySupportParent {

	protected String FuncType;

	/** 查看成本价格、金额的权限 */
	protected boolean hasPermission = false;

	protected TableAdapter mAdapter;

	protected List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();

	protected LoadMoreListView mListView;

	/** 已加载的行数，每次加载更多时由列表传入 */
	protected int pageIndex = 0;

	protected int pageSize = 20;

	/** 当前的上级id，子类在每次改变查询层级时同步 */
	protected String parid = "";

	protected double subqty = 0;
	protected double subtotal = 0;
	protected double inorderqty = 0;
	protected double outorderqty = 0;
	protected double virtualqty = 0;

	protected TextView tv_sum;

	/** 当前下钻的层数，0为最上级 */
	private int level = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		mContext = this;

		hasPermission = getHasLimit("查看成本价");

		tv_sum = (TextView) findViewById(R.id.tv_sum);
		Button btn_backpar = (Button) findViewById(R.id.btn_backpar);
		btn_backpar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backParent();
			}
		});

		getCound();

		mListView = (LoadMoreListView) findViewById(R.id.listView);
		mAdapter = new TableAdapter(this, mListView);
		addTableField();
		mAdapter.initAdapter((LinearLayout) findViewById(R.id.title_layout));
		mAdapter.setTableData(mList);
		mListView.setListItem(mList);
		mListView.setAdapter(mAdapter);
		mListView.setHorizontalScrollView((MyHorizontalScrollView) findViewById(R.id.HorizontalScrollView01));
		mListView.setFootViewWidth(mAdapter.getViewWidth());
		mListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore(int itemcount) {
				pageIndex = itemcount;
				getListData();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position >= mList.size() || mListView.isLoading) {
					return;
				}
				// 有下级的行下钻到下一级，其他行交给子类处理
				Object sonnum = mList.get(position).get("sonnum");
				if (sonnum != null && !sonnum.toString().equals("0") && !sonnum.toString().equals("")) {
					dealCoundOnItemClick(position);
					level++;
					mListView.refresh();
				} else {
					onListItemClick(position);
				}
			}
		});

		mListView.refresh();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 下钻后按返回键回到上一级
		if (keyCode == KeyEvent.KEYCODE_BACK && level > 0) {
			backParent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void backParent() {
		if (mListView.isLoading) {
			return;
		}
		if (level == 0) {
			ToastUtil.showMessage(mContext, R.string.nobackpar);
			return;
		}
		resetData();
		dealCoundOnBackClick();
		level--;
		mListView.refresh();
	}

	private void resetData() {
		pageIndex = 0;
		subqty = 0;
		subtotal = 0;
		inorderqty = 0;
		outorderqty = 0;
		virtualqty = 0;
	}

	protected void getListData() {
		HttpUtils.httpGetArray(mContext, new String[] { "FuncType" }, new String[] { FuncType }, -1,
				new HttpAsyncTaskBase.OnHttpSucessListener<JSONArray>() {
					@Override
					public void doHttpSucess(JSONArray result) {
						setListData(result);
					}
				}, new HttpAsyncTaskBase.OnHttpProcessListener() {
					@Override
					public boolean doHttpProcess(List<NameValuePair> params) {
						params.add(new BasicNameValuePair("json", postParams()));
						return true;
					}
				}, new HttpAsyncTaskBase.OnHttpErroListener() {
					@Override
					public void doHttpError() {
						ToastUtil.showMessage(mContext, R.string.connect_error);
						mListView.loadComplete(0);
					}
				}, false);
	}

	/** 从Intent读取查询条件 */
	protected void getCound() {
	}

	/** 设置表头字段 */
	protected void addTableField() {
	}

	/** 处理一页查询结果 */
	protected void setListData(JSONArray result) {
	}

	/** 拼接查询Json */
	protected String postParams() {
		return "";
	}

	/** 下钻到点击行的下一级，子类随后设置新的上级id */
	protected void dealCoundOnItemClick(int listLocation) {
		resetData();
	}

	/** 返回上一级，子类去掉上级id的最后一级 */
	protected void dealCoundOnBackClick() {
	}

	/** 点击没有下级的行 */
	protected void onListItemClick(int listLocation) {
	}
}
