// Stands in for the Parse SDK's GetCallback: told on the main thread the object got or fetched, or the error.
package com.parse;

public abstract class GetCallback<T extends ParseObject> {

	public abstract void done(T object, ParseException e);

}
