/*
 * Displays the privacy page bundled in the app's assets inside a WebView, under an action bar
 * titled from title_privacy whose up arrow just finishes the activity.
 */
package com.obrilia.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import com.flurry.android.FlurryAgent;
import com.obrilia.R;

public class PrivacyActivity extends GoogleBaseActivity {
	
	private static final String logTag = PrivacyActivity.class.getSimpleName();
	
	private WebView webView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy);

		// initViews must run first, because loadUrl below uses the webView it assigns.
		initViews();
		setupActionBar();
		bindListeners();
		
		webView.loadUrl("file:///android_asset/privacy.html");
		
		// track
		FlurryAgent.logEvent(logTag);
	}


	@Override
	protected void initViews() {
		webView = (WebView) findViewById(R.id.privacy_webview);
	}

	@Override
	protected void bindListeners() {
	}

	@Override
	protected void setupActionBar() {
		// choose title
		CharSequence title = getString(R.string.title_privacy);
		
		// configure
		getActionBar().setTitle(title);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	boolean retVal = true;
    	
        switch (item.getItemId()) {
	        case android.R.id.home:
	        	// back home
	            this.finish();
	            break;
	            
	        default:
	            // Other items return false so the framework can handle them.
	            retVal = false;
	            break;
	    }
        
        return retVal;
    }

}
