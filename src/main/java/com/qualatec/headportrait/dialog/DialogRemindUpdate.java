/*
 * Shows a non-cancelable, full-size prompt with a message and two buttons. The static field keeps
 * the latest dialog, so a new Show or a call to dismiss closes it first. When must is "true", the
 * cancel button is labelled as exit and finishes the activity. The OK button closes the dialog and
 * then passes the click on to the caller's listener, if there is one.
 */
package com.qualatec.headportrait.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.qualatec.headportrait.R;

public class DialogRemindUpdate {
	private static Dialog dialog;

	public static void Show(final Activity context,
			final View.OnClickListener onClick, String msg, final String must) {
		// Closes the dialog from an earlier call so that only one stays on screen.
		DialogRemindUpdate.dismiss();
		View v = View.inflate(context, R.layout.head_dialog_remind_update, null);
		Button bt_cancel = (Button) v.findViewById(R.id.bt_cancel);
		Button bt_ok = (Button) v.findViewById(R.id.bt_ok);
		TextView tv = (TextView) v.findViewById(R.id.tv_content);
		tv.setText(msg);
		// must must not be null; any value other than "true" keeps the cancel label from the
		// layout and leaves the activity running.
		if (must.equals("true")) {
			bt_cancel.setText("退出");
		}
		final Dialog dialog = new Dialog(context, R.style.NobackDialog);
		DialogRemindUpdate.dialog = dialog;
		dialog.setContentView(v, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		// The window attributes are read and written back unchanged; the only change is the
		// blur-behind flag.
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		dialog.getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
						WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

		dialog.getWindow().setAttributes(lp);
		// The back key cannot close it, so the two buttons are the only way out.
		dialog.setCancelable(false);

		bt_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// On a forced update this ends the activity that owns the dialog, and then the
				// dialog itself is dismissed.
				if (must.equals("true")) {
					context.finish();
				}
				dialog.dismiss();
			}
		});
		bt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses before forwarding, so the listener runs with the prompt already gone.
				dialog.dismiss();
				if (onClick != null) {
					onClick.onClick(v);
				}
			}
		});
		dialog.show();
	}

	public static void dismiss() {
		if (dialog != null)
			dialog.dismiss();
	}

}
