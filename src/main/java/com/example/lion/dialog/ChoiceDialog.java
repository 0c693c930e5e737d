/*
 * Single-choice list dialog that shows itself on construction. Each Option pairs display text with
 * a value. Only the text fills the rows, and a tap passes the whole Option at that position to the
 * Listener and then dismisses. setList can run again later, as in ChoiceDialogUrl, to swap in new
 * options.
 */
package com.example.lion.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.lion.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 单项选择，创建即显示
 */
public class ChoiceDialog extends Dialog {

	public static class Option {
		private String option;
		private String value;

		public Option(String option, String value) {
			this.option = option;
			this.value = value;
		}

		public String getOption() {
			return option;
		}
	}

	public interface Listener {
		void click(Option option);
	}

	private ListView listView;
	private List<Option> listItems;

	public ChoiceDialog(Context context, List<Option> listItems, final Listener listener) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_list);
		listView = (ListView) findViewById(R.id.lv_list);
		setList(listItems);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the field rather than the constructor argument, so after setList replaces
				// the list, taps map to the new options.
				listener.click(ChoiceDialog.this.listItems.get(position));
				dismiss();
			}
		});
		show();
	}

	protected void setList(List<Option> listItems) {
		this.listItems = listItems;
		List<String> texts = new ArrayList<String>();
		for (Option option : listItems) {
			texts.add(option.getOption());
		}
		// Rows keep the order of listItems, which is what makes the position lookup in the click
		// handler correct.
		listView.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.dialog_item, texts));
	}
}
