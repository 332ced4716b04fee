/*
 * Callbacks for a Google sign-in flow: three lookup outcomes plus an error, then signup and signin
 * results. Each error callback receives the ParseException.
 */
package com.obrilia.backend;

import com.parse.ParseException;

public interface SignInView {

	public void onGoogleConnectUserFound();

	public void onGoogleConnectUserFoundNotGoogle();

	public void onGoogleConnectUserNotFound();

	public void onGoogleConnectError(ParseException e);

	public void onGoogleSignupSuccess();

	public void onGoogleSignupError(ParseException e);

	public void onGoogleSigninSuccess();

	public void onGoogleUserDisabled();

	public void onGoogleSigninError(ParseException e);

}
