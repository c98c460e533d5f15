package com.nordenia.wlbmiddleware.xlistview;

/**
 * 上拉加载更多的回调，由 XListView.setPullLoadEnable 传入。
 */
public interface IXListViewLoadMore {
	public void onLoadMore();
}
