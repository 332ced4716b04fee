// Stands in for the Parse SDK's LogInCallback: told on the main thread the logged-in user, or the error.
package com.parse;

public abstract class LogInCallback {

	public abstract void done(ParseUser user, ParseException e);

}
