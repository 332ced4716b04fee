/*
 * Shows the about screen: on creation it binds its views, picks one of four splash backgrounds at
 * random, attaches the privacy click listener and fills in the app version read from the package
 * manager. The version line is hidden if the package lookup fails. Each opening is logged to
 * Flurry under the class's simple name.
 */
package com.obrilia.activities;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.obrilia.R;

import java.util.Random;

public class AboutActivity extends GoogleBaseActivity {
	private static final String tag = AboutActivity.class.getSimpleName();
	private TextView versionView, privacyView;
	private ImageView backgroundView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// initViews must run before setRandomBackground and bindListeners, because both use the
		// view fields it assigns, which are null until then.
		initViews();
		setRandomBackground();
		bindListeners();

		try {
			// Flag 0 asks for no extra package details; only versionName is read, and it is put
			// into the app_version format string.
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionView.setText(String.format(getString(R.string.app_version), packageInfo.versionName));
		} catch (PackageManager.NameNotFoundException e) {
			// If the app's own package cannot be found, the version line is removed from the
			// layout instead of showing an unfilled string.
			versionView.setVisibility(View.GONE);
		}
		
		FlurryAgent.logEvent(tag);
	}

	/**
	 * Overridden with an empty body, and onCreate here never calls it.
	 */
	@Override
	protected void setupActionBar() {
		
	}

	private void setRandomBackground() {
		// nextInt(4) returns 0 to 3, so i is 1, 2, 3 or 4.
		int i = new Random().nextInt(4) + 1;
		switch (i) {
		case 1:
			backgroundView.setImageResource(R.drawable.background_splash_1);
			break;
		case 2:
			backgroundView.setImageResource(R.drawable.background_splash_2);
			break;
		case 3:
			backgroundView.setImageResource(R.drawable.background_splash_3);
			break;
		case 4:
			backgroundView.setImageResource(R.drawable.background_splash_4);
			break;
		}
	}

	@Override
	protected void initViews() {
		backgroundView = (ImageView) findViewById(R.id.about_background);
		versionView = (TextView) findViewById(R.id.about_version);
		privacyView = (TextView) findViewById(R.id.about_privacy);
	}

	@Override
	protected void bindListeners() {
		privacyView.setOnClickListener(new AboutPrivacyListener(this));
	}
}
