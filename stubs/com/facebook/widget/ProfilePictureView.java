// Stands in for the Facebook SDK's ProfilePictureView: keeps the profile id it is given. No
// Facebook service is behind it, so it loads no picture and shows nothing.
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ProfilePictureView extends FrameLayout {

	String profileId;

	public ProfilePictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProfileId(String profileId) {
		this.profileId = profileId;
	}

}
