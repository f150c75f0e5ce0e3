/*
 * Shows a titled screen whose body is a WebView loading one fixed agreement page, with the title
 * taken from the launching intent's "title" extra and the layout and view setup handed to the base
 * activity through overridden hooks.
 */
package com.sg.drareto.ui.common;

import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.sg.drareto.ui.MyBaseActivity;
import com.sg.drareto.ui.R;

public class MyWebViewActivity extends MyBaseActivity {
	private WebView myWebView;

	@Override
	public int getContentLayoutId() {
		return R.layout.activity_my_web_view;
	}

	@Override
	public void initContentView() {
		// When the intent has no "title" extra this is null and goes to setTitleText unchanged.
		String title = getIntent().getStringExtra("title");
		setTitleText(title);

		myWebView = (WebView) findViewById(R.id.my_web_view);
		WebSettings webSettings = myWebView.getSettings();
		// Wide viewport with overview mode lays the page out at its declared width and then zooms
		// out to fit the screen.
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(true);

		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setDatabaseEnabled(true);

		myWebView.setWebChromeClient(new WebChromeClient());
		myWebView.loadUrl("http://www.agreement-host.example/app-web/agreement.html");

		// The content view is shown as soon as loading starts, not when the page finishes.
		showContentView();
	}

	@Override
	public void initContentData() {

	}

}
