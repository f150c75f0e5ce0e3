/*
 * Final screen of the mobile change flow: it shows its layout under the same title as the earlier
 * steps and loads no data.
 */
package com.sg.drareto.ui.member;

import com.sg.drareto.ui.MyBaseMemberActivity;
import com.sg.drareto.ui.R;

/**
 * 更换手机
 */
public class UpdateMobile3Activity extends MyBaseMemberActivity {

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_update_mobile3;
    }

    @Override
    public void initContentView() {
        setTitleText(R.string.update_mobile_title);
        showContentView();
    }

    @Override
    public void initContentData() {

    }
}
