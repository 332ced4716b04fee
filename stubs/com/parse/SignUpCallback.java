// Stands in for the Parse SDK's SignUpCallback: told on the main thread how the operation ended (null: success).
package com.parse;

public abstract class SignUpCallback {

	public abstract void done(ParseException e);

}
