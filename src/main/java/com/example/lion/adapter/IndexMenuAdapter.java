/*
 * Binds IndexMenu entries to rows that show a name, an icon and an unread-style count badge, and
 * for entries in close mode, a close button. When isClose() is true, the close button is shown,
 * the row plays the myanim animation, and a tap on the button hands the entry to the Listener.
 * Rows are inflated once and reused, with their child views cached in a ListItemView tag. Because
 * of this reuse, every visibility is reset on each bind, so a recycled row never keeps the state
 * of the entry it showed before.
 */
package com.example.lion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
public class IndexMenuAdapter extends BaseAdapter {
	private Context context;// 运行上下文
	/**
	 * Held by reference, so entries the caller adds, removes or toggles into close mode take
	 * effect on the next redraw.
	 */
	private List<IndexMenu> listItems;// 数据集合
	private LayoutInflater listContainer;// 视图容器

	public final class ListItemView {

		public ImageView ioc;
		public ImageView close;
		public TextView name;
		public TextView count;

	}

	public IndexMenuAdapter(Context context, List<IndexMenu> data) {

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
		// Always returns null, and getItemId always returns 0, so entries are reached only through
		// the list or the close callback.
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
			convertView = listContainer.inflate(R.layout.item_index_menu,
					null);
			listItemView.ioc = (ImageView) convertView.findViewById(R.id.ioc);
			listItemView.close = (ImageView) convertView
					.findViewById(R.id.close);
			listItemView.name = (TextView) convertView.findViewById(R.id.name);
			listItemView.count = (TextView) convertView
					.findViewById(R.id.count);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		listItemView.name.setText(listItems.get(position).getName());
		listItemView.ioc.setImageResource(listItems.get(position).getIoc());
		// The badge shows only for a non-null count other than "0", and any value above 99 is
		// capped, so "150" displays "99+" while "42" displays "42". The count must be an integer
		// string, since Integer.parseInt throws NumberFormatException otherwise.
		if(listItems.get(position).getCount()!=null&&!listItems.get(position).getCount().equals("0")) {
			if(Integer.parseInt(listItems.get(position).getCount())>99) {
				listItemView.count.setText("99+");
			}else {
				listItemView.count.setText(listItems.get(position).getCount());
			}
			listItemView.count.setVisibility(TextView.VISIBLE);
		}else {
			// Clearing and hiding the badge keeps a recycled row from showing the previous entry's
			// count.
			listItemView.count.setText("");
			listItemView.count.setVisibility(TextView.GONE);
		}
		// Hidden first, so a row recycled from a closable entry does not keep its button.
		listItemView.close.setVisibility(View.GONE);
		if (listItems.get(position).isClose()) {
			listItemView.close.setVisibility(View.VISIBLE);
			listItemView.close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// listener is used here without a check, so setListener must be called before
					// any closable row's button can be tapped.
					listener.close(listItems.get(position));
				}
			});
			// 加载动画
			Animation anim = AnimationUtils.loadAnimation(context,
					R.anim.myanim);
			// Starts on every bind of a closable row, so the animation restarts each time the list
			// redraws while close mode is on.
			convertView.startAnimation(anim);
		}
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
		public void close(IndexMenu menu);
	}

}
