// Stands in for the Parse SDK's FindCallback: told on the main thread the objects a query found, or the error.
package com.parse;

import java.util.List;

public abstract class FindCallback<T extends ParseObject> {

	public abstract void done(List<T> objects, ParseException e);

}
