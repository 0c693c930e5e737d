/*
 * Lets the user take a photo or pick one from the gallery, then saves a scaled PNG into one fixed
 * file and hands the Bitmap to the Listener. The dialog only starts the chosen activity through
 * the host Activity and then dismisses. The host must forward its result to onActivityResult with
 * the request code, or nothing is processed. Both paths end in the same file, which is overwritten
 * each time.
 */
package com.example.lion.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.Window;

import com.example.lion.R;
import com.example.lion.manage.LionManage;
import com.yz.tool.Tool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照或从相册取图，缩到宽 500 后存为 LionManage.ImagePath/fileName（PNG），创建即显示
 */
public class ImageDialog extends Dialog {

	public interface Listener {
		void getImage(Bitmap bitmap);
	}

	/**
	 * Request codes the host passes back when forwarding results. They must not clash with the
	 * host's own codes.
	 */
	private static final int CAMERA = 101;
	private static final int ALBUM = 102;

	private Activity activity;
	private File file;
	private Listener listener;

	public ImageDialog(final Activity activity, String fileName, Listener listener) {
		super(activity);
		this.activity = activity;
		this.listener = listener;
		File dir = new File(LionManage.ImagePath);
		dir.mkdirs();
		file = new File(dir, fileName);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_image);
		findViewById(R.id.btn_camera).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Deleting first lets the exists() check in onActivityResult tell whether the
				// camera really wrote a new photo.
				file.delete();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes straight into file through a FileProvider content URI. The
				// authority must match the provider declared for this package.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file));
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				activity.startActivityForResult(intent, CAMERA);
				dismiss();
			}
		});
		findViewById(R.id.btn_album).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				activity.startActivityForResult(intent, ALBUM);
				dismiss();
			}
		});
		show();
	}

	public void onActivityResult(Intent data, int requestCode) {
		try {
			if (requestCode == ALBUM) {
				// A cancelled pick returns no data, so nothing is processed.
				if (data == null || data.getData() == null) {
					return;
				}
				InputStream in = activity.getContentResolver().openInputStream(data.getData());
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
				in.close();
				out.close();
			} else if (requestCode != CAMERA || !file.exists()) {
				return;
			}
			Bitmap bitmap = Tool.getBitmapByWidth(file.getPath(), 500, 1);
			// A null result stops here, and the listener is not called.
			if (bitmap == null) {
				return;
			}
			// The scaled image replaces the original bytes in the same file, so later reads of
			// that path get the PNG.
			OutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			listener.getImage(bitmap);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
