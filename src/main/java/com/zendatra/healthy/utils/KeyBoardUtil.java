/*
 * Shows or hides the soft keyboard for an EditText through InputMethodManager.
 */
package com.zendatra.healthy.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘显示与隐藏
 */
public class KeyBoardUtil {

	public static void showKeyBoard(Context context, EditText editText) {
		// The view needs focus for showSoftInput to act on it, so focus is requested first.
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideKeyBoard(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// This needs the EditText's window token, so the view must be attached to a window. With
		// flags 0 the hide is not limited to keyboards that were shown implicitly.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
}
