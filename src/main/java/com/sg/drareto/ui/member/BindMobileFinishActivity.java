/*
 * Last screen of the mobile binding flow. It shows the bind title and closes itself when its
 * finish button is pressed, returning to whatever screen sits below it.
 */
package com.sg.drareto.ui.member;

import android.view.View;

import com.sg.drareto.ui.MyBaseActivity;
import com.sg.drareto.ui.R;

public class BindMobileFinishActivity extends MyBaseActivity {

    @Override
    public int getContentLayoutId() {

        return R.layout.activity_bind_mobile_finish;
    }

    @Override
    public void initContentView() {

        this.setTitleText(R.string.bind_mobile_title);
        // 显示内容
        this.showContentView();
    }

    @Override
    public void initContentData() {
        // 点击
        this.findViewById(R.id.finish_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindMobileFinishActivity.this.finish();
            }
        });
    }
}
