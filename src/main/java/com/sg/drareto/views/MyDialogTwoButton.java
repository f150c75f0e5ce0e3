/*
 * Dialog with a title, a message and cancel and OK buttons whose text and actions callers can
 * change. Both buttons cancel the dialog until a caller sets its own listener.
 */
package com.sg.drareto.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sg.drareto.ui.R;

/**
 * 
 * 类名称：MyDialogTwoButton.
 * 类描述：带两个按钮的弹出框
 */
public class MyDialogTwoButton extends Dialog {
	
	private Button cancelBtn;
	private Button okBtn;
	
	public MyDialogTwoButton(Context context,String title, String content) {
		super(context, R.style.dialog_box_style);
		setContentView(R.layout.view_dialog_custom_two_btn);		
		
		// A null title keeps the layout's own title text.
		if(title != null){
			TextView titleText = (TextView) findViewById(R.id.title_text);
			titleText.setText(title);
		}
		
		TextView contentText = (TextView) findViewById(R.id.content_text);;
		// A null message hides the message view entirely, so no empty space is left.
		if(content != null){
			contentText.setText(content);
		}else{
			contentText.setVisibility(View.GONE);
		}
		
		//取消按钮事件
		cancelBtn = (Button) findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				MyDialogTwoButton.this.cancel();
			}
		});
		//确定按钮事件
		okBtn = (Button) findViewById(R.id.btn_ok);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				MyDialogTwoButton.this.cancel();
			}
		});
	}
	
	public void setCancelBtnText(String text){
		cancelBtn.setText(text);
	}
	
	public void setCancelOnClickListener(View.OnClickListener onClickListener){
		// The given listener replaces the default one, so the dialog closes on this button only if
		// the listener closes it.
		cancelBtn.setOnClickListener(onClickListener);
	}
	
	public void setOkBtnText(String text){
		okBtn.setText(text);
	}
	
	public void setOkOnClickListener(View.OnClickListener onClickListener){
		// Once replaced, OK no longer cancels the dialog by itself.
		okBtn.setOnClickListener(onClickListener);
	}
}
