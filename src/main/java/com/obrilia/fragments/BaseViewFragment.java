/*
 * Abstract support-library fragment whose subclasses supply view lookup and listener setup.
 */
package com.obrilia.fragments;

import android.support.v4.app.Fragment;

public abstract class BaseViewFragment extends Fragment  {
	
	protected abstract void findViews();	
	protected abstract void setUpListeners();

}
