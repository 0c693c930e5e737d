/*
 * Displays a server-rendered page in a WebView. initView builds the URL from HttpTool.IP plus a
 * fixed template path, loads it, and turns on DOM and database storage with caching off, while the
 * back button calls goBack. The file also holds an HttpAsyncTask listener. For task ids 0 and 1 it
 * posts the stored token and user id; a JSON reply with status 0 leaves the screen, and any other
 * status shows the server's message.
 */
package com.example.lion;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.example.lion.entity.User;
import com.example.lion.http.HttpAsyncTask;
import com.example.lion.http.HttpParameter;
import com.example.lion.http.HttpTool;

import org.json.JSONException;
import org.json.JSONObject;

public class LawActivity extends BaseActivity
{
    private ImageView back;
    private WebView webview;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);         
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.activity_law);
        
        back=(ImageView)findViewById(R.id.back);
        webview=(WebView)findViewById(R.id.wv_law_terms);
        
        init();
    }
    
    private void init()
    {
    	back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				goBack();
			}
		});
    	
    	initView();
    }
    
    private void initView()
    {
    	//设置编码
    	webview.getSettings().setDefaultTextEncodingName("UTF-8");
		// The address is fixed except for the host part taken from HttpTool.IP.
		String url=HttpTool.IP+"/gcs/views/template?test=分工会突然让";
		webview.loadUrl(url);
		webview.requestFocus();
		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		// 启用DOM存储
		webview.getSettings().setDomStorageEnabled(true);
		// 启用数据库存储
		webview.getSettings().setDatabaseEnabled(true);
		// 不使用缓存
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }
    
	private HttpAsyncTask.Listener listener = new HttpAsyncTask.Listener()
	{

		@Override
		public void onPreExecute(int id)
		{

		}

		@Override
		public void onPostExecute(String data, int id)
		{

			// Ids 0 and 1 are handled identically. A reply that is not valid JSON, or that lacks
			// an int status or a message, lands in the catch and shows a generic failure toast.
			JSONObject json;
			switch (id)
			{
			case 0:
				try
				{
					json = new JSONObject(data);
					if (json.getInt("status") == 0)
					{
						goBack();
					} else
					{
						showToast(json.get("message") + "");
					}
				} catch (JSONException e1)
				{
					e1.printStackTrace();
					showToast("操作失败");
				}
				break;
			case 1:
				try
				{
					json = new JSONObject(data);
					if (json.getInt("status") == 0)
					{
						goBack();
					} else
					{
						showToast(json.get("message") + "");
					}
				} catch (JSONException e1)
				{
					e1.printStackTrace();
					showToast("操作失败");
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void fail(int id)
		{
		}

		@Override
		public HttpParameter doInBackground(HttpParameter parames, int id,
				Object... params)
		{
			// Both known ids attach the session token and the logged-in user's id, so User.user
			// must be set before such a task runs. Other ids return the parameters unchanged.
			switch (id)
			{
			case 0:
				parames.add("token", User.token);
				parames.add("userId", User.user.getUserId());
				break;
			case 1:
				parames.add("token", User.token);
				parames.add("userId", User.user.getUserId());
				break;
			default:
				break;
			}
			return parames;
		}

		@Override
		public boolean isPost(int id)
		{
			// Starts as true and no case changes it, so every id, listed or not, is sent as POST.
			boolean key = true;
			switch (id)
			{
			case 0:
				key = true;
				break;
			case 1:
				key = true;
				break;
			case 2:
				key = true;
				break;
			default:
				break;
			}
			return key;
		}

	};
}
