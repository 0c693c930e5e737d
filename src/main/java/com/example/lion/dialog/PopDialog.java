/*
 * Dialog with a title, a remarks line, one text input and a single button, not shown on
 * construction. Callers can set the remarks and the input hint, attach the button with
 * setListener, call show, and read the typed text with getInput.
 */
package com.example.lion.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.lion.R;

/**
 * 标题、说明、输入框和一个按钮
 */
public class PopDialog extends Dialog {

	public interface Listener {
		void click();
	}

	private EditText et_input;

	public PopDialog(Context context, String title) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_pop);
		((TextView) findViewById(R.id.tv_title)).setText(title);
		et_input = (EditText) findViewById(R.id.et_input);
	}

	public void setRemarks(String remarks) {
		((TextView) findViewById(R.id.tv_remarks)).setText(remarks);
	}

	public void setInput(String hint) {
		et_input.setHint(hint);
	}

	public void setListener(String buttonText, final Listener listener) {
		Button ok = (Button) findViewById(R.id.btn_ok);
		ok.setText(buttonText);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog is dismissed before the callback, but et_input still holds its text,
				// so getInput works inside click.
				dismiss();
				listener.click();
			}
		});
	}

	public String getInput() {
		return et_input.getText().toString();
	}
}
