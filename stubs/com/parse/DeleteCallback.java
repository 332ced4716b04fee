// Stands in for the Parse SDK's DeleteCallback: told on the main thread how the operation ended (null: success).
package com.parse;

public abstract class DeleteCallback {

	public abstract void done(ParseException e);

}
