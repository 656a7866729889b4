/*
 * Shows a loading AlertDialog with a custom view and message. It tracks the latest dialog in one
 * static field and one dialog per Context in a map. Every showNetDialog overload leads to the
 * three-argument form, which first dismisses the current global dialog and the one for that
 * context, so each call replaces the last. A dismiss listener drops both references when a dialog
 * closes. The show itself is posted with runOnUiThread.
 */
package com.qualatec.headportrait.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qualatec.headportrait.R;

import java.util.HashMap;
import java.util.Map;

public class RollProgressDialog {
	public static final String TAG = RollProgressDialog.class.getSimpleName();

	/**
	 * Keyed by Context so that dismissNetDialog can close the dialog opened for a given activity;
	 * entries are removed when their dialog is dismissed.
	 */
	static Map<Context, AlertDialog> mDialogMap = new HashMap<Context, AlertDialog>();

	/**
	 * The most recently shown dialog from any context; dismissNetDialog closes it whatever context
	 * is passed.
	 */
	static AlertDialog mDialog;

	static Handler handler;

	private static final int SHOW = 0, DISMISS = -1;

	public static AlertDialog showNetDialog(Activity context,
			boolean cancelable) {
		// Falls back to a default working message when none is given.
		return showNetDialog(context, cancelable, "努力工作中");
	}

	public static AlertDialog showNetDialog(final Activity context,
			final boolean cancelable, final String message) {

		dismissNetDialog(context);
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);

		final View v = LayoutInflater.from(context).inflate(
				R.layout.box_dialog_loading, null);
		TextView tv_message = (TextView) v.findViewById(R.id.tv_message);
		tv_message.setText(message);
		// An empty or null message hides the text view; the same message is also set as the dialog
		// title and message.
		if (TextUtils.isEmpty(message)) {
			tv_message.setVisibility(View.GONE);
		}

		final AlertDialog dialog = builder.create();
		dialog.setTitle(message);
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		// However it closes (back, dismiss), the references to it and its activity go.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				// Compares identity, so a newer dialog already stored under the same context or in
				// mDialog is left in place.
				if (mDialogMap.get(context) == dialog) {
					mDialogMap.remove(context);
				}
				if (mDialog == dialog) {
					mDialog = null;
				}
			}
		});
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog.show();
				// AlertDialog builds its standard content when it is shown, so the loading view
				// must be swapped in after show or it would be replaced.
				dialog.getWindow().setContentView(v);
			}
		});

		mDialog = dialog;

		mDialogMap.put(context, dialog);
		return dialog;
	}

	public static AlertDialog showNetDialog(Activity context) {
		return showNetDialog(context, true);
	}

	public static AlertDialog showNetDialog(Activity context, String msg) {
		return showNetDialog(context, true, msg);
	}

	/**
	 * Closes the global dialog even if it belongs to another context, then the one mapped to this
	 * context; each dismiss fires the listener that clears the references.
	 */
	public static void dismissNetDialog(Context context) {
		if (mDialog != null) {
			mDialog.dismiss();
		}
		if (mDialogMap.containsKey(context)) {
			mDialogMap.remove(context).dismiss();
		}
	}

	/**
	 * Creates the shared main-looper handler once. SHOW only logs; DISMISS closes the Dialog
	 * passed as msg.obj and swallows any error from the cast or the dismiss.
	 */
	private static void initHandler(Context context) {
		if (handler == null) {
			handler = new Handler(context.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {

					switch (msg.what) {
					case SHOW:
						Log.d(TAG, "显示对话框");
						break;
					case DISMISS:
						try {
							Dialog dialog = (Dialog) msg.obj;
							dialog.dismiss();
						} catch (Exception e) {
						}
						break;
					default:
						break;
					}
				}
			};
		}
	}
}
