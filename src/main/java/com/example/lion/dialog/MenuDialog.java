/*
 * Action menu dialog that shows itself on construction. It lists each Option's name, and on a tap
 * it passes the Option at that position to the Listener and dismisses. The int id lets callers
 * tell actions apart without comparing names. Unlike ChoiceDialog, the list is fixed once built.
 */
package com.example.lion.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.lion.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 长按操作菜单，创建即显示
 */
public class MenuDialog extends Dialog {

	public static class Option {
		private String name;
		private int id;

		public Option(String name, int id) {
			this.name = name;
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public int getId() {
			return id;
		}
	}

	public interface Listener {
		void click(Option option);
	}

	public MenuDialog(Activity activity, final List<Option> listItems, final Listener listener) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_list);
		List<String> names = new ArrayList<String>();
		for (Option option : listItems) {
			names.add(option.getName());
		}
		ListView listView = (ListView) findViewById(R.id.lv_list);
		listView.setAdapter(new ArrayAdapter<String>(activity, R.layout.dialog_item, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions line up because names was built from listItems in the same order.
				listener.click(listItems.get(position));
				dismiss();
			}
		});
		show();
	}
}
