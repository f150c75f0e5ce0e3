/*
 * Shows one announcement read from the launching Intent: the title extra as plain text and the
 * content extra parsed as HTML, so tags in it become formatting. All screen setup happens in
 * initContentView, which ends by revealing the content view.
 */
package com.sg.drareto.ui.message;

import android.content.Intent;
import android.text.Html;
import android.widget.TextView;

import com.sg.drareto.ui.MyBaseActivity;
import com.sg.drareto.ui.R;

/**
 * 消息详情
 * <p>
 * Filename:    MessageDetailActivity
 */
public class MessageDetailActivity extends MyBaseActivity {

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_message_detail;
    }

    @Override
    public void initContentData() {

    }

    @Override
    public void initContentView() {

        setTitleText("公告详情");

        Intent intent = getIntent();

        String title = intent.getStringExtra("title");
        // Both extras are read by these exact keys, so the caller must store them under the same
        // names.
        String content = intent.getStringExtra("content");

        // 标题
        TextView messageTitleText = (TextView) findViewById(R.id.message_title_text);
        messageTitleText.setText(title);

        // 内容
        TextView contentText = (TextView) findViewById(R.id.content_text);
        contentText.setText(Html.fromHtml(content));

        showContentView();
    }

}
