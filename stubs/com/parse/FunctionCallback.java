// Stands in for the Parse SDK's FunctionCallback: told on the main thread a cloud function's result, or the error.
package com.parse;

public abstract class FunctionCallback<T> {

	public abstract void done(T result, ParseException e);

}
