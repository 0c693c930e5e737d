/*
 * Binds Goods entries to purchase rows that show name, user type, model, price and add time, with
 * a thumbnail loaded through the shared MainActivity.imageLoader. Rows are inflated once and
 * reused, with their child views cached in a ListItemView tag. The rows have no click handling, so
 * any selection must be handled by the list view that owns this adapter.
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
import com.example.lion.entity.Goods;
import com.example.lion.http.HttpTool;

import java.util.List;

/**
 * 我的购买列表适配器
 * 
 */
public class MyBuyAdapter extends BaseAdapter {
	private Context context;// 运行上下文
	/**
	 * Held by reference, so changes the caller makes to the list appear on the next redraw.
	 */
	private List<Goods> listItems;// 数据集合
	private LayoutInflater listContainer;// 视图容器

	/**
	 * Holds one row's child views and is stored as the row's tag, so a recycled row skips
	 * findViewById.
	 */
	public final class ListItemView {

		public ImageView image;
		public TextView name;
		public TextView model;
		public TextView userType;
		public TextView price;
		public TextView unit;
		public TextView addTime;
	}

	public MyBuyAdapter(Context context, List<Goods> data) {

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
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = listContainer.inflate(R.layout.item_my_buy, null);
			listItemView.image = (ImageView) convertView.findViewById(R.id.image);
			listItemView.name = (TextView) convertView.findViewById(R.id.name);
			listItemView.model = (TextView) convertView.findViewById(R.id.model);
			listItemView.userType = (TextView) convertView.findViewById(R.id.userType);
			listItemView.price = (TextView) convertView.findViewById(R.id.price);
			listItemView.unit = (TextView) convertView.findViewById(R.id.unit);
			listItemView.addTime = (TextView) convertView.findViewById(R.id.addTime);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		listItemView.name.setText(listItems.get(position).getName());
		listItemView.userType.setText(listItems.get(position).getUserTypeStr());
		listItemView.model.setText(listItems.get(position).getModel());
		// A positive price shows its number with the unit 元. Zero or a negative price shows 面议
		// with an empty unit. Both branches set both views, so a recycled row is always
		// overwritten.
		if (listItems.get(position).getPrice() > 0) {
			listItemView.unit.setText("元");
			listItemView.price.setText(listItems.get(position).getPrice() + "");
		} else {
			listItemView.unit.setText("");
			listItemView.price.setText("面议");
		}
		listItemView.addTime.setText(listItems.get(position).getAddTime());
		// The image URL is HttpTool.ImagePath with the entry's image path appended.
		// MainActivity.imageLoader and options are static and must already be set up before any
		// row is bound.
		MainActivity.imageLoader.displayImage(HttpTool.ImagePath + listItems.get(position).getImage(),
				listItemView.image, MainActivity.options);
		return convertView;
	}

}
