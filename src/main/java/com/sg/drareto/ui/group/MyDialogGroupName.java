package com.sg.drareto.ui.group;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sg.drareto.ui.R;

/**
 * 群名称编辑框. The caller caps the length (10 characters) on R.id.content_edit and reads it back.
 * Cancel closes the dialog; the caller's OK handler closes it itself.
 */
public class MyDialogGroupName extends Dialog {

	private Button okBtn;

	public MyDialogGroupName(Context context) {
		super(context, R.style.dialog_box_style);
		setContentView(R.layout.view_dialog_custom_edit);
		EditText contentEdit = (EditText) findViewById(R.id.content_edit);
		contentEdit.setHint("请输入群名称(最多10个字)");
		contentEdit.setSingleLine(true);

		Button cancelBtn = (Button) findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyDialogGroupName.this.cancel();
			}
		});
		okBtn = (Button) findViewById(R.id.btn_ok);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyDialogGroupName.this.cancel();
			}
		});
	}

	public void setOkOnClickListener(View.OnClickListener onClickListener) {
		okBtn.setOnClickListener(onClickListener);
	}
}
