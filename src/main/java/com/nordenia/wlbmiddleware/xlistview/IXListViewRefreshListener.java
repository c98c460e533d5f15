package com.nordenia.wlbmiddleware.xlistview;

/**
 * 下拉刷新的回调，由 XListView.setPullRefreshEnable 传入。
 */
public interface IXListViewRefreshListener {
	public void onRefresh();
}
