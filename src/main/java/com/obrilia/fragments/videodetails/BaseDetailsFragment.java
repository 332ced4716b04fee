/*
 * Base for the video details tab fragments, giving them empty view hooks and access to the parent
 * VideoDetailsFragment.
 */
package com.obrilia.fragments.videodetails;

import com.obrilia.R;
import com.obrilia.fragments.BaseViewFragment;

public class BaseDetailsFragment extends BaseViewFragment {
	
	/**
	 * Looks the parent up by layout id in the activity's fragment manager, so it yields null when
	 * no such fragment exists.
	 */
	protected VideoDetailsFragment getDetailsFragment() {
		return (VideoDetailsFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.video_details_fragment);
	}
	
	@Override
	protected void findViews() {
	}
	
	@Override
	protected void setUpListeners() {
	}

}
