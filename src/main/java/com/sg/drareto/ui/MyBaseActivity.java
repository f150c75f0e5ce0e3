/*
 * Frames every screen in the shared activity_base layout: a header with a title and a back button,
 * a loading bar, and a content area. onCreate inflates the subclass's layout into that area
 * hidden, then calls initContentView and initContentData in that order. Subclasses therefore start
 * in the loading state and call showContentView once their data is ready.
 */
package com.sg.drareto.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public abstract class MyBaseActivity extends BaseActivity implements BaseInitial {

    protected View headerView;
    protected TextView titleText;
    private ProgressBar myLoadingBar;
    private LinearLayout rootLayout;// 内容布局

    protected View contentView;// 内容视图

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        headerView = findViewById(R.id.header_view);
        titleText = (TextView) findViewById(R.id.title_text);
        Button backBtn = (Button) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        myLoadingBar = (ProgressBar) findViewById(R.id.loading_bar);
        rootLayout = (LinearLayout) findViewById(R.id.content_layout);
        // A getContentLayoutId of -1 means no content. contentView then stays null, and
        // showContentView and showLoadingView both allow for that.
        if (getContentLayoutId() != -1) {
            contentView = myInflater.inflate(getContentLayoutId(), null);
            contentView.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            rootLayout.addView(contentView, layoutParams);
        }
        // Runs after the content is attached, so init code can find views inside it.
        initContentView();
        initContentData();
    }

    protected void setTitleText(int rid) {
        titleText.setText(rid);
    }

    protected void setTitleText(String title) {
        titleText.setText(title);
    }

    /**
     * Swaps the loading bar for the content; showLoadingView does the reverse.
     */
    protected void showContentView() {
        myLoadingBar.setVisibility(View.GONE);
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }
    }

    protected void showLoadingView() {
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
        myLoadingBar.setVisibility(View.VISIBLE);
    }
}
