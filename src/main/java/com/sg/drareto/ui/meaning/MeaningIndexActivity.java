/*
 * Shows a titled screen with a single WebView that loads a fixed remote page as soon as the view
 * is set up, with JavaScript, DOM storage, database storage and zoom turned on and file access
 * turned off; no further data is loaded afterwards.
 */
package com.sg.drareto.ui.meaning;

import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.sg.drareto.ui.MyBaseActivity;
import com.sg.drareto.ui.R;

public class MeaningIndexActivity extends MyBaseActivity {

    private WebView myWebView;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_meaning_index;
    }

    @Override
    public void initContentView() {
        setTitleText(R.string.meaning_title);
        myWebView = (WebView) findViewById(R.id.my_web_view);
        final WebSettings webSettings = myWebView.getSettings();
        // A wide viewport together with overview mode opens the page zoomed out to the screen
        // width, and the single-column layout reflows text to fit that width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setDatabaseEnabled(true);
        myWebView.setWebChromeClient(new WebChromeClient());
        myWebView.loadUrl("http://www.meaning-host.example/rxys-web/api/v1/data/meaning");
        showContentView();
    }

    @Override
    public void initContentData() {

    }

}
