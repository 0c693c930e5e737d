/*
 * List adapter for maintainers that shows the avatar, name, type, phone and credibility for each
 * row. Rows are reused through a view holder stored in the tag, and every field is set on each
 * call, so recycled rows carry nothing from the item they showed before.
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
import com.example.lion.entity.Maintainer;
import com.example.lion.http.HttpTool;

import java.util.List;

/**
 * 维修师傅列表适配器
 */
public class MaintainerAdapter extends BaseAdapter {
	private Context context;// 运行上下文
	/**
	 * Protected so NearbyrAdapter can read the same rows when filling its extra field.
	 */
	protected List<Maintainer> listItems;// 数据集合
	private LayoutInflater listContainer;// 视图容器

	/**
	 * View holder caching the five child views of one inflated row.
	 */
	public final class ListItemView {
		public ImageView image;
		public TextView name;
		public TextView type;
		public TextView tel;
		public TextView credibility;
	}

	public MaintainerAdapter(Context context, List<Maintainer> data) {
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
			convertView = listContainer.inflate(R.layout.item_maintainer, null);
			listItemView.image = (ImageView) convertView.findViewById(R.id.image);
			listItemView.name = (TextView) convertView.findViewById(R.id.name);
			listItemView.type = (TextView) convertView.findViewById(R.id.type);
			listItemView.tel = (TextView) convertView.findViewById(R.id.tel);
			listItemView.credibility = (TextView) convertView.findViewById(R.id.credibility);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		Maintainer maintainer = listItems.get(position);
		listItemView.name.setText(maintainer.getNickName());
		listItemView.type.setText(maintainer.getType());
		listItemView.tel.setText(maintainer.getPossTelphone());
		// Credibility is shown between a label and a percent sign, so a value of 95 ends in 95%.
		listItemView.credibility.setText("信誉度：" + maintainer.getCredibility() + "%");
		// The avatar is loaded by appending the logo name to the image base path.
		MainActivity.imageLoader.displayImage(HttpTool.ImagePath + maintainer.getLogoImg(),
				listItemView.image, MainActivity.options_user);
		return convertView;
	}

}
