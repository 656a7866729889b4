/*
 * Shows a non-cancelable download dialog at a fixed size, and onUpdate moves its progress bar and
 * percentage text. The static field holds the open dialog; dismiss clears it, so onUpdate does
 * nothing before Show or after dismiss. Show returns the inflated view to the caller.
 */
package com.qualatec.headportrait.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualatec.headportrait.R;

public class DialogUpdating {
	private static Dialog dialog;

	public static View Show(Context context,
			final View.OnClickListener onClick) {
		// Closes and clears any earlier download dialog before a new one replaces it.
		DialogUpdating.dismiss();
		View v = View.inflate(context, R.layout.head_dialog_download, null);
		Button bt_cancel = (Button) v.findViewById(R.id.bt_cancel);
		dialog = new Dialog(context, R.style.NobackDialog);
		dialog.setContentView(v, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		dialog.getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
						WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		// The window is set to 400 by 400 pixels, unlike the other dialogs, whose content simply
		// fills the parent.
		lp.width = 400;
		lp.height = 400;
		dialog.getWindow().setAttributes(lp);
		dialog.setCancelable(false);

		// Cancel closes the dialog and then calls the caller's listener, so the listener runs with
		// the dialog already gone; here dismiss does not null the static field.
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				if (onClick != null) {
					onClick.onClick(v);
				}
			}
		});
		dialog.show();
		return v;
	}

	public static void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * pos_cur is used directly as the bar position and in the text; for example, 42 sets the
	 * progress to 42 and the label to 正在下载 42%.
	 */
	public static void onUpdate(int pos_cur) {
		if (dialog != null) {
			TextView tv = (TextView) dialog.findViewById(R.id.tv_progress);
			ProgressBar pb = (ProgressBar) dialog.findViewById(R.id.pb_download);
			pb.setProgress(pos_cur);
			tv.setText("正在下载 " + pos_cur + "%");
		}
	}

}
