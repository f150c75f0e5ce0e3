/*
 * Displays a group's description, passed in as the "content" intent extra, under a fixed title; it
 * loads nothing else.
 */
package com.sg.drareto.ui.group;

import android.widget.TextView;

import com.sg.drareto.ui.MyBaseActivity;
import com.sg.drareto.ui.R;

public class GroupDescriptionActivity extends MyBaseActivity {

	@Override
	public int getContentLayoutId() {
		return R.layout.activity_group_description;
	}

	@Override
	public void initContentView() {
		setTitleText("群组简介");
		
		String content = getIntent().getStringExtra("content");
		TextView contentText = (TextView) findViewById(R.id.content_text);
		contentText.setText(content);
		
		showContentView();
	}

	/**
	 * Left empty because all of the content arrives with the intent.
	 */
	@Override
	public void initContentData() {
		
	}

}
