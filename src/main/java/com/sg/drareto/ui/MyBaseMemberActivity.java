/*
 * Base for screens that need a logged-in member. onCreate reads the stored MemberInfo under
 * "member_info". If there is none, it opens LoginActivity before building the usual activity_base
 * frame. For NewMemberActivity the login screen replaces this one; any other subclass keeps
 * running underneath and waits for a result. memberInfo is read again on every onResume and after
 * a result equal to CODE_LOGIN.
 */
package com.sg.drareto.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.ui.member.LoginActivity;
import com.sg.drareto.ui.member.NewMemberActivity;
import com.sg.drareto.utils.PreferencesUtils;

public abstract class MyBaseMemberActivity extends BaseActivity implements BaseInitial {

    /**
     * Request code used to start LoginActivity. onActivityResult compares the result code, not the
     * request code, against this value.
     */
    public static final int CODE_LOGIN = 1000;

    protected MemberInfo memberInfo;

    protected View headerView;

    private ProgressBar myLoadingBar;

    private LinearLayout rootLayout;// 内容布局

    protected View contentView;// 内容视图

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        memberInfo = PreferencesUtils.getObject(this, "member_info");
        // Not logged in: the member center is replaced by the login screen, others wait for a login result
        if (memberInfo == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            // This is an exact class match, so a subclass of NewMemberActivity takes the else
            // branch.
            if (getClass().equals(NewMemberActivity.class)) {
                // Sets isGoMemberCenter to true for LoginActivity. This activity then finishes and
                // returns before any views or init methods run.
                intent.putExtra("isGoMemberCenter", true);
                startActivity(intent);
                finish();
                return;
            } else {
                // Other screens keep building views and running init methods while memberInfo is
                // still null, so subclass init code must handle a missing member.
                startActivityForResult(intent, CODE_LOGIN);
            }
        }
        headerView = findViewById(R.id.header_view);
        Button backBtn = (Button) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        myLoadingBar = (ProgressBar) findViewById(R.id.loading_bar);
        rootLayout = (LinearLayout) findViewById(R.id.content_layout);
        if (getContentLayoutId() != -1) {
            contentView = myInflater.inflate(getContentLayoutId(), null);
            contentView.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            rootLayout.addView(contentView, layoutParams);
        }
        initContentView();
        initContentData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume, so a value saved to preferences while this screen was paused
        // is picked up.
        memberInfo = PreferencesUtils.getObject(this, "member_info");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == CODE_LOGIN) {
            memberInfo = PreferencesUtils.getObject(this, "member_info");
        }
    }

    protected void setTitleText(int rid) {
        // Looks up the title view on each call instead of keeping it in a field.
        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(rid);
    }

    protected void setTitleText(String title) {
        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(title);
    }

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
