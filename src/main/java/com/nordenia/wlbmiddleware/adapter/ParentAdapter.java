package com.nordenia.wlbmiddleware.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：持有 Context 和数据列表，子类只实现 getView
 */
public abstract class ParentAdapter<T> extends BaseAdapter {
	private Context mContext;
	private List<T> mList;

	public ParentAdapter(Context context, List<T> list) {
		mContext = context;
		mList = list;
	}

	public Context getContext() {
		return mContext;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** 清空列表并刷新 */
	public void removeAll() {
		mList.clear();
		notifyDataSetChanged();
	}
}
