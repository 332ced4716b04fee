/*
 * Told by UserFetchCallback when the refreshed current user is not enabled.
 */
package com.obrilia.backend;

public interface AccountDisabledListener {

	public void onAccountDisabled();

}
