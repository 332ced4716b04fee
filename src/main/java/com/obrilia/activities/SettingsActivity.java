/*
 * Shows and edits recording and sync preferences. loadPreferences copies stored values into three
 * spinners and a colour swatch, then bindListeners attaches listener objects that are given this
 * activity, and the dirty flag decides whether a saved toast appears in onDestroy. When signed in
 * with sync enabled, a SpaceUsageChecker starts, the cached space figure is shown at once and
 * redrawn from onSuccess; otherwise the online section is hidden.
 */
package com.obrilia.activities;

import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.parse.ParseException;
import com.obrilia.R;
import com.obrilia.application.CoachApplication;
import com.obrilia.application.SignInHelper;
import com.obrilia.backend.SpaceUsageChecker;
import com.obrilia.backend.SpaceUsageListener;
import com.obrilia.utils.PrefsUtils;

public class SettingsActivity extends GoogleBaseActivity implements SpaceUsageListener {
	
	private static final String logTag = SettingsActivity.class.getSimpleName();
	
	private Spinner lengthSpinner;
	private Spinner delaySpinner;
	View analysisColourView;
	private Spinner wifiSpinner;
	
	private ViewGroup onlineContainer;
	private SpaceUsageChecker usageLoader;
	private ProgressBar spaceProgress;
	private TextView spaceLabel;
	
	/**
	 * Package-visible; cleared in loadPreferences and read in onDestroy to decide on the saved
	 * toast.
	 */
	boolean dirty = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		initViews();
		setupActionBar();
		// Preferences load before bindListeners, so the spinners are filled before any listener is
		// attached.
		loadPreferences();
		bindListeners();
		
		if (SignInHelper.isSignedIn() && CoachApplication.isSyncEnabled()) {
			usageLoader = new SpaceUsageChecker(this);
			usageLoader.checkSpaceUsed(this);
			showSpaceUsed();
		} else {
			// Without sign-in and sync, the Wi-Fi and space controls are hidden together.
			onlineContainer.setVisibility(View.GONE);
		}
		
		// track
		FlurryAgent.logEvent(logTag);
	}
	
	private void loadPreferences() {
		SharedPreferences prefs = PrefsUtils.getPrefs(this);
		
		// The colour falls back to default_analysis_background, and the swatch background must be
		// a GradientDrawable for the cast to succeed.
		int storedColour = prefs.getInt("PrefAnalysisBackground", getResources().getColor(R.color.default_analysis_background));
		((GradientDrawable)analysisColourView.getBackground()).setColor(storedColour);
		
		// Stored values are spinner positions, not durations: the defaults are position 1 for
		// length and position 0 for delay and Wi-Fi.
		int lengthItem = prefs.getInt("PrefMaxRecordLength", 1);
		lengthSpinner.setSelection(lengthItem, false);
		int delayItem = prefs.getInt("PrefDelayLength", 0);
		delaySpinner.setSelection(delayItem, false);
		int wifiItem = prefs.getInt("PrefWifi", 0);
		wifiSpinner.setSelection(wifiItem, false);
		
        // Clearing dirty keeps the loaded values from counting as edits.
        dirty = false;
	}

	@Override
	protected void initViews() {
		lengthSpinner = (Spinner) findViewById(R.id.settings_length);
		delaySpinner = (Spinner) findViewById(R.id.settings_delay);
		analysisColourView = findViewById(R.id.settings_analysis_colour);
		wifiSpinner = (Spinner) findViewById(R.id.settings_online_wifi);
		onlineContainer = (ViewGroup) findViewById(R.id.settings_online_container);
		spaceLabel = (TextView) findViewById(R.id.settings_online_space_available_label);
		spaceProgress = (ProgressBar) findViewById(R.id.settings_online_space_available_progress);
	}

	@Override
	protected void bindListeners() {
		lengthSpinner.setOnItemSelectedListener(new MaxRecordLengthListener(this));

		delaySpinner.setOnItemSelectedListener(new DelayLengthListener(this));
		
		analysisColourView.setOnClickListener(new AnalysisBackgroundClickListener(this));
		
		wifiSpinner.setOnItemSelectedListener(new WifiSelectedListener(this));
	}

	@Override
	protected void setupActionBar() {
		// choose title
		CharSequence title = getString(R.string.title_settings);
		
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
	            retVal = false;
	            break;
	    }
        
        return retVal;
    }
	
	@Override
	protected void onDestroy() {
		if (dirty) {
            Toast.makeText(this, R.string.settings_saved, Toast.LENGTH_LONG).show();
		}
		
		super.onDestroy();
	}

	@Override
	public void onSuccess() {
		// The check can finish after the user has left; isFinishing skips updating the views in
		// that case.
		if (!isFinishing()) {
			showSpaceUsed();
		}
	}
	
	private void showSpaceUsed() {
		SharedPreferences prefs = PrefsUtils.getPrefs(this);
		
		// Reads the cached value from preferences; with nothing stored, it shows 0.
		int spaceUsed = prefs.getInt("PrefSpaceUsed", 0);
		int total = 1;
		// percentage of the available space, in MB
		int perc = (int) (0.1F * spaceUsed);
		
		Log.v(logTag, "space used; space = " + spaceUsed);
		
		// The format receives the percentage with a percent sign, the raw value with MB, and
		// total, which is 1 here; the progress bar uses the same percentage.
		spaceLabel.setText(String.format(getString(R.string.settings_online_available),
				String.valueOf(perc).concat("%"), spaceUsed + "MB", String.valueOf(total)));
        spaceProgress.setProgress(perc);
	}
	
	/**
	 * An error leaves the label showing the cached value drawn in onCreate.
	 */
	@Override
	public void onError(ParseException e) {
		// ignore
	}
}
