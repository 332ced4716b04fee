// Stands in for Google Play services' Plus account API: the account the sign-in stand-in
// (GoogleApiClient) connected with, and forgetting it.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public class Account {

	public String getAccountName(GoogleApiClient client) {
		return client.getAccountName();
	}

	public void clearDefaultAccount(GoogleApiClient client) {
		GoogleApiClient.setAccountCleared(true);
	}

}
