package com.obrilia.utils;

import android.app.AlertDialog;
import android.content.Context;

public class DialogUtils {

	/**
	 * Creates a confirmation message dialog
	 *
	 * @param context the android context, most likely activity
	 * @param message the message to display
	 * @param buttonText the text of the neutral button
	 * @return AlertDialog
	 */
	public static AlertDialog createMessageDialog(Context context, String message, String buttonText) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		// With a null listener, the neutral button just dismisses the dialog.
		builder.setNeutralButton(buttonText, null);
		return builder.create();
	}

}
