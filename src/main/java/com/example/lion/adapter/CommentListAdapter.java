/*
 * List adapter that shows each comment with the maintainer's name and avatar, plus a rating, text
 * and time that depend on the evaluation status. Rows are reused through a view holder stored in
 * each row's tag, so getView looks up child views only when it inflates a new row.
 */
package com.example.lion.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.lion.MainActivity;
import com.example.lion.R;
import com.example.lion.entity.Comment;
import com.example.lion.http.HttpTool;

import java.util.List;

/**
 * 评论列表适配器：显示维修师傅对我的评价
 */
public class CommentListAdapter extends BaseAdapter {
	private Context context;// 运行上下文
	private List<Comment> listItems;// 数据集合
	private LayoutInflater listContainer;// 视图容器

	/**
	 * View holder caching one row's child views, so findViewById runs once per inflated row.
	 */
	public final class ListItemView {
		public ImageView head;
		public TextView name;
		public RatingBar rating;
		public TextView content;
		public TextView time;
	}

	public CommentListAdapter(Context context, List<Comment> data) {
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
			convertView = listContainer.inflate(R.layout.item_comment, null);
			listItemView.head = (ImageView) convertView.findViewById(R.id.head);
			listItemView.name = (TextView) convertView.findViewById(R.id.name);
			listItemView.rating = (RatingBar) convertView.findViewById(R.id.rating);
			listItemView.content = (TextView) convertView.findViewById(R.id.content);
			listItemView.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		Comment comment = listItems.get(position);
		listItemView.name.setText(comment.getMaintainerNickName());
		// Status 1 shows the stored evaluation. Any other status shows zero stars, a placeholder
		// text and an empty time, which also clears values left on a reused row.
		if (comment.getMaintainerEvaluationStatus() == 1) {
			// The rating is the mean of the two scores, for example 4 and 5 give 4.5; dividing by
			// 2f keeps the half.
			listItemView.rating.setRating((comment.getPaySpe() + comment.getServiceCoo()) / 2f);
			listItemView.content.setText(comment.getMemberContent());
			listItemView.time.setText(comment.getMemberTime());
		} else {
			listItemView.rating.setRating(0);
			listItemView.content.setText("对方暂未评价");
			listItemView.time.setText("");
		}
		// The avatar is loaded by appending the logo name to the image base path.
		MainActivity.imageLoader.displayImage(HttpTool.ImagePath + comment.getMaintainerLogoImg(),
				listItemView.head, MainActivity.options_user);
		return convertView;
	}

}
