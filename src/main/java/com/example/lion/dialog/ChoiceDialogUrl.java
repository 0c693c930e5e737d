/*
 * Fills the choice dialog from a server instead of a fixed list. It starts empty and first loads
 * any JSON stored locally under cacheKey. It then sends a GET to url. On status 0 it replaces the
 * options and rewrites the cache with the fresh data. The parent constructor has already shown the
 * dialog, so the list can change while it is visible.
 */
package com.example.lion.dialog;

import android.content.Context;
import android.widget.Toast;

import com.example.lion.dbadapter.DbManage;
import com.example.lion.entity.User;
import com.example.lion.http.HttpAsyncTask;
import com.example.lion.http.HttpParameter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 单项选择，选项先取缓存 cacheKey，再从 url 加载并缓存，创建即显示
 */
public class ChoiceDialogUrl extends ChoiceDialog {

	private Context context;
	private String cacheKey;

	public ChoiceDialogUrl(Context context, String url, String cacheKey, Listener listener) {
		super(context, new ArrayList<Option>(), listener);
		this.context = context;
		this.cacheKey = cacheKey;
		String cache = new DbManage(context, null).get(cacheKey);
		// get returns "" when nothing is cached, so only a stored value is parsed.
		if (!"".equals(cache)) {
			try {
				setList(new JSONObject(cache));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The request runs on the shared background executor, and onPostExecute comes back on the
		// UI thread.
		new HttpAsyncTask(httpListener).execute(url, 0);
	}

	public boolean isShow() {
		return isShowing();
	}

	private void setList(JSONObject data) throws JSONException {
		JSONArray list = data.getJSONArray("list");
		List<Option> options = new ArrayList<Option>();
		for (int i = 0; i < list.length(); i++) {
			JSONObject object = list.getJSONObject(i);
			// Each entry of data.list gives one option, with name as the text and failureId as the
			// value. Joining with "" turns numbers into text, e.g. 7 becomes "7".
			options.add(new Option("" + object.get("name"), "" + object.get("failureId")));
		}
		setList(options);
	}

	private HttpAsyncTask.Listener httpListener = new HttpAsyncTask.Listener() {
		public void onPreExecute(int id) {
		}

		public HttpParameter doInBackground(HttpParameter parameter, int id, Object... params) {
			parameter.add("token", User.token);
			parameter.add("userId", User.user.getUserId());
			return parameter;
		}

		public boolean isPost(int id) {
			return false;
		}

		public void onPostExecute(String body, int id) {
			try {
				JSONObject json = new JSONObject(body);
				if (json.getInt("status") == 0) {
					JSONObject data = json.getJSONObject("data");
					setList(data);
					// The cache is written only after setList succeeds, so data that throws while
					// parsing is never stored.
					new DbManage(context, null).update(cacheKey, data.toString());
				} else {
					// A non-zero status leaves the current options as they are.
					Toast.makeText(context, "" + json.get("message"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public void fail(int id) {
		}
	};
}
