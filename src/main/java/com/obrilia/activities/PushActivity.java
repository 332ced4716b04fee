/*
 * Finishes itself during onCreate, so starting it shows no screen.
 */
package com.obrilia.activities;

import android.app.Activity;
import android.os.Bundle;

public class PushActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		finish();
	}
}
