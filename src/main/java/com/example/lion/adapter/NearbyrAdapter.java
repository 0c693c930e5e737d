/*
 * Maintainer adapter that also fills a distance field. The parent builds or reuses the row, then
 * the distance view is looked up on each call, since it is not in the parent's view holder.
 */
package com.example.lion.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.lion.R;
import com.example.lion.entity.Maintainer;

import java.util.List;

/**
 * 附近维修师傅列表适配器：另外显示距离（收藏列表的距离留空）
 */
public class NearbyrAdapter extends MaintainerAdapter {

	public NearbyrAdapter(Context context, List<Maintainer> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent binds all shared fields first, so the row layout it inflates must contain the
		// distance view.
		View view = super.getView(position, convertView, parent);
		((TextView) view.findViewById(R.id.distance)).setText(listItems.get(position).getDistance());
		return view;
	}
}
