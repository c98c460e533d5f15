/*
 * ListView with a "load more" footer that asks a listener for the next page. A footer click or
 * refresh runs doLoadMore, which sets isLoading and passes the current list size as the offset.
 * The caller then calls loadComplete with the total count; this clears isLoading and either keeps
 * or removes the footer. setListItem and setAdapter must be called first, because doLoadMore reads
 * mList and refresh and loadComplete use mAdapter. Inside a MyHorizontalScrollView,
 * setHorizontalScrollView and setFootViewWidth stretch the footer and keep its child centred on
 * screen after each horizontal scroll.
 */
package com.nordenia.wlbmiddleware.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.util.DisPlayUtil;

import java.util.List;

public class LoadMoreListView extends ListView {

	private BaseAdapter mAdapter;
	/**
	 * Public flag that keeps a second load from starting while one is still running.
	 */
	public boolean isLoading = false;
	private OnLoadMoreListener loadListener;
	private View moreView;
	private TextView loadMoreView;
	private ProgressBar moreProgressBar;

	private List<?> mList;

	private Context mContext;

	private View moreViewChild;

	private boolean hasMeasured;

	private int viewWidth;

	private int moreViewChildWidth;

	private MyHorizontalScrollView parentView;

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoadMoreListView(Context context) {
		super(context);
		init(context);
	}

	public void setListItem(List<?> listItem) {
		this.mList = listItem;
	}

	public void setFootViewWidth(int width) {
		this.viewWidth = width;
	}

	/**
	 * Sets the left margin to the scroll offset plus half the unused screen width. For example, a
	 * 1080 px screen, a 300 px child and scrollx 500 give a padding of 390 and a margin of 890.
	 */
	public void resetFootViewPosition(int scrollx) {
		int screenWidth = DisPlayUtil.getScreenWidth(mContext);

		// moreViewChildWidth stays 0 until the first pre-draw measures it.
		int paddingleft = (screenWidth - moreViewChildWidth) / 2;

		int left = scrollx + paddingleft;

		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) moreViewChild
				.getLayoutParams();

		layoutParams.leftMargin = left;
		layoutParams.topMargin = 8;
		layoutParams.bottomMargin = 8;
		moreViewChild.setLayoutParams(layoutParams);

	}

	public void setHorizontalScrollView(final MyHorizontalScrollView view) {
		parentView = view;
		// 横向滚动停止后让底部视图保持在屏幕中间
		view.setOnScrollStoppedListener(new MyHorizontalScrollView.OnScrollStoppedListener() {
			@Override
			public void onScrollStopped() {
				resetFootViewPosition(view.getScrollX());
			}
		});
	}

	private void init(Context context) {
		Log.v("listview---------", "1");
		mContext = context;

		Log.v("listview---------", "2");
		setCacheColorHint(context.getResources().getColor(R.color.transparent));
		// 解决编辑器中无法预览问题

		if (!isInEditMode()) {
			// Skipped in the layout editor, so the footer fields stay null there.
			moreView = LayoutInflater.from(context).inflate(
					R.layout.listfooter_more, null);
			moreViewChild = moreView.findViewById(R.id.loadmore_child);

			ViewTreeObserver vto = moreView.getViewTreeObserver();
			vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					// Runs its body once, on the first pre-draw. setHorizontalScrollView must be
					// called before the first draw, or the footer is only centred by gravity.
					if (!hasMeasured) {
						if (parentView != null) {
							ViewGroup.LayoutParams layoutParams = moreView
									.getLayoutParams();

							layoutParams.width = viewWidth;
							moreView.setLayoutParams(layoutParams);

							// The child's width is read here because it is only known once layout
							// has happened.
							moreViewChildWidth = moreViewChild.getWidth();

							resetFootViewPosition(0);

						} else {
							((LinearLayout) moreView)
									.setGravity(Gravity.CENTER_HORIZONTAL);
						}
						hasMeasured = true;
					}

					// Returning true lets the frame draw.
					return true;
				}
			});

			moreProgressBar = (ProgressBar) moreView
					.findViewById(R.id.pull_to_refresh_progress);
			loadMoreView = (TextView) moreView.findViewById(R.id.load_more);

			moreView.setOnClickListener(new View.OnClickListener() { // 点击加载更多
						@Override
						public void onClick(View v) {
							doLoadMore();
						}
					});
			moreView.setVisibility(View.VISIBLE);
			moreProgressBar.setVisibility(View.VISIBLE);
			addFooterView(moreView);// 设置列表底部视图
		}

	}

	/*
	 * 监听接口
	 */
	public void setOnLoadMoreListener(OnLoadMoreListener loadListener) {
		this.loadListener = loadListener;
	}

	private void doLoadMore() {

		// Ignored when no listener is set or a load is pending, so repeated taps send one request.
		if (loadListener != null && !isLoading) {
			// Puts back the footer if an earlier loadComplete removed it.
			if (getFooterViewsCount() == 0) {
				addFooterView(moreView);
			}
			moreProgressBar.setVisibility(View.VISIBLE);
			loadMoreView.setText(getContext().getString(R.string.load_more));
			isLoading = true;
			// The offset is the number of items already held, e.g. 20 after one page of 20.
			loadListener.onLoadMore(mList.size());

		}
	}

	/**
	 * Clears the list, updates the adapter, then loads again from offset 0; does nothing while a
	 * load is pending.
	 */
	public void refresh() {
		if (!isLoading) {
			if (mList != null) {
				mList.clear();
			}
			mAdapter.notifyDataSetChanged();
			doLoadMore();
		}

	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// The adapter must be a BaseAdapter, or this cast throws ClassCastException.
		mAdapter = (BaseAdapter) adapter;
	}

	public static interface OnLoadMoreListener {

		public void onLoadMore(int itemcount);

	}

	/**
	 * itemcount is the total available. With 40 loaded of 45, the footer stays with the "more
	 * data" text and no spinner; at 45 of 45 it is removed.
	 */
	public void loadComplete(int itemcount) {
		mAdapter.notifyDataSetChanged();
		isLoading = false;
		if (mAdapter.getCount() < itemcount) {

			if (getFooterViewsCount() == 0) {
				addFooterView(moreView);
			}
			moreProgressBar.setVisibility(View.GONE);
			loadMoreView.setText(getContext().getString(R.string.more_data));
		} else {
			removeFooterView(moreView);
		}

	}

	public TextView getLoadMoreView() {
		return loadMoreView;
	}

}
