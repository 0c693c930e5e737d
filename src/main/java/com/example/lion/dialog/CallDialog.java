/*
 * Asks the user to confirm a phone number and shows itself as soon as it is built. Call opens the
 * system dialer through ACTION_DIAL, which needs no call permission, and then dismisses. Cancel
 * only dismisses.
 */
package com.example.lion.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.lion.R;

/**
 * 拨打电话确认，创建即显示
 */
public class CallDialog extends Dialog {

	public CallDialog(final Context context, final String tel) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_call);
		((TextView) findViewById(R.id.tv_tel)).setText(tel);
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.btn_call).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// For example, tel "12345" becomes the URI tel:12345, and the user still presses
				// call in the dialer.
				context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
				dismiss();
			}
		});
		show();
	}
}
