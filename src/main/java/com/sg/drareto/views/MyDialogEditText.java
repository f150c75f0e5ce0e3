/*
 * Dialog with a text field and cancel and OK buttons, with a preset hint asking for a reason. By
 * default both buttons only cancel the dialog. Callers read the text through getContentEdit and
 * replace a button's action with the two setters.
 */
package com.sg.drareto.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sg.drareto.ui.R;

/**
 * 
 * 类名称：MyDialogEditText.
 * 类描述：编辑框
 */
public class MyDialogEditText extends Dialog {
	
	private EditText contentEdit; 
	private Button okBtn;
	
	public MyDialogEditText(Context context) {
		super(context, R.style.dialog_box_style);
		setContentView(R.layout.view_dialog_custom_edit);
		contentEdit = (EditText) findViewById(R.id.content_edit);
		// The hint is fixed here, and callers can change it through getContentEdit.
		contentEdit.setHint("请输入拒绝原因");
		
		//取消按钮事件
		final Button cancelBtn = (Button) findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				MyDialogEditText.this.cancel();
			}
		});
		//确定按钮事件
		okBtn = (Button) findViewById(R.id.btn_ok);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				MyDialogEditText.this.cancel();
			}
		});
	}
		
	public EditText getContentEdit() {
		return contentEdit;
	}

	public void setCancelOnClickListener(View.OnClickListener onClickListener){
		Button cancelBtn = (Button) findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(onClickListener);
	}
	
	public void setOkOnClickListener(View.OnClickListener onClickListener){
		// Replaces the default listener, so the dialog no longer closes itself. The new listener
		// must close it if that is wanted.
		okBtn.setOnClickListener(onClickListener);
	}
}
