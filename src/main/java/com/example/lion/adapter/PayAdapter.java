/*
 * List adapter for payment options that shows an icon, name, remarks and a round check mark chosen
 * by each option's checked flag. Rows are reused through a view holder kept in the view tag.
 */
package com.example.lion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import com.example.lion.R;
import com.example.lion.entity.PayType;

import java.util.List;

/**
 * 支付方式适配器
 */
public class PayAdapter extends BaseAdapter {
	private Context context;// 运行上下文
	private List<PayType> listItems;// 数据集合
	private LayoutInflater listContainer;// 视图容器

	/**
	 * View holder caching the icon, text and check views of one row.
	 */
	public final class ListItemView {
		public ImageView ioc;
		public TextView name;
		public TextView remarks;
		public ImageView isCheck;
	}

	public PayAdapter(Context context, List<PayType> data) {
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
			convertView = listContainer.inflate(R.layout.item_pay, null);
			listItemView.ioc = (ImageView) convertView.findViewById(R.id.ioc);
			listItemView.name = (TextView) convertView.findViewById(R.id.name);
			listItemView.remarks = (TextView) convertView.findViewById(R.id.remarks);
			listItemView.isCheck = (ImageView) convertView.findViewById(R.id.isCheck);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		PayType payType = listItems.get(position);
		// getIoc supplies a drawable resource id, since setImageResource takes one.
		listItemView.ioc.setImageResource(payType.getIoc());
		listItemView.name.setText(payType.getName());
		listItemView.remarks.setText(payType.getRemarks());
		// Both branches set the image, so a reused row never keeps another option's check state.
		if (payType.isCleck()) {
			listItemView.isCheck.setImageResource(R.drawable.check_true_yuan);
		} else {
			listItemView.isCheck.setImageResource(R.drawable.check_false_yuan);
		}
		return convertView;
	}

}
