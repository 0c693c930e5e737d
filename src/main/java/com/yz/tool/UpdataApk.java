/*
 * Downloads apkUrl on a background thread into the app cache as lion-user.apk behind a progress
 * dialog the back key cannot close, then opens it with an install intent. Any exception gives
 * null, which becomes a failure toast; the dialog is dismissed either way. The content URI comes
 * from a FileProvider whose authority is the package name plus ".fileprovider", and read
 * permission is granted so the installer can open it.
 */
package com.yz.tool;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * 下载新版本安装包并交给系统安装
 */
public class UpdataApk {

	public void VersionUpdate(final Context context, final String apkUrl) {
		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("正在下载");
		dialog.setCancelable(false);
		dialog.show();
		new AsyncTask<Void, Void, File>() {
			@Override
			protected File doInBackground(Void... params) {
				try {
					File file = new File(context.getCacheDir(), "lion-user.apk");
					InputStream in = new URL(apkUrl).openStream();
					FileOutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					int n;
					// read returns -1 at end of stream, which ends the copy.
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
					in.close();
					out.close();
					return file;
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(File file) {
				dialog.dismiss();
				if (file == null) {
					Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file),
						"application/vnd.android.package-archive");
				// NEW_TASK lets a non-Activity context start the installer.
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}.execute();
	}
}
