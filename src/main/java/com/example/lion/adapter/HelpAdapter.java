/*
 * List adapter that shows the title of each help or fault document. It reuses rows through a view
 * holder stored in the view tag, so the title view is found only when a row is first inflated.
 */
package com.example.lion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import com.example.lion.R;
import com.example.lion.entity.HttpWord;

import java.util.List;

/**
 * 帮助/故障列表适配器
 */
public class HelpAdapter extends BaseAdapter {
	private Context context;// 运行上下文
	private List<HttpWord> listItems;// 数据集合
	private LayoutInflater listContainer;// 视图容器

	/**
	 * View holder for the single title view of a row.
	 */
	public final class ListItemView {
		public TextView title;
	}

	public HelpAdapter(Context context, List<HttpWord> data) {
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
			convertView = listContainer.inflate(R.layout.item_help, null);
			listItemView.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// The title is set on every call, so recycled rows are rebound to the item at this
		// position.
		HttpWord httpWord = listItems.get(position);
		listItemView.title.setText(httpWord.getTitle());
		return convertView;
	}

}
