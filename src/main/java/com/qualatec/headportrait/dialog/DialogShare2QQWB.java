/*
 * Shows a non-cancelable dialog that previews a local image, shows a name, and takes a message
 * before the image is posted through QQWBShareUtil with the given Tencent instance. The static
 * field holds the latest dialog, so a new Show or a call to dismiss closes the previous one. On
 * OK, it opens the RollProgressDialog loading box, starts the share, and then closes itself.
 * Cancel only closes the dialog.
 */
package com.qualatec.headportrait.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualatec.headportrait.R;
import com.qualatec.headportrait.util.QQWBShareUtil;
import com.tencent.tauth.Tencent;

import java.io.File;

public class DialogShare2QQWB {
	private static Dialog dialog;

	public static void Show(final Activity context, final Tencent tencent,
			final String file, String name) {
		// Closes any share dialog still open from an earlier call.
		DialogShare2QQWB.dismiss();
		View v = View.inflate(context, R.layout.head_dialog_share_qqwb, null);
		Button bt_cancel = (Button) v.findViewById(R.id.bt_cancel);
		Button bt_ok = (Button) v.findViewById(R.id.bt_ok);
		ImageView iv = (ImageView) v.findViewById(R.id.iv_pic);

		// file is a filesystem path; the preview loads it through a file Uri, and the same path is
		// later handed to the share call.
		iv.setImageURI(Uri.fromFile(new File(file)));

		TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
		tv_name.setText(name);

		final EditText et_msg = (EditText) v.findViewById(R.id.et_msg);

		final Dialog dialog = new Dialog(context, R.style.NobackDialog);
		DialogShare2QQWB.dialog = dialog;
		dialog.setContentView(v, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		dialog.getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
						WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

		// Attributes go back unchanged; only the blur-behind flag set above alters the window.
		dialog.getWindow().setAttributes(lp);
		dialog.setCancelable(false);

		bt_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		bt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = et_msg.getText().toString();
				// An empty message falls back to a fixed default text, so the post always carries
				// content.
				if (content.length() == 0) {
					content = "漫眼拍拍，头像秀秀";
				}
				// The loading box opens before the share call starts, and this dialog is dismissed
				// only after share2QQWB returns.
				RollProgressDialog.showNetDialog(context, "正在发布到腾讯微博");
				QQWBShareUtil.share2QQWB(context, tencent, file, content);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public static void dismiss() {
		if (dialog != null)
			dialog.dismiss();
	}

}
