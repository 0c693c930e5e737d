/*
 * Keeps an in-memory catalogue of titles and of models linked to a parent by pid, filled first
 * from a database cache and then from a server reply. init stores the context, parses the JSON
 * cached under the key "modelList" and starts an asynchronous request. Both sources go through
 * change, which rebuilds the two lists and writes the parsed JSON back to the cache. getModelList
 * and getTitle read the static lists and give empty results until a load has succeeded.
 */
package com.example.lion.manage;

import android.content.Context;

import com.example.lion.dbadapter.DbManage;
import com.example.lion.http.HttpAsyncTask;
import com.example.lion.http.HttpParameter;
import com.example.lion.http.HttpTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelManage {
	
	public static class Title{
		private int id;
		private String value;
		
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public String getValue() {
			return value;
		}
		public void setValue(String value) {
			this.value = value;
		}
		
	}
	
	public static class Model{
		private String id;
		private String pid;
		private String value;
		
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getPid() {
			return pid;
		}
		public void setPid(String pid) {
			this.pid = pid;
		}
		public String getValue() {
			return value;
		}
		public void setValue(String value) {
			this.value = value;
		}
		
		
	}
	
	public static List<Title> titleList;
	public static List<Model> modelList;
	
	public static Context context;
	
	/**
	 * Linear scan that keeps models whose pid string equals the argument; with no data loaded it
	 * returns an empty list, and a null pid throws once modelList has entries.
	 */
	public static List<Model> getModelList(String pid){
		List<Model> list = new ArrayList<ModelManage.Model>();
		if(modelList != null){
			for (int i = 0; i < modelList.size(); i++) {
				Model model = modelList.get(i);
				if(pid.equals(model.getPid())){
					list.add(model);
				}
			}
		}
		return list;
	}
	
	/**
	 * The index is zero-based although change numbers titles from 1, so getTitle(0) returns the
	 * title with id 1; only the upper bound is checked, so a negative index reaches get and
	 * throws.
	 */
	public static String getTitle(int i){
		if(titleList == null){
			return "";
		}else{
			if(i < titleList.size()){
				return titleList.get(i).getValue();
			}else{
				return "";
			}
		}
	}
	
	public static void init(Context c){
		context = c;
		
		// load the cached data first, then refresh it from the server
		DbManage dbManage = new DbManage(c, null);
		try {
			// If the cached text does not parse, the exception is caught and init still goes on to
			// the server request.
			JSONObject data = new JSONObject(dbManage.get("modelList"));
			change(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		HttpAsyncTask httpAsyncTask = new HttpAsyncTask(listener);
		// The reply reaches listener.onPostExecute, which applies it only when its status is 0.
		httpAsyncTask.execute(HttpTool.URL + "/api/machine/listForModel", 0);
	}
	
	/**
	 * Both lists are replaced before parsing, so a JSON error partway through leaves them partly
	 * filled and skips the cache write.
	 */
	private static void change(JSONObject data){
		titleList = new ArrayList<ModelManage.Title>();
		modelList = new ArrayList<ModelManage.Model>();
		try {
			JSONArray titles = data.getJSONArray("title");
			for (int i = 0; i < titles.length(); i++) {
				JSONObject titleJson = titles.getJSONObject(i);
				Title title = new Title();
				title.setId(i + 1);
				// Each title object is read by its 1-based position used as the key: the element
				// at i = 2 must hold key "3", and its id becomes 3.
				title.setValue(titleJson.getString((i + 1) + ""));
				titleList.add(title);
			}
			
			JSONArray models = data.getJSONArray("list");
			for (int i = 0; i < models.length(); i++) {
				JSONObject modelJson = models.getJSONObject(i);
				Model model = new Model();
				// Values are turned into strings with + "", so a numeric id 5 becomes "5" and a
				// JSON null becomes "null".
				model.setId(modelJson.get("id") + "");
				model.setValue(modelJson.get("value") + "");
				model.setPid(modelJson.get("pid") + "");
				
				modelList.add(model);
			}
			
			// The cache is rewritten after every successful parse, including the parse of the
			// cached text itself.
			DbManage dbManage = new DbManage(context, null);
			dbManage.update("modelList", data.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only onPostExecute does work; a status other than 0 or text that does not parse leaves the
	 * current lists unchanged.
	 */
	private static HttpAsyncTask.Listener listener = new HttpAsyncTask.Listener() {
		
		@Override
		public void onPreExecute(int id) {
			
		}
		
		@Override
		public boolean isPost(int id) {
			return false;
		}
		
		@Override
		public void onPostExecute(String result, int id) {
			JSONObject json;
			try {
				json = new JSONObject(result);
				if(json.getInt("status") == 0){
					System.out.println(result);
					JSONObject data = json.getJSONObject("data");
					change(data);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public HttpParameter doInBackground(HttpParameter parameter, int id,
				Object... item) {
			// Returns the parameter unchanged, adding no request fields.
			return parameter;
		}
		
		@Override
		public void fail(int id) {
			
		}
	};
}
