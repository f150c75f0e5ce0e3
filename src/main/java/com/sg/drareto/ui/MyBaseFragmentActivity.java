/*
 * Frames a screen in activity_base with a header, a back button, a loading bar and a content area,
 * built on BaseFragmentActivity. MyBaseFragmentV4 casts its host to this type for titles, the
 * keyboard and waiting dialogs. onCreate inflates the subclass layout hidden, then calls
 * initContentView and initContentData, so the screen shows the loading bar until showContentView
 * is called.
 */
package com.sg.drareto.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public abstract class MyBaseFragmentActivity extends BaseFragmentActivity implements BaseInitial {

    protected View headerView;

    private ProgressBar myLoadingBar;

    protected TextView titleText;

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
        // An id of -1 leaves contentView null, and the show methods check for that.
        if (getContentLayoutId() != -1) {
            contentView = myInflater.inflate(getContentLayoutId(), null);
            contentView.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            rootLayout.addView(contentView, layoutParams);
        }
        // initContentView runs before initContentData, and both run only after the content view is
        // attached.
        initContentView();
        initContentData();
    }

    protected void setTitleText(int rid) {
        titleText.setText(rid);
    }

    protected void setTitleText(String title) {
        titleText.setText(title);
    }

    protected void showContentView() {
        myLoadingBar.setVisibility(View.GONE);
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the content before showing the bar, so the two are never visible together.
     */
    protected void showLoadingView() {
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
        myLoadingBar.setVisibility(View.VISIBLE);
    }
}
