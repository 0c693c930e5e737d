/*
 * Walks a tree of models one level at a time, starting from the entries whose parent id is "0".
 * Each tap adds the chosen value to text and loads that model's children. When a model has no
 * children, the collected text goes to the Listener and the dialog closes. level counts how deep
 * the user has gone and picks the title shown at each step.
 */
package com.example.lion.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.lion.R;
import com.example.lion.manage.ModelManage;
import com.example.lion.manage.ModelManage.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * 机型逐级选择（顶级 pid 为 "0"），选到末级时返回以空格连接的各级值，创建即显示
 */
public class QueryDialog extends Dialog {

	public interface Listener {
		void click(String text);
	}

	private Listener listener;
	private TextView tv_title;
	private ListView listView;
	private List<Model> models;
	private int level;
	/**
	 * Collects the chosen values. For example, picking "A", then "B", then "C" gives "A B C".
	 */
	private String text = "";

	public QueryDialog(Context context, Listener listener) {
		super(context);
		this.listener = listener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_list);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		listView = (ListView) findViewById(R.id.lv_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// models always holds the list on screen, so the position maps to the tapped
				// entry.
				choose(models.get(position));
			}
		});
		showLevel(ModelManage.getModelList("0"));
		show();
	}

	private void showLevel(List<Model> list) {
		models = list;
		tv_title.setText(ModelManage.getTitle(level));
		List<String> values = new ArrayList<String>();
		for (Model model : list) {
			values.add(model.getValue());
		}
		listView.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.dialog_item, values));
	}

	private void choose(Model model) {
		// The first pick has no leading space, and later ones are joined with a single space.
		text = "".equals(text) ? model.getValue() : text + " " + model.getValue();
		List<Model> children = ModelManage.getModelList(model.getId());
		if (children.isEmpty()) {
			listener.click(text);
			dismiss();
		} else {
			level++;
			showLevel(children);
		}
	}
}
