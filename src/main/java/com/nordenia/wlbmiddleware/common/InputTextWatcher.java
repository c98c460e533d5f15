package com.nordenia.wlbmiddleware.common;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 过滤输入内容：输入时去掉基础资料中不允许的字符
 */
public class InputTextWatcher implements TextWatcher {
	private EditText mEditText;

	public InputTextWatcher(EditText editText) {
		mEditText = editText;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		String editable = mEditText.getText().toString();
		String str = ComFunc.stringBaseInfoFilter(editable);
		if (!editable.equals(str)) {
			int pos = start + count - (editable.length() - str.length());
			mEditText.setText(str);
			mEditText.setSelection(Math.max(0, Math.min(pos, str.length())));
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

}
