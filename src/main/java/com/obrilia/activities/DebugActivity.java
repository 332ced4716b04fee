/*
 * Shows a debug screen with only a titled action bar whose Up button closes the activity; each
 * opening is logged to Flurry under the class's simple name.
 */
package com.obrilia.activities;

import android.os.Bundle;
import android.view.MenuItem;

import com.flurry.android.FlurryAgent;
import com.obrilia.R;

public class DebugActivity extends GoogleBaseActivity {
	private static final String tag = DebugActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_debug);
		initViews();
		setupActionBar();
		bindListeners();
		
		FlurryAgent.logEvent(tag);
	}

	@Override
	protected void initViews() {
	}
	
	@Override
	protected void bindListeners() {
	}

	@Override
	protected void setupActionBar() {
		getActionBar().setTitle(getString(R.string.title_debug));
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled = true;
		switch(item.getItemId()) {
		case android.R.id.home:
			// Up just finishes this activity, returning to whichever screen started it.
			finish();
			break;
		default:
			// Unhandled items return false so other handlers can process them.
			isHandled = false;
			break;
		}
		
		return isHandled;
	}
}
