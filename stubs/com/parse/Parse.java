// Stands in for the Parse SDK's entry point. The backend it would connect to is kept in this process
// (see ParseObject), so there is nothing to set up: the keys are not used.
package com.parse;

import android.content.Context;

public class Parse {

	public static void initialize(Context context, String applicationId, String clientKey) {
	}

}
