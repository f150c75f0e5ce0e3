/*
 * Clickable text span that passes the object it was built with to a listener when tapped. It keeps
 * the default link drawing but removes the underline.
 */
package com.sg.drareto.views;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 *
 * 类名称：MessageClickableSpan. 消息内容可点击span
 */
public class MessageClickableSpan extends ClickableSpan {
	private MessageOnClickListener clickListener;
	private Object object;

	public MessageClickableSpan(Object object, MessageOnClickListener clickListener) {
		this.object = object;
		this.clickListener = clickListener;
	}

	@Override
	public void onClick(View view) {
		// The listener must not be null, since it is called without a check.
		clickListener.messageOnClick(object);
	}

	public interface MessageOnClickListener {
		void messageOnClick(Object object);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// super applies the link color, and the underline is then turned off.
		super.updateDrawState(ds);
		ds.setUnderlineText(false); // 去掉下划线
	}
}
