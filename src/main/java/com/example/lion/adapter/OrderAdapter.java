/*
 * Binds Order entries to rows that show the submit time, status text, total money and the code and
 * image of the order's machine. Image loading goes through the shared MainActivity.imageLoader,
 * using HttpTool.ImagePath as the URL prefix. Rows are inflated once and reused, with their child
 * views cached in a ListItemView tag, and the rows have no click handling.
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
import com.example.lion.entity.Order;
import com.example.lion.http.HttpTool;

import java.util.List;

/**
 * 订单列表适配器
 * 
 */
public class OrderAdapter extends BaseAdapter {
	private Context context;// 运行上下文
	/**
	 * Held by reference, so changes the caller makes to the list appear on the next redraw.
	 */
	private List<Order> listItems;// 数据集合
	private LayoutInflater listContainer;// 视图容器

	/**
	 * Holds one row's child views and is stored as the row's tag, so recycled rows skip
	 * findViewById.
	 */
	public final class ListItemView {

		public ImageView images;
		public TextView submitTime;
		public TextView stauts;
		public TextView money;
		public TextView machineCode;
	}

	public OrderAdapter(Context context, List<Order> data) {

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
			convertView = listContainer.inflate(R.layout.item_order, null);
			listItemView.images = (ImageView) convertView.findViewById(R.id.images);
			listItemView.stauts = (TextView) convertView.findViewById(R.id.stauts);
			listItemView.money = (TextView) convertView.findViewById(R.id.money);
			listItemView.submitTime = (TextView) convertView.findViewById(R.id.submitTime);
			listItemView.machineCode = (TextView) convertView.findViewById(R.id.machineCode);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// Hidden by default and shown only when the total is above zero, so a recycled row never
		// keeps an earlier order's amount.
		listItemView.money.setVisibility(TextView.GONE);
		if (listItems.get(position).getAllMoney() > 0) {
			listItemView.money.setVisibility(View.VISIBLE);
		}
		// getMachine() must be non-null for every order, because both the code here and the image
		// path below are read from it without a check.
		listItemView.machineCode.setText(listItems.get(position).getMachine().getMachineCode());
		listItemView.submitTime.setText(listItems.get(position).getSubmitTime());
		// The text is set even when the view is hidden, and is built by string concatenation, so a
		// total of 25 shows as ￥25.
		listItemView.money.setText("￥" + listItems.get(position).getAllMoney());
		listItemView.stauts.setText(listItems.get(position).getStatus());
		MainActivity.imageLoader.displayImage(
				HttpTool.ImagePath + listItems.get(position).getMachine().getMachineImgs(), listItemView.images,
				MainActivity.options);
		return convertView;
	}

}
