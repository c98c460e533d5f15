package com.nordenia.wlbmiddleware.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 按实际宽度逐字换行的TextView（规格等中英文混排的文字不会因按单词换行而留出大段空白）
 */
public class AutoSplitTextView extends TextView {

	/** 最近一次换行后的文字，用来区分是自己设置的还是外部设置的 */
	private String mSplitText;

	public AutoSplitTextView(Context context) {
		super(context);
	}

	public AutoSplitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoSplitTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && width > 0) {
			String text = getText().toString();
			if (!text.equals(mSplitText)) {
				mSplitText = autoSplitText(text, getPaint(), width);
				if (!mSplitText.equals(text)) {
					setText(mSplitText);
				}
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 在超出宽度的字符前插入换行
	 */
	static String autoSplitText(String rawText, Paint paint, float width) {
		String[] lines = rawText.replaceAll("\r", "").split("\n", -1);
		StringBuilder sb = new StringBuilder();
		for (int l = 0; l < lines.length; l++) {
			String line = lines[l];
			if (l > 0)
				sb.append('\n');
			if (paint.measureText(line) <= width) {
				sb.append(line);
				continue;
			}
			float lineWidth = 0;
			for (int i = 0; i < line.length(); i++) {
				char ch = line.charAt(i);
				float charWidth = paint.measureText(String.valueOf(ch));
				if (lineWidth > 0 && lineWidth + charWidth > width) {
					sb.append('\n');
					lineWidth = 0;
				}
				sb.append(ch);
				lineWidth += charWidth;
			}
		}
		return sb.toString();
	}
}
