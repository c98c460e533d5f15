/*
 * An EditText that draws ruled horizontal lines under its text, like notepaper. Line height, paint
 * and text size are captured once at construction. onDraw draws the rules before calling super, so
 * the text is painted over them. It draws whichever is larger: the number of rules that fit the
 * view height, or the number of text lines.
 */
package com.nordenia.wlbcommon.auditbill;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;

public class NoteEditText extends EditText {

	// 线的颜色
	private int mLineColor = Color.parseColor("#E1E5EC");
	// 每一行的高度
	private int mLineHeight;
	// 画笔
	private Paint mPaint;
	// 字体大小 单位px
	private float mTextSize;

	public NoteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Values are cached once, so a later change to text size or line spacing does not move the
	 * rules.
	 */
	protected void init() {
		// 获取每一行的高度
		mLineHeight = getLineHeight();
		// 获取画笔
		mPaint = getPaint();
		// 获取font-size
		mTextSize = getTextSize();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mPaint.setColor(mLineColor);
		int pLeft = getPaddingLeft();
		int pRight = getPaddingRight();
		int pTop = getPaddingTop();
		// Gravity is forced to top-left on every draw so that text rows start at the top and line
		// up with the rules.
		setGravity(Gravity.TOP | Gravity.LEFT);
		// 我们用top值来当做基线(因为需要上部的padding值之类的)
		int y = (int) (pTop + mTextSize);
		int count = 0;// 线条数与行数
		// 如果线条数超出行数,以线条数为主;否则以行数为主
		if (getMeasuredHeight() / mLineHeight > getLineCount()) {
			count = getMeasuredHeight() / mLineHeight;
		} else {
			count = getLineCount();
		}
		for (int i = 0; i < count; i++) {
			// Each rule sits 10 px below the row position y, and y then advances by one line
			// height.
			canvas.drawLine(pLeft, y + 10, getMeasuredWidth() - pRight, y + 10, mPaint);
			y += mLineHeight;
		}
		canvas.translate(0, 0);

		super.onDraw(canvas);
	}

	public void setLineColor(int color) {
		mLineColor = color;
		invalidate();
	}

	public void setLineColorId(int colorId) {
		mLineColor = getResources().getColor(colorId);
		invalidate();
	}

}
