/*
 * Shows the FAQ page from a fixed web address in a WebView under an action bar titled for the FAQ,
 * and logs each opening to Flurry.
 */
package com.obrilia.activities;

import android.os.Bundle;
import android.webkit.WebView;

import com.flurry.android.FlurryAgent;
import com.obrilia.R;

public class FaqActivity extends GoogleBaseActivity {
	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faq);
		setupActionBar();
		initViews();
		
		// initViews must already have run, because it assigns webView; the page is loaded again
		// each time the activity is created.
		webView.loadUrl("http://www.videoapp.example/mobile_faq.html");
		
		FlurryAgent.logEvent(FaqActivity.class.getSimpleName());
	}

	@Override
	protected void initViews() {
		webView = (WebView) findViewById(R.id.faq_webview);
	}

	@Override
	protected void bindListeners() {
		
	}

	@Override
	protected void setupActionBar() {
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setTitle(getString(R.string.title_faq));
	}
}
