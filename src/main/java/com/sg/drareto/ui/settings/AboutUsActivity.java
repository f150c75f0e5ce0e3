/*
 * Shows the about screen. It sets the title and fills a text view with the word Version followed
 * by whatever AppUtils.getVersion returns for this activity. It loads no data of its own.
 */
package com.sg.drareto.ui.settings;

import android.widget.TextView;

import com.sg.drareto.ui.MyBaseActivity;
import com.sg.drareto.ui.R;
import com.sg.drareto.utils.AppUtils;

public class AboutUsActivity extends MyBaseActivity {
    @Override
    public int getContentLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    public void initContentView() {
        setTitleText(R.string.about_us);
        
        TextView versionText = (TextView)findViewById(R.id.version_text);
        versionText.setText("Version "+ AppUtils.getVersion(this));
        
        showContentView();
    }

    @Override
    public void initContentData() {

    }
}
