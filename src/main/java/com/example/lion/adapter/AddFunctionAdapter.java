/*
 * Binds a list of IndexMenu entries to list or grid rows, each showing the entry's name, its icon,
 * and a round marker that is checked or unchecked according to isAdd(). Rows are inflated once and
 * then reused, with their child views cached in a ListItemView stored as the row's tag. A tap on
 * the marker passes the entry and its position to the Listener, if one has been set. The adapter
 * never changes isAdd() itself, so the marker only changes after the caller updates the entry and
 * the list redraws.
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
import com.example.lion.menu.IndexMenu;

import java.util.List;

/**
 * 菜单适配器
 * 
 */
public class AddFunctionAdapter extends BaseAdapter {
	private Context context;// 运行上下文
	/**
	 * Held by reference, so getCount and getView always read the caller's current list contents.
	 */
	private List<IndexMenu> listItems;// 数据集合
	private LayoutInflater listContainer;// 视图容器

	/**
	 * Holds one row's child views and is stored as the row's tag, so a recycled row skips
	 * findViewById.
	 */
	public final class ListItemView {

		public ImageView ioc;
		public ImageView isAdd;
		public TextView name;

	}

	public AddFunctionAdapter(Context context, List<IndexMenu> data) {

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
		// Always returns null, and getItemId always returns 0, so a caller that needs an entry
		// must read the list or use the Listener callback.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		// A null convertView means no recycled row is available; otherwise the row's tag already
		// holds the holder built in this branch.
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = listContainer.inflate(R.layout.item_add_function,
					null);
			listItemView.ioc = (ImageView) convertView.findViewById(R.id.ioc);
			listItemView.name = (TextView) convertView.findViewById(R.id.name);
			listItemView.isAdd = (ImageView) convertView.findViewById(R.id.isAdd);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		listItemView.name.setText(listItems.get(position).getName());
		listItemView.ioc.setImageResource(listItems.get(position).getIoc());
		// Both branches set the background, so a recycled row never keeps the marker of the entry
		// it showed before.
		if(listItems.get(position).isAdd()) {
			listItemView.isAdd.setBackgroundResource(R.drawable.check_true_yuan);
		} else {
			listItemView.isAdd.setBackgroundResource(R.drawable.check_false_yuan);
		}
		// A new listener is attached on every bind, replacing the one from the row's earlier
		// position, so a tap reports the position this row was last bound to.
		listItemView.isAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Taps made before setListener is called are ignored.
				if (listener!=null) {
					listener.OKClick(listItems.get(position), position);
				}
			}
		});
		return convertView;
	}

	private Listener listener;


	public Listener getListener() {
		return listener;
	}


	public void setListener(Listener listener) {
		this.listener = listener;
	}


	public static interface Listener {
		public void OKClick(IndexMenu indexMenu,int position);
	}
}
