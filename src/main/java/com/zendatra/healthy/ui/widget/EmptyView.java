/*
 * Static factory for the shared empty-state view: it inflates the public empty layout and can
 * override its message text, text color and image. The second overload also appends a spannable
 * after the message.
 */
package com.zendatra.healthy.ui.widget;

import android.graphics.Color;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.utils.StringUtils;

public class EmptyView {
	public static View getInstance(LayoutInflater mInflater,String msg, int resId){
		View ret = mInflater.inflate(R.layout.public_empty_view, null);
		// An empty msg leaves the layout's own message and color untouched.
		if (!StringUtils.isEmpty(msg)) {
			((TextView) ret.findViewById(R.id.empty_message)).setText(msg);
			((TextView) ret.findViewById(R.id.empty_message)).setTextColor(Color.parseColor("#666666"));
		}
		// -1 means the layout's default image is kept.
		if (resId != -1){
			((ImageView)ret.findViewById(R.id.iv_img)).setImageResource(resId);
		}
		return ret;
	}
	
	public static View getInstance(LayoutInflater mInflater,String msg,SpannableString cliceConetnt, int resId){
		View ret = mInflater.inflate(R.layout.public_empty_view, null);
		if (!StringUtils.isEmpty(msg)) {
			((TextView) ret.findViewById(R.id.empty_message)).setText(msg);
			((TextView) ret.findViewById(R.id.empty_message)).setTextColor(Color.parseColor("#666666"));
			// The spannable is appended only when msg is non-empty, so it never appears on its
			// own.
			if (!StringUtils.isEmpty(msg)) {
				((TextView) ret.findViewById(R.id.empty_message)).append(cliceConetnt);
			}
		}
		if (resId != -1){
			((ImageView)ret.findViewById(R.id.iv_img)).setImageResource(resId);
		}
		return ret;
	}
}
