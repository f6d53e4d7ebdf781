/*
 * Text field that rejects any insertion containing an emoji. A TextWatcher snapshots the text
 * before each change and checks only the inserted range with containsEmoji. On a match it shows a
 * toast and restores the snapshot with the cursor at the end. containsEmoji walks the string one
 * code point at a time, asks EmojiUtil about each one, and also catches digit-or-hash keycap pairs
 * and a set of flag-leading code points.
 */
package com.zendatra.healthy.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.Toast;

import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.utils.EmojiUtil;

/** 
 *   
 * 若有用户在你的APP中开始键入emoji表情符号，你应该显示一个Toast提醒用户该功能还不支持，引导用户去使用他的键盘  
 * 若对这类表情符号的操作需要的话，它们应该被当作图片来处理。
 *
 */
public class EmojiEditText extends EditText {
	private Context mContext;

	public EmojiEditText(Context context) {
		super(context);
		mContext=context;
		initEditText();
	}
	
	public EmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		initEditText();
	}
	
	public EmojiEditText(Context context, AttributeSet attrs,int defStyleAttr) {
		super(context, attrs,defStyleAttr);
		mContext=context;
		initEditText();
	}
	

	private int cursorPos;// 输入表情前EditText中的光标位置
	private String inputAfterText;// 输入表情前EditText中的文本
	/**
	 * Set just before the watcher's own setText call, so the change that call triggers is neither
	 * snapshotted nor checked; onTextChanged clears it again on that pass.
	 */
	private boolean resetText;// 是否重置了EditText的内容

	private void initEditText() {
		this.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (!resetText) {
					cursorPos = getSelectionEnd();
					// 这里用s.toString()而不直接用s是因为如果用s，
					// 那么，inputAfterText和s在内存中指向的是同一个地址，s改变了，
					// inputAfterText也就改变了，那么表情过滤就失败了
					inputAfterText = s.toString();
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Logger.e("count "+count);
				if (!resetText) {
					// 是表情符号就将文本还原为输入表情符号之前的内容
					if (count>0) {
						
					// start and count cover only the newly inserted characters, so text already in
					// the field is not rescanned.
					CharSequence contains = s.subSequence(start, start + count);
					if (containsEmoji(getContext(), contains.toString())) {
						resetText = true;
						Toast.makeText(mContext, "不支持输入表情符号", Toast.LENGTH_SHORT).show();
						// 是表情符号就将文本还原为输入表情符号之前的内容
						setText(inputAfterText);
						CharSequence text = getText();
						if (text instanceof Spannable) {
							Spannable spanText = (Spannable) text;
							// Places the cursor after the last character of the restored text.
							Selection.setSelection(spanText, text.length());
						}
					}
					
					}
				} else {
					resetText = false;
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	/**
	 * 输入的字符是否是emoji表情
	 * 是的话返回true 否的话返回false
	 *
	 * @param str
	 * @return
	 */
	public static boolean containsEmoji(Context context,String str){
		// str must be non-empty, because Character.codePointAt(str, 0) throws on an empty string;
		// onTextChanged only calls this when count is greater than zero.
		Logger.e("str length "+str.length()+" str "+str);

		while (true) {
		int startSymbol = Character.codePointAt(str,0);//[ 字符串的十进制Unicode编码
		int charCount = Character.charCount(startSymbol);//[ 起始符号所占的字符个数
		// Lowercase hex without padding, which is the key EmojiUtil.isEmoji receives; for example
		// '1' gives "31" and 0x1f1e8 gives "1f1e8".
		String stringCode = Integer.toHexString(startSymbol);//[ 起始符号的十六进制Unicode编码
		
		boolean containsEmoji = EmojiUtil .isEmoji(context,stringCode);
		if (containsEmoji) {
			return true;
		}else{
			//数字或# 加上组合按键符号 0x20E3
			if (charCount>=str.length()) {
				return false;
			}
			int encomdContent = Character.codePointAt(str,charCount);
			// Example: "1" followed by U+20E3 has startSymbol 0x31 and a next code point of 8419,
			// so the method returns true even when EmojiUtil does not report "31".
			if (encomdContent == 8419) {
				switch (startSymbol) {
				case 0x0030:
				case 0x0031:
				case 0x0032:
				case 0x0033:
				case 0x0034:
				case 0x0035:
				case 0x0036:
				case 0x0037:
				case 0x0038:
				case 0x0039:
				case 0x0023:
					return true;
				default:
					break;
				}
			}else{
				//旗帜
				switch (startSymbol) {
				case 0x1f1e8:
				case 0x1f1e9:
				case 0x1f1ea:
				case 0x1f1eb:
				case 0x1f1ec:
				case 0x1f1ee:
				case 0x1f1ef:
				case 0x1f1f0:
				case 0x1f1f7:
				case 0x1f1fa:
					return true;
					
				default:
					break;
				}
			}
			
		}
		// Drops the first code point, one or two chars as charCount says, and repeats the checks
		// on the rest.
		str = str.substring(charCount);
		}
	}
}
