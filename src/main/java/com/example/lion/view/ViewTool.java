/*
 * Builds, without showing, a title-less dialog from dialog_loading with msg in its text view; the
 * back key cannot dismiss it, so the caller must.
 */
package com.example.lion.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.example.lion.R;

/**
 * 加载中对话框
 */
public class ViewTool {

	public static Dialog createLoadingDialog(Context context, String msg) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_loading);
		((TextView) dialog.findViewById(R.id.tv_msg)).setText(msg);
		dialog.setCancelable(false);
		return dialog;
	}
}
