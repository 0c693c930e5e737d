/*
 * Binds Address entries to rows that show the contact name, phone number and address name, plus a
 * round marker that is checked when the entry is the default address. Rows are inflated once and
 * reused, with their child views cached in a ListItemView tag. The adapter handles two taps per
 * row and forwards each to the Listener: a tap on the marker goes to onClick, and a tap on the
 * look icon goes to onLook. The adapter never changes the default flag itself, so the marker only
 * moves after the caller updates the data and the list redraws.
 */
package com.example.lion.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.lion.R;
import com.example.lion.entity.Address;

import java.util.List;

/**
 * 地址列表适配器
 * 
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1) public class AddressListAdapter extends BaseAdapter {
	private Context context;// 运行上下文
	/**
	 * Held by reference, so whatever the caller later does to this list shows up on the next
	 * getCount and getView.
	 */
	private List<Address> listItems;// 数据集合
	private LayoutInflater listContainer;// 视图容器

	/**
	 * Holds one row's five child views and is kept as the row's tag, so a recycled row is bound
	 * without calling findViewById again.
	 */
	public final class ListItemView {

		public TextView user_name;
		public ImageView isCheck;
		public TextView tel;
		public TextView address_name;
		public ImageView look_address;
	}

	public AddressListAdapter(Context context, List<Address> data) {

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
		// Always returns null, and getItemId always returns 0, so callers get entries from their
		// own list or through the Listener.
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
			convertView = listContainer.inflate(R.layout.item_address, null);
			listItemView.isCheck = (ImageView) convertView.findViewById(R.id.isCheck);
			listItemView.user_name = (TextView) convertView.findViewById(R.id.user_name);
			listItemView.tel = (TextView) convertView.findViewById(R.id.tel);
			listItemView.address_name = (TextView) convertView.findViewById(R.id.address_name);
			listItemView.look_address = (ImageView) convertView.findViewById(R.id.look_address);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		listItemView.user_name.setText(listItems.get(position).getContactName());
		listItemView.tel.setText(listItems.get(position).getContactTelphone());
		listItemView.address_name.setText(listItems.get(position).getName());
		// Both branches set the image, so a recycled row is reset to the current entry's default
		// state.
		if (listItems.get(position).isDefault()) {
			listItemView.isCheck.setImageResource(R.drawable.check_true_yuan);
		} else {
			listItemView.isCheck.setImageResource(R.drawable.check_false_yuan);
		}
		// Both click handlers look up the entry in listItems at tap time, not at bind time, so if
		// the list changes in between they receive whatever entry is at this index then.
		final int index = position;
		listItemView.isCheck.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Taps do nothing until setListener has been called.
				if(listener!=null) {
					listener.onClick(listItems.get(index));
				}
			}
		});
		listItemView.look_address.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(listener!=null) {
					listener.onLook(listItems.get(index));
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

	/**
	 * onClick receives the entry whose default marker was tapped, and onLook receives the entry
	 * whose look icon was tapped.
	 */
	public static interface Listener {
		public void onClick(Address address);
		public void onLook(Address address);
	}

}
