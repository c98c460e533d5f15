package com.nordenia.wlbmiddleware.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;

/**
 * 下拉刷新、上拉加载更多的ListView。头部(xlistview_header)总是作为第一个header加入，
 * 所以点击位置要减去 getHeaderViewsCount()；底部(xlistview_footer)在 setAdapter 时加入，
 * 只有 setPullLoadEnable 传入回调后才显示。
 */
public class XListView extends ListView {

	private static final int SCROLLBACK_HEADER = 0;
	private static final int SCROLLBACK_FOOTER = 1;
	private static final int SCROLL_DURATION = 400;
	// 上拉超过50px松开即加载更多
	private static final int PULL_LOAD_MORE_DELTA = 50;
	// 手指移动距离与头部/底部拉伸距离之比
	private static final float OFFSET_RADIO = 1.8f;

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	private float mLastY = -1;
	private Scroller mScroller;
	private int mScrollBack;

	// 头部
	private LinearLayout mHeaderView;
	private LinearLayout mHeaderContainer;
	private RelativeLayout mHeaderViewContent;
	private ImageView mArrowImageView;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderHintTextView;
	private TextView mHeaderTimeView;
	private int mHeaderViewHeight;
	private int mHeaderState = STATE_NORMAL;
	private Animation mRotateUpAnim;
	private Animation mRotateDownAnim;
	private boolean mEnablePullRefresh = false;
	private boolean mPullRefreshing = false;
	private IXListViewRefreshListener mRefreshListener;

	// 底部
	private View mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgressBar;
	private TextView mFooterHintView;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private boolean mIsFooterReady = false;
	private IXListViewLoadMore mLoadMoreListener;

	private ListAdapter mAdapter;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context);
		LayoutInflater inflater = LayoutInflater.from(context);

		// 头部：外层高度随下拉变化，内容固定高度并靠底显示
		mHeaderContainer = (LinearLayout) inflater.inflate(R.layout.xlistview_header, null);
		mHeaderView = new LinearLayout(context);
		mHeaderView.addView(mHeaderContainer, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		mHeaderViewContent = (RelativeLayout) mHeaderContainer.findViewById(R.id.xlistview_header_content);
		mArrowImageView = (ImageView) mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = (ProgressBar) mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHintTextView = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTimeView = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
		mHeaderViewContent.setVisibility(View.INVISIBLE);
		addHeaderView(mHeaderView, null, false);

		mRotateUpAnim = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateUpAnim.setDuration(180);
		mRotateUpAnim.setFillAfter(true);
		mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateDownAnim.setDuration(180);
		mRotateDownAnim.setFillAfter(true);

		// 底部：setAdapter 时加入，默认隐藏
		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHintView = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		showFooter(false);

		// 布局完成后取得头部内容的高度，拉过这个高度松开才刷新
		mHeaderContainer.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (mHeaderViewContent.getHeight() > 0) {
							mHeaderViewHeight = mHeaderViewContent.getHeight();
						}
					}
				});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次，且在设置adapter之前
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		mAdapter = adapter;
		super.setAdapter(adapter);
	}

	/**
	 * 打开下拉刷新，下拉松开后回调 listener.onRefresh()
	 */
	public void setPullRefreshEnable(IXListViewRefreshListener listener) {
		mRefreshListener = listener;
		mEnablePullRefresh = true;
		mHeaderViewContent.setVisibility(View.VISIBLE);
	}

	/**
	 * 关闭下拉刷新
	 */
	public void disablePullRefreash() {
		mEnablePullRefresh = false;
		mHeaderViewContent.setVisibility(View.INVISIBLE);
	}

	/**
	 * 打开上拉加载更多，上拉松开或点击底部时回调 listener.onLoadMore()
	 */
	public void setPullLoadEnable(IXListViewLoadMore listener) {
		mLoadMoreListener = listener;
		showPullLoad();
	}

	/**
	 * 关闭上拉加载更多
	 */
	public void disablePullLoad() {
		hidePullLoad();
		mLoadMoreListener = null;
	}

	/**
	 * 隐藏底部，不再上拉加载
	 */
	public void hidePullLoad() {
		mEnablePullLoad = false;
		mPullLoading = false;
		showFooter(false);
		mFooterView.setOnClickListener(null);
	}

	/**
	 * count 为本次取回的条数：不足一页说明没有更多数据，隐藏底部；否则保留加载更多。
	 */
	public void hidePullLoad(int count) {
		if (count < Integer.parseInt(WlbMiddlewareApplication.PAGESIZE)) {
			hidePullLoad();
		} else {
			showPullLoad();
		}
	}

	/**
	 * count 为数据总数，pageSize 为每页条数：总数超过一页且还未全部取回时才显示加载更多。
	 */
	public void loadComplete(int count, int pageSize) {
		int loaded = mAdapter == null ? 0 : mAdapter.getCount();
		if (count > pageSize && loaded < count) {
			showPullLoad();
		} else {
			hidePullLoad();
		}
	}

	/**
	 * 结束刷新，头部收起，并显示刷新时间(如 "HH:mm")
	 */
	public void stopRefresh(String time) {
		mHeaderTimeView.setText(time);
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	/**
	 * 结束加载更多，底部恢复为"查看更多"
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	private void showPullLoad() {
		if (mLoadMoreListener == null) {
			return;
		}
		mEnablePullLoad = true;
		if (!mPullLoading) {
			setFooterState(STATE_NORMAL);
		}
		showFooter(true);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mLoadMoreListener != null) {
			mLoadMoreListener.onLoadMore();
		}
	}

	// ---------- 头部 ----------

	private int getVisibleHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		if (height < 0) {
			height = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
		lp.height = height;
		mHeaderContainer.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		if (state == mHeaderState) {
			return;
		}
		if (state == STATE_LOADING) {
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(View.INVISIBLE);
			mHeaderProgressBar.setVisibility(View.VISIBLE);
		} else {
			mArrowImageView.setVisibility(View.VISIBLE);
			mHeaderProgressBar.setVisibility(View.INVISIBLE);
		}
		switch (state) {
		case STATE_NORMAL:
			if (mHeaderState == STATE_READY) {
				mArrowImageView.startAnimation(mRotateDownAnim);
			} else {
				mArrowImageView.clearAnimation();
			}
			mHeaderHintTextView.setText(R.string.xlistview_header_hint_normal);
			break;
		case STATE_READY:
			mArrowImageView.clearAnimation();
			mArrowImageView.startAnimation(mRotateUpAnim);
			mHeaderHintTextView.setText(R.string.xlistview_header_hint_ready);
			break;
		case STATE_LOADING:
			mHeaderHintTextView.setText(R.string.xlistview_header_hint_loading);
			break;
		}
		mHeaderState = state;
	}

	private void updateHeaderHeight(float delta) {
		setVisibleHeight((int) delta + getVisibleHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			setHeaderState(getVisibleHeight() > mHeaderViewHeight ? STATE_READY : STATE_NORMAL);
		}
		setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = getVisibleHeight();
		if (height == 0) {
			return;
		}
		// 刷新中且头部没有完全露出时不动
		if (mPullRefreshing && height <= mHeaderViewHeight) {
			return;
		}
		int finalHeight = 0;
		if (mPullRefreshing && height > mHeaderViewHeight) {
			finalHeight = mHeaderViewHeight;
		}
		mScrollBack = SCROLLBACK_HEADER;
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	// ---------- 底部 ----------

	private void showFooter(boolean show) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.height = show ? LinearLayout.LayoutParams.WRAP_CONTENT : 0;
		lp.bottomMargin = 0;
		mFooterContent.setLayoutParams(lp);
	}

	private int getBottomMargin() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setBottomMargin(int height) {
		if (height < 0) {
			return;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = height;
		mFooterContent.setLayoutParams(lp);
	}

	private void setFooterState(int state) {
		if (state == STATE_LOADING) {
			mFooterHintView.setVisibility(View.INVISIBLE);
			mFooterProgressBar.setVisibility(View.VISIBLE);
		} else {
			mFooterProgressBar.setVisibility(View.INVISIBLE);
			mFooterHintView.setVisibility(View.VISIBLE);
			mFooterHintView.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
					: R.string.xlistview_footer_hint_normal);
		}
	}

	private void updateFooterHeight(float delta) {
		int height = getBottomMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading) {
			setFooterState(height > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
		}
		setBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = getBottomMargin();
		if (bottomMargin > 0) {
			mScrollBack = SCROLLBACK_FOOTER;
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getVisibleHeight() > 0 || deltaY > 0)) {
				// 在顶部继续下拉：拉出头部
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
					&& (getBottomMargin() > 0 || deltaY < 0)) {
				// 在底部继续上拉：拉高底部
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				if (mEnablePullRefresh && !mPullRefreshing && mHeaderViewHeight > 0
						&& getVisibleHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (mRefreshListener != null) {
						mRefreshListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == getCount() - 1) {
				if (mEnablePullLoad && getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLLBACK_HEADER) {
				setVisibleHeight(mScroller.getCurrY());
			} else {
				setBottomMargin(mScroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}
}
