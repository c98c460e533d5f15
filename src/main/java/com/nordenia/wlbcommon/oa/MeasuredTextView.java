package com.nordenia.wlbcommon.oa;

import android.content.Context;
import android.util.AttributeSet;

import com.nordenia.wlbmiddleware.view.AutoSplitTextView;

/**
 * 回复内容的TextView：按测量的宽度逐字换行，长文字（网址、数字）不会被整段挤到下一行
 */
public class MeasuredTextView extends AutoSplitTextView {

	public MeasuredTextView(Context context) {
		super(context);
	}

	public MeasuredTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MeasuredTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
