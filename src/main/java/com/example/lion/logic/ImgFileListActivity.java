/*
 * First step of picking images. onCreate walks external storage, collects each folder that
 * directly holds images, and lists the folder with its first image and its image count. A tap
 * opens ImgsActivity for that folder. The camera button instead saves a photo under
 * LionManage.ImagePath, with the static path as the file name, so path must be set before it is
 * used. A camera result is passed to ImgsActivity.listener from here.
 */
package com.example.lion.logic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.lion.BaseActivity;
import com.example.lion.MainActivity;
import com.example.lion.R;
import com.example.lion.manage.LionManage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选图第一步：拍照（存为 LionManage.ImagePath/path），或列出外部存储里含图片的文件夹进入 ImgsActivity。
 * 结果经 ImgsActivity.listener 交回，然后关闭
 */
public class ImgFileListActivity extends BaseActivity {

	/** 拍照保存的文件名 */
	public static String path;
	/**
	 * Request codes. A result from either one is handled only when it is RESULT_OK.
	 */
	private static final int CAMERA = 1, IMGS = 2;
	private ImageView back;
	private TextView camera;
	private ListView listView;
	/**
	 * dirs, firsts and counts are parallel lists: index i gives one folder, the path of its first
	 * image, and how many images it holds.
	 */
	private List<File> dirs = new ArrayList<File>();
	private List<String> firsts = new ArrayList<String>();
	private List<Integer> counts = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_img_file_list);

		back = (ImageView) findViewById(R.id.back);
		camera = (TextView) findViewById(R.id.camera);
		listView = (ListView) findViewById(R.id.lv_file);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				File dir = new File(LionManage.ImagePath);
				dir.mkdirs();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes straight into the target file, so the result carries no data
				// and onActivityResult rebuilds the file path from path.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(ImgFileListActivity.this, getPackageName() + ".fileprovider", new File(dir, path)));
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				startActivityForResult(intent, CAMERA);
			}
		});
		// The whole scan runs on the main thread before the list is shown.
		scan(Environment.getExternalStorageDirectory(), 0);
		listView.setAdapter(new FileAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ImgFileListActivity.this, ImgsActivity.class);
				// ImgsActivity receives the folder's absolute path as the "path" extra.
				intent.putExtra("path", dirs.get(position).getAbsolutePath());
				startActivityForResult(intent, IMGS);
			}
		});
	}

	/** 收集含图片的文件夹，最多下探 4 层，跳过隐藏文件夹 */
	private void scan(File dir, int depth) {
		// listFiles returns null for folders it cannot read, and those are skipped.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		int count = 0;
		String first = null;
		for (File f : files) {
			if (f.isDirectory()) {
				// The root is depth 0, so root/a/b/c/d is scanned at depth 4 but none of its
				// subfolders are.
				if (depth < 4 && !f.getName().startsWith(".")) {
					scan(f, depth + 1);
				}
			} else if (isImage(f.getName())) {
				// Post-increment: first is taken only from the first image, and count ends as the
				// total.
				if (count++ == 0) {
					first = f.getAbsolutePath();
				}
			}
		}
		// A folder is added after its subfolders, so deeper folders come before their parents in
		// the list.
		if (count > 0) {
			dirs.add(dir);
			firsts.add(first);
			counts.add(count);
		}
	}

	static boolean isImage(String name) {
		String s = name.toLowerCase();
		// Matches by extension only, ignoring case, so "IMG.JPG" counts.
		return s.endsWith(".jpg") || s.endsWith(".jpeg") || s.endsWith(".png");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == CAMERA) {
			ArrayList<String> list = new ArrayList<String>();
			list.add(new File(LionManage.ImagePath, path).getAbsolutePath());
			// The photo goes through the same listener ImgsActivity uses, as a list with one path.
			ImgsActivity.listener.getFiles(list);
		}
		// 拍照完成或 ImgsActivity 已选定，关闭本页
		finish();
	}

	private class FileAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dirs.size();
		}

		@Override
		public Object getItem(int position) {
			return dirs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_img_file, null);
			}
			((TextView) convertView.findViewById(R.id.name)).setText(dirs.get(position).getName());
			((TextView) convertView.findViewById(R.id.count)).setText(counts.get(position) + "张");
			// Rows are reused through convertView, so every field is set again on each call.
			MainActivity.imageLoader.displayImage("file://" + firsts.get(position),
					(ImageView) convertView.findViewById(R.id.image), MainActivity.options);
			return convertView;
		}
	}
}
