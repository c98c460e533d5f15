package com.nordenia.wlbmiddleware.common;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.nordenia.wlbmiddleware.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 单据明细数字输入用的自定义键盘，显示在界面底部，代替系统输入法
 */
public class CustomKeyboard {
	private Activity mActivity;
	private List<EditText> mEditTexts = new ArrayList<EditText>();
	private View mKeyboardLayout;
	/** 编辑前的数量：第一次按数字键时替换掉它，而不是接在后面 */
	private String mBeforeText;

	public CustomKeyboard(Activity activity) {
		mActivity = activity;
	}

	public CustomKeyboard addEditText(EditText editText) {
		mEditTexts.add(editText);
		return this;
	}

	public void setBeforeText(String text) {
		mBeforeText = text;
	}

	/** 生成键盘并接管已加入的输入框 */
	public void prepare() {
		ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
		mKeyboardLayout = mActivity.getLayoutInflater().inflate(R.layout.symbols_layout, content, false);
		content.addView(mKeyboardLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		mKeyboardLayout.setVisibility(View.GONE);

		KeyboardView keyboardView = (KeyboardView) mKeyboardLayout.findViewById(R.id.keyboard_view);
		keyboardView.setKeyboard(new Keyboard(mActivity, R.xml.symbols));
		keyboardView.setPreviewEnabled(false);
		keyboardView.setOnKeyboardActionListener(new KeyboardActionListener());

		for (EditText editText : mEditTexts) {
			editText.setShowSoftInputOnFocus(false);
			editText.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP && !isShowing()) {
						show();
					}
					return false;
				}
			});
		}
	}

	public boolean isShowing() {
		return mKeyboardLayout != null && mKeyboardLayout.getVisibility() == View.VISIBLE;
	}

	public void show() {
		if (mKeyboardLayout == null || isShowing())
			return;
		mKeyboardLayout.setVisibility(View.VISIBLE);
		mKeyboardLayout.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.kb_show));
	}

	public void hide(boolean animate) {
		if (!isShowing())
			return;
		if (animate) {
			mKeyboardLayout.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.kb_hide));
		}
		mKeyboardLayout.setVisibility(View.GONE);
	}

	/** 当前获得焦点的、已加入的输入框 */
	private EditText currentEditText() {
		View focus = mActivity.getCurrentFocus();
		return mEditTexts.contains(focus) ? (EditText) focus : null;
	}

	private class KeyboardActionListener implements KeyboardView.OnKeyboardActionListener {
		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			if (primaryCode == Keyboard.KEYCODE_CANCEL) {
				hide(true);
				return;
			}
			EditText editText = currentEditText();
			if (editText == null || !editText.isEnabled())
				return;
			Editable editable = editText.getText();
			int start = editText.getSelectionStart();
			if (primaryCode == Keyboard.KEYCODE_DELETE) {
				if (start > 0) {
					editable.delete(start - 1, start);
				}
			} else {
				if (editText == mEditTexts.get(0) && mBeforeText != null && editable.toString().equals(mBeforeText)) {
					editable.clear();
					start = 0;
				}
				mBeforeText = null;
				editable.insert(Math.max(start, 0), Character.toString((char) primaryCode));
			}
		}

		@Override
		public void onPress(int primaryCode) {
		}

		@Override
		public void onRelease(int primaryCode) {
		}

		@Override
		public void onText(CharSequence text) {
		}

		@Override
		public void swipeLeft() {
		}

		@Override
		public void swipeRight() {
		}

		@Override
		public void swipeDown() {
		}

		@Override
		public void swipeUp() {
		}
	}
}
