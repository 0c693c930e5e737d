/*
 * Binds Machine entries to rows that show the model, the machine code and an image loaded from
 * HttpTool.ImagePath plus the machine's image path. Image loading goes through the shared
 * MainActivity.imageLoader. Rows are inflated once and reused, with their child views cached in a
 * ListItemView tag, and the rows have no click handling of their own.
 */
package com.example.lion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.lion.MainActivity;
import com.example.lion.R;
import com.example.lion.entity.Machine;
import com.example.lion.http.HttpTool;

import java.util.List;

/**
 * 我的设备适配器
 * 
 */
public class MyMachineAdapter extends BaseAdapter {
	private Context context;// 运行上下文
	/**
	 * Held by reference, so changes the caller makes to the list appear on the next redraw.
	 */
	private List<Machine> listItems;// 数据集合
	private LayoutInflater listContainer;// 视图容器

	/**
	 * Holds one row's child views and is kept as the row's tag, so recycled rows are bound without
	 * searching the view tree.
	 */
	public final class ListItemView {

		public ImageView images;
		public TextView machineCode;
		public TextView model;

	}

	public MyMachineAdapter(Context context, List<Machine> data) {

		this.context = context;
		listContainer = LayoutInflater.from(context);
		listItems = data;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Always returns null, and getItemId always returns 0, so callers must read entries from
		// their own list.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = listContainer.inflate(R.layout.item_my_machine, null);
			listItemView.images = (ImageView) convertView.findViewById(R.id.images);
			listItemView.machineCode = (TextView) convertView.findViewById(R.id.machineCode);
			listItemView.model = (TextView) convertView.findViewById(R.id.model);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		listItemView.model.setText(listItems.get(position).getModel());
		listItemView.machineCode.setText(listItems.get(position).getMachineCode());
		// MainActivity.imageLoader and options are static and must be initialised before this list
		// is shown.
		MainActivity.imageLoader.displayImage(HttpTool.ImagePath + listItems.get(position).getMachineImgs(),
				listItemView.images, MainActivity.options);
		return convertView;
	}

}
