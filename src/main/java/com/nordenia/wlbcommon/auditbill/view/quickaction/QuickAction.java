package com.nordenia.wlbcommon.auditbill.view.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nordenia.wlbcommon.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 锚定在某个控件上的弹出菜单，带指向锚点的箭头。orientation 为 HORIZONTAL(0) 时各项横排，
 * VERTICAL(1) 时竖排；锚点下方空间大时弹在下方，否则弹在上方。点击一项回调监听并关闭菜单。
 */
public class QuickAction {

	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	private Context mContext;
	private PopupWindow mWindow;
	private LayoutInflater mInflater;
	private View mRootView;
	private ImageView mArrowUp;
	private ImageView mArrowDown;
	private ViewGroup mTrack;
	private View mScroller;
	private OnActionItemClickListener mItemClickListener;
	private List<ActionItem> actionItems = new ArrayList<ActionItem>();
	private int mChildPos;
	private int mOrientation;

	public QuickAction(Context context, int orientation) {
		mContext = context;
		mOrientation = orientation;
		mInflater = LayoutInflater.from(context);
		mWindow = new PopupWindow(context);

		mRootView = mInflater.inflate(orientation == HORIZONTAL ? R.layout.popup_horizontal
				: R.layout.popup_vertical, null);
		mTrack = (ViewGroup) mRootView.findViewById(R.id.tracks);
		mArrowDown = (ImageView) mRootView.findViewById(R.id.arrow_down);
		mArrowUp = (ImageView) mRootView.findViewById(R.id.arrow_up);
		mScroller = mRootView.findViewById(R.id.scroller);
		mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mChildPos = 0;
	}

	/**
	 * 是否已有这个动作id的菜单项
	 */
	public boolean isActionIdExist(int actionId) {
		for (ActionItem item : actionItems) {
			if (item.getActionId() == actionId) {
				return true;
			}
		}
		return false;
	}

	public void addActionItem(ActionItem action) {
		actionItems.add(action);

		String title = action.getTitle();
		Drawable icon = action.getIcon();

		View container = mInflater.inflate(mOrientation == HORIZONTAL ? R.layout.action_item_horizontal
				: R.layout.action_item_vertical, null);
		ImageView img = (ImageView) container.findViewById(R.id.iv_icon);
		TextView text = (TextView) container.findViewById(R.id.tv_title);
		if (icon != null) {
			img.setImageDrawable(icon);
		} else {
			img.setVisibility(View.GONE);
		}
		if (title != null) {
			text.setText(title);
		} else {
			text.setVisibility(View.GONE);
		}

		final int pos = mChildPos;
		final int actionId = action.getActionId();
		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemClickListener != null) {
					mItemClickListener.onItemClick(QuickAction.this, pos, actionId);
				}
				mWindow.dismiss();
			}
		});
		container.setFocusable(true);
		container.setClickable(true);

		mTrack.addView(container);
		mChildPos++;
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	/**
	 * 在 anchor 的下方(或上方)弹出，箭头对准 anchor 的中间
	 */
	public void show(View anchor) {
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setTouchable(true);
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
		mWindow.setContentView(mRootView);

		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(),
				location[1] + anchor.getHeight());

		mRootView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int rootWidth = mRootView.getMeasuredWidth();
		int rootHeight = mRootView.getMeasuredHeight();

		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		int xPos;
		if (anchorRect.left + rootWidth > screenWidth) {
			// 右边放不下，靠右对齐
			xPos = anchorRect.left - (rootWidth - anchor.getWidth());
			xPos = xPos < 0 ? 0 : xPos;
		} else if (anchor.getWidth() > rootWidth) {
			xPos = anchorRect.centerX() - rootWidth / 2;
		} else {
			xPos = anchorRect.left;
		}
		int arrowPos = anchorRect.centerX() - xPos;

		int dyTop = anchorRect.top;
		int dyBottom = screenHeight - anchorRect.bottom;
		boolean onTop = dyTop > dyBottom;

		int yPos;
		ViewGroup.LayoutParams scrollParams = mScroller.getLayoutParams();
		if (onTop) {
			if (rootHeight > dyTop) {
				yPos = 15;
				scrollParams.height = dyTop - anchor.getHeight();
			} else {
				yPos = anchorRect.top - rootHeight;
			}
		} else {
			yPos = anchorRect.bottom;
			if (rootHeight > dyBottom) {
				scrollParams.height = dyBottom;
			}
		}
		mScroller.setLayoutParams(scrollParams);

		showArrow(onTop ? mArrowDown : mArrowUp, onTop ? mArrowUp : mArrowDown, arrowPos);
		setAnimationStyle(screenWidth, anchorRect.centerX(), onTop);

		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}

	private void showArrow(ImageView showArrow, ImageView hideArrow, int requestedX) {
		int arrowWidth = mArrowUp.getMeasuredWidth();
		showArrow.setVisibility(View.VISIBLE);
		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) showArrow.getLayoutParams();
		param.leftMargin = requestedX - arrowWidth / 2;
		showArrow.setLayoutParams(param);
		hideArrow.setVisibility(View.INVISIBLE);
	}

	/**
	 * 按箭头在屏幕上的位置(左/中/右)和弹出方向选动画
	 */
	private void setAnimationStyle(int screenWidth, int requestedX, boolean onTop) {
		int arrowPos = requestedX - mArrowUp.getMeasuredWidth() / 2;
		if (arrowPos <= screenWidth / 4) {
			mWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Left
					: R.style.Animations_PopDownMenu_Left);
		} else if (arrowPos < screenWidth * 3 / 4) {
			mWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Center
					: R.style.Animations_PopDownMenu_Center);
		} else {
			mWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Right
					: R.style.Animations_PopDownMenu_Right);
		}
	}

	/**
	 * 菜单项点击回调：pos 为该项加入的次序，actionId 为 ActionItem 的动作id
	 */
	public interface OnActionItemClickListener {
		public void onItemClick(QuickAction source, int pos, int actionId);
	}
}
