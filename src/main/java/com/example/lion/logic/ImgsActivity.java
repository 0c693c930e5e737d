/*
 * Lists the image files directly inside the folder named by the "path" extra, lets the user toggle
 * them in a grid, and passes the chosen absolute paths to the static listener when OK is pressed.
 * The caller must set listener before this screen is used, because the selection cap (getCount)
 * and the result (getFiles) both go through it on every tap. files is filled once in onCreate and
 * backs the adapter. selected holds the chosen paths and decides each cell's background, so every
 * toggle calls notifyDataSetChanged to repaint the grid.
 */
package com.example.lion.logic;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.lion.BaseActivity;
import com.example.lion.MainActivity;
import com.example.lion.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选图第二步：文件夹（intent 的 "path"）里的图片，点选至多 listener.getCount() 张，
 * 确定后把绝对路径交给 listener 并关闭
 */
public class ImgsActivity extends BaseActivity {

	/**
	 * Static, so it is shared by all instances and read at click time; it must point at the
	 * current caller whenever a cell or OK is tapped.
	 */
	public static Listener listener;

	public interface Listener {
		void getFiles(ArrayList<String> paths);

		int getCount();
	}

	private ImageView back;
	private TextView title;
	private TextView ok;
	private GridView gridView;
	private List<String> files = new ArrayList<String>();
	/**
	 * An ArrayList because it goes straight to getFiles; it is in tap order and holds no
	 * duplicates, since a second tap removes the path.
	 */
	private ArrayList<String> selected = new ArrayList<String>();
	private ImgAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_imgs);

		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		ok = (TextView) findViewById(R.id.ok);
		gridView = (GridView) findViewById(R.id.grid_view);

		File dir = new File(getIntent().getStringExtra("path"));
		title.setText(dir.getName());
		// listFiles returns null when the path is not a readable directory, and the grid is then
		// empty; subfolders are skipped and the order is whatever the file system returns.
		File[] list = dir.listFiles();
		if (list != null) {
			for (File f : list) {
				if (f.isFile() && ImgFileListActivity.isImage(f.getName())) {
					files.add(f.getAbsolutePath());
				}
			}
		}
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.getFiles(selected);
				setResult(RESULT_OK);
				finish();
			}
		});
		adapter = new ImgAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = files.get(position);
				// A chosen image can always be deselected, even at the cap; a new one is refused
				// once selected.size() reaches getCount(), e.g. with a cap of 3 the fourth new tap
				// only shows the toast.
				if (selected.contains(path)) {
					selected.remove(path);
				} else if (selected.size() >= listener.getCount()) {
					showToast("最多选择" + listener.getCount() + "张");
				} else {
					selected.add(path);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	private class ImgAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public Object getItem(int position) {
			return files.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Cells are recycled, so the background and image are set again for every position to
			// clear the previous item's highlight.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_imgs, null);
			}
			String path = files.get(position);
			// 选中的图片加绿框
			convertView.setBackgroundColor(selected.contains(path) ? 0xFFB1DD4A : 0x00000000);
			MainActivity.imageLoader.displayImage("file://" + path, (ImageView) convertView.findViewById(R.id.image),
					MainActivity.options);
			return convertView;
		}
	}
}
