/*
 * Receives the outcome of a SpaceUsageChecker request.
 */
package com.obrilia.backend;

import com.parse.ParseException;

public interface SpaceUsageListener {

	public void onSuccess();

	public void onError(ParseException aException);

}
