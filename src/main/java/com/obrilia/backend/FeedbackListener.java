/*
 * Receives the outcome of a FeedbackSender save: success, or the Parse exception on failure.
 */
package com.obrilia.backend;

import com.parse.ParseException;

public interface FeedbackListener {

	public void onSuccess();

	public void onError(ParseException aException);

}
