/*
 * Message dialog with a close button and an ok button, whose labels and actions come from
 * setListener. It does not show itself, and the buttons do nothing until setListener runs, so
 * callers set the listener and then call show.
 */
package com.example.lion.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.example.lion.R;

/**
 * 确认对话框：关闭 / 确定
 */
public class OkDialog extends Dialog {

	public interface Listener {
		void okClick();

		void closeClick();
	}

	public OkDialog(Context context, String message) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_ok);
		((TextView) findViewById(R.id.tv_message)).setText(message);
	}

	public void setListener(final Listener listener, String closeText, String okText) {
		Button close = (Button) findViewById(R.id.btn_close);
		Button ok = (Button) findViewById(R.id.btn_ok);
		close.setText(closeText);
		ok.setText(okText);
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both buttons dismiss first and then call back, so the callback runs after the
				// dialog has closed.
				dismiss();
				listener.closeClick();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				listener.okClick();
			}
		});
	}
}
