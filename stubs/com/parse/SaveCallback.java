// Stands in for the Parse SDK's SaveCallback: told on the main thread how the operation ended (null: success).
package com.parse;

public abstract class SaveCallback {

	public abstract void done(ParseException e);

}
