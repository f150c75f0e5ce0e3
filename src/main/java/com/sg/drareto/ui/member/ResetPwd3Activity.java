/*
 * Shows the last screen of the password reset. It loads the avatar passed as an extra into the
 * header image with ImageLoader, and closes when the button is pressed.
 */
package com.sg.drareto.ui.member;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sg.drareto.ui.MyBaseActivity;
import com.sg.drareto.ui.R;
import com.sg.drareto.utils.ImageOptionsFactory;

public class ResetPwd3Activity extends MyBaseActivity {
    @Override
    public int getContentLayoutId() {
        return R.layout.activity_reset_pwd3;
    }

    @Override
    public void initContentView() {
        setTitleText(R.string.reset_password);
        Button submitBtn = (Button) findViewById(R.id.submit_btn);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // getStringExtra gives null when the extra is absent, and that value goes straight to
        // displayImage.
        String avatar = getIntent().getStringExtra("avatar");
        ImageView headerImage = (ImageView) findViewById(R.id.header_img);
        ImageLoader.getInstance().displayImage(avatar, headerImage, ImageOptionsFactory.getHeaderOptions());
        showContentView();
    }

    @Override
    public void initContentData() {

    }
}
