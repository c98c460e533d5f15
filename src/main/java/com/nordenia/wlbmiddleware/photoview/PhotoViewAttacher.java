package com.nordenia.wlbmiddleware.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.OverScroller;

/**
 * 给 ImageView 加上双指缩放、拖动和惯性滑动。图片先按 FIT_CENTER 放进控件(基础矩阵)，手势只改附加矩阵；
 * 拖到左右边缘时把触摸交还给父控件(如 ViewPager)以便翻页。图片换了之后调用 update()。
 */
public class PhotoViewAttacher implements View.OnTouchListener, OnGestureListener,
		ViewTreeObserver.OnGlobalLayoutListener {

	private static final int EDGE_NONE = -1;
	private static final int EDGE_LEFT = 0;
	private static final int EDGE_RIGHT = 1;
	private static final int EDGE_BOTH = 2;

	private final ImageView mImageView;
	private final GestureDetector mScaleDragDetector;

	private float mMinScale = 1.0f;
	private float mMaxScale = 3.0f;

	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final RectF mDisplayRect = new RectF();
	private final float[] mMatrixValues = new float[9];

	private int mScrollEdge = EDGE_BOTH;
	private FlingRunnable mCurrentFlingRunnable;

	private int mIvTop, mIvRight, mIvBottom, mIvLeft;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		imageView.setOnTouchListener(this);
		imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		mScaleDragDetector = new ScaleDragDetector(imageView.getContext());
		mScaleDragDetector.setOnGestureListener(this);
		update();
	}

	public void setMinimumScale(float minimumScale) {
		mMinScale = minimumScale;
	}

	public void setMaximumScale(float maximumScale) {
		mMaxScale = maximumScale;
	}

	/**
	 * 图片或控件大小变了之后重新计算基础矩阵，并复位缩放
	 */
	public void update() {
		mImageView.setScaleType(ScaleType.MATRIX);
		updateBaseMatrix(mImageView.getDrawable());
	}

	@Override
	public void onGlobalLayout() {
		int top = mImageView.getTop();
		int right = mImageView.getRight();
		int bottom = mImageView.getBottom();
		int left = mImageView.getLeft();
		// 控件位置或大小变化时重新适配
		if (top != mIvTop || bottom != mIvBottom || left != mIvLeft || right != mIvRight) {
			updateBaseMatrix(mImageView.getDrawable());
			mIvTop = top;
			mIvRight = right;
			mIvBottom = bottom;
			mIvLeft = left;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		if (mImageView.getDrawable() == null) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// 先由自己处理，拖到边缘时再交还父控件
			ViewParent parent = v.getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			cancelFling();
		}
		return mScaleDragDetector.onTouchEvent(ev);
	}

	@Override
	public void onDrag(float dx, float dy) {
		if (mScaleDragDetector.isScaling()) {
			return;
		}
		mSuppMatrix.postTranslate(dx, dy);
		checkAndDisplayMatrix();

		// 图片已到左/右边缘还继续往外拖，让父控件接手
		if (mScrollEdge == EDGE_BOTH || (mScrollEdge == EDGE_LEFT && dx >= 1f)
				|| (mScrollEdge == EDGE_RIGHT && dx <= -1f)) {
			ViewParent parent = mImageView.getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(false);
			}
		}
	}

	@Override
	public void onFling(float startX, float startY, float velocityX, float velocityY) {
		mCurrentFlingRunnable = new FlingRunnable(mImageView.getContext());
		mCurrentFlingRunnable.fling(getImageViewWidth(), getImageViewHeight(), (int) velocityX, (int) velocityY);
		mImageView.post(mCurrentFlingRunnable);
	}

	@Override
	public void onScale(float scaleFactor, float focusX, float focusY) {
		float scale = getScale();
		if ((scale < mMaxScale || scaleFactor < 1f) && (scale > mMinScale || scaleFactor > 1f)) {
			// 缩放结果限制在最小与最大倍数之间
			if (scale * scaleFactor > mMaxScale) {
				scaleFactor = mMaxScale / scale;
			} else if (scale * scaleFactor < mMinScale) {
				scaleFactor = mMinScale / scale;
			}
			mSuppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
			checkAndDisplayMatrix();
		}
	}

	private float getScale() {
		mSuppMatrix.getValues(mMatrixValues);
		return mMatrixValues[Matrix.MSCALE_X];
	}

	private void cancelFling() {
		if (mCurrentFlingRunnable != null) {
			mCurrentFlingRunnable.cancelFling();
			mCurrentFlingRunnable = null;
		}
	}

	private Matrix getDrawMatrix() {
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		return mDrawMatrix;
	}

	private RectF getDisplayRect(Matrix matrix) {
		Drawable d = mImageView.getDrawable();
		if (d == null) {
			return null;
		}
		mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(mDisplayRect);
		return mDisplayRect;
	}

	private void checkAndDisplayMatrix() {
		if (checkMatrixBounds()) {
			mImageView.setImageMatrix(getDrawMatrix());
		}
	}

	/**
	 * 比控件小的方向居中，比控件大的方向不留空边；同时记下水平方向是否已到边缘
	 */
	private boolean checkMatrixBounds() {
		RectF rect = getDisplayRect(getDrawMatrix());
		if (rect == null) {
			return false;
		}
		float height = rect.height();
		float width = rect.width();
		float deltaX = 0;
		float deltaY = 0;

		int viewHeight = getImageViewHeight();
		if (height <= viewHeight) {
			deltaY = (viewHeight - height) / 2 - rect.top;
		} else if (rect.top > 0) {
			deltaY = -rect.top;
		} else if (rect.bottom < viewHeight) {
			deltaY = viewHeight - rect.bottom;
		}

		int viewWidth = getImageViewWidth();
		if (width <= viewWidth) {
			deltaX = (viewWidth - width) / 2 - rect.left;
			mScrollEdge = EDGE_BOTH;
		} else if (rect.left >= 0) {
			mScrollEdge = EDGE_LEFT;
			deltaX = -rect.left;
		} else if (rect.right <= viewWidth) {
			deltaX = viewWidth - rect.right;
			mScrollEdge = EDGE_RIGHT;
		} else {
			mScrollEdge = EDGE_NONE;
		}

		mSuppMatrix.postTranslate(deltaX, deltaY);
		return true;
	}

	private void updateBaseMatrix(Drawable d) {
		mBaseMatrix.reset();
		mSuppMatrix.reset();
		int viewWidth = getImageViewWidth();
		int viewHeight = getImageViewHeight();
		if (d != null && viewWidth > 0 && viewHeight > 0 && d.getIntrinsicWidth() > 0
				&& d.getIntrinsicHeight() > 0) {
			RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			RectF dst = new RectF(0, 0, viewWidth, viewHeight);
			mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		mImageView.setImageMatrix(getDrawMatrix());
		checkAndDisplayMatrix();
	}

	private int getImageViewWidth() {
		return mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
	}

	private int getImageViewHeight() {
		return mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
	}

	/**
	 * 松手后的惯性滑动
	 */
	private class FlingRunnable implements Runnable {

		private final OverScroller mScroller;
		private int mCurrentX, mCurrentY;

		FlingRunnable(Context context) {
			mScroller = new OverScroller(context);
		}

		void cancelFling() {
			mScroller.forceFinished(true);
		}

		void fling(int viewWidth, int viewHeight, int velocityX, int velocityY) {
			RectF rect = getDisplayRect(getDrawMatrix());
			if (rect == null) {
				return;
			}
			int startX = Math.round(-rect.left);
			int minX, maxX, minY, maxY;
			if (viewWidth < rect.width()) {
				minX = 0;
				maxX = Math.round(rect.width() - viewWidth);
			} else {
				minX = maxX = startX;
			}
			int startY = Math.round(-rect.top);
			if (viewHeight < rect.height()) {
				minY = 0;
				maxY = Math.round(rect.height() - viewHeight);
			} else {
				minY = maxY = startY;
			}
			mCurrentX = startX;
			mCurrentY = startY;
			if (minX != maxX || minY != maxY) {
				mScroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
			}
		}

		@Override
		public void run() {
			if (mScroller.isFinished()) {
				return;
			}
			if (mScroller.computeScrollOffset()) {
				int newX = mScroller.getCurrX();
				int newY = mScroller.getCurrY();
				mSuppMatrix.postTranslate(mCurrentX - newX, mCurrentY - newY);
				checkAndDisplayMatrix();
				mCurrentX = newX;
				mCurrentY = newY;
				mImageView.postOnAnimation(this);
			}
		}
	}

	/**
	 * 把触摸事件分成双指缩放(onScale)、单指拖动(onDrag)和松手惯性(onFling)
	 */
	private static class ScaleDragDetector implements GestureDetector {

		private static final int INVALID_POINTER_ID = -1;

		private final ScaleGestureDetector mDetector;
		private final float mTouchSlop;
		private final float mMinimumVelocity;
		private OnGestureListener mListener;
		private VelocityTracker mVelocityTracker;
		private boolean mIsDragging;
		private float mLastTouchX;
		private float mLastTouchY;
		private int mActivePointerId = INVALID_POINTER_ID;

		ScaleDragDetector(Context context) {
			ViewConfiguration configuration = ViewConfiguration.get(context);
			mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
			mTouchSlop = configuration.getScaledTouchSlop();
			mDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
				@Override
				public boolean onScale(ScaleGestureDetector detector) {
					float scaleFactor = detector.getScaleFactor();
					if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
						return false;
					}
					mListener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
					return true;
				}
			});
		}

		@Override
		public void setOnGestureListener(OnGestureListener listener) {
			mListener = listener;
		}

		@Override
		public boolean isScaling() {
			return mDetector.isInProgress();
		}

		private float getActiveX(MotionEvent ev) {
			int index = ev.findPointerIndex(mActivePointerId);
			return ev.getX(index < 0 ? 0 : index);
		}

		private float getActiveY(MotionEvent ev) {
			int index = ev.findPointerIndex(mActivePointerId);
			return ev.getY(index < 0 ? 0 : index);
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			mDetector.onTouchEvent(ev);
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mActivePointerId = ev.getPointerId(0);
				mVelocityTracker = VelocityTracker.obtain();
				mVelocityTracker.addMovement(ev);
				mLastTouchX = getActiveX(ev);
				mLastTouchY = getActiveY(ev);
				mIsDragging = false;
				break;
			case MotionEvent.ACTION_MOVE: {
				float x = getActiveX(ev);
				float y = getActiveY(ev);
				float dx = x - mLastTouchX;
				float dy = y - mLastTouchY;
				if (!mIsDragging) {
					// 移动超过触摸阈值才算拖动
					mIsDragging = Math.sqrt(dx * dx + dy * dy) >= mTouchSlop;
				}
				if (mIsDragging) {
					mListener.onDrag(dx, dy);
					mLastTouchX = x;
					mLastTouchY = y;
					if (mVelocityTracker != null) {
						mVelocityTracker.addMovement(ev);
					}
				}
				break;
			}
			case MotionEvent.ACTION_CANCEL:
				mActivePointerId = INVALID_POINTER_ID;
				if (mVelocityTracker != null) {
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}
				break;
			case MotionEvent.ACTION_UP:
				mActivePointerId = INVALID_POINTER_ID;
				if (mIsDragging && mVelocityTracker != null) {
					mLastTouchX = ev.getX();
					mLastTouchY = ev.getY();
					mVelocityTracker.addMovement(ev);
					mVelocityTracker.computeCurrentVelocity(1000);
					float vX = mVelocityTracker.getXVelocity();
					float vY = mVelocityTracker.getYVelocity();
					if (Math.max(Math.abs(vX), Math.abs(vY)) >= mMinimumVelocity) {
						mListener.onFling(mLastTouchX, mLastTouchY, -vX, -vY);
					}
				}
				if (mVelocityTracker != null) {
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}
				break;
			case MotionEvent.ACTION_POINTER_UP: {
				// 抬起的是当前跟踪的手指时，改为跟踪另一只
				int pointerIndex = ev.getActionIndex();
				if (ev.getPointerId(pointerIndex) == mActivePointerId) {
					int newPointerIndex = pointerIndex == 0 ? 1 : 0;
					mActivePointerId = ev.getPointerId(newPointerIndex);
					mLastTouchX = ev.getX(newPointerIndex);
					mLastTouchY = ev.getY(newPointerIndex);
				}
				break;
			}
			}
			return true;
		}
	}
}
