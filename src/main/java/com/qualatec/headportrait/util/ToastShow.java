/*
 * Shows a toast with the given text for the platform's long or short duration; the message comes
 * first and the Context second.
 */
package com.qualatec.headportrait.util;

import android.content.Context;
import android.widget.Toast;

public class ToastShow {

	public static void ShowLongMessage(String msg, Context context) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public static void ShowShortMessage(String msg, Context context) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
