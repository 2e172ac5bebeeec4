/*
 * Reads the "title" and "url" extras from the starting intent, shows the title, and loads the URL
 * in a WebView whose load progress shows or hides a bar in the title area.
 */
package com.torrotor.hr.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torrotor.hr.R;
import com.torrotor.hr.application.BaseActivity;

/**
 * 网页 (关于, 用户协议): shows extra "url" in a WebView under the title from extra "title".
 */
public class WebActivity extends BaseActivity {
	private TextView about_title;
	private WebView web_view;
	private ProgressBar title_progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
		about_title = (TextView) findViewById(R.id.about_title);
		web_view = (WebView) findViewById(R.id.web_view);
		title_progress = (ProgressBar) findViewById(R.id.title_progress);
		about_title.setText(getIntent().getStringExtra("title"));
		// 页面内的链接仍在本页打开
		web_view.setWebViewClient(new WebViewClient());
		web_view.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar stays visible while progress is below 100 and is hidden at 100, so it
				// disappears once the page has finished loading.
				title_progress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}
		});
		web_view.loadUrl(getIntent().getStringExtra("url"));
	}
}
