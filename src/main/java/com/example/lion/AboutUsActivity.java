/*
 * Shows the about screen: the app name and introduction from static AboutUs fields, the installed
 * version, and three links to web pages. Tapping a link stores a titled HttpWord in the static
 * HttpWordActivity.httpWord field and then starts that activity. Tapping the version row starts an
 * HttpAsyncTask with request id 0. The listener builds that request's parameters, chooses GET for
 * it and parses the reply. On success it hands the server's version string to checkVersion, which
 * either reports the app as current or offers an update download.
 */
package com.example.lion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.lion.dialog.OkDialog;
import com.example.lion.entity.AboutUs;
import com.example.lion.entity.HttpWord;
import com.example.lion.http.HttpAsyncTask;
import com.example.lion.http.HttpParameter;
import com.example.lion.http.HttpTool;
import com.example.lion.manage.LionManage;
import com.yz.tool.Tool;
import com.yz.tool.UpdataApk;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutUsActivity extends BaseActivity{
	
	private ImageView back;

	private TextView app_name,version,introduction,tv_web,tv_service_terms,tv_law;
	
	private LinearLayout check_version;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about_us);
		
		back = (ImageView) findViewById(R.id.back);
		app_name = (TextView) findViewById(R.id.app_name);
		version = (TextView) findViewById(R.id.version);
		introduction = (TextView) findViewById(R.id.introduction);
		tv_web = (TextView) findViewById(R.id.tv_web);
		tv_service_terms = (TextView) findViewById(R.id.tv_service_terms);
		tv_law = (TextView) findViewById(R.id.tv_law);
		check_version = (LinearLayout) findViewById(R.id.check_version);
		init();
	}
	
	private void init(){
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		
		check_version.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Id 0 is the value every switch in the listener keys on; each tap starts a new
				// task.
				new HttpAsyncTask(listener).execute(HttpTool.URL+"/api/home/getVersion",0);
			}
		});
		
		tv_web.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HttpWord httpWord = new HttpWord();
				httpWord.setTitle("官方网站");
				httpWord.setUrl(LionManage.OfficialWebsiteHtmlPath);
				// The page is handed over through this static field, not through the Intent, so
				// the field must be set before startActivity.
				HttpWordActivity.httpWord = httpWord;
				Intent intent = new Intent(AboutUsActivity.this,HttpWordActivity.class);
				startActivity(intent);
			}
		});
		
		/*服务条款*/
		tv_service_terms.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HttpWord httpWord = new HttpWord();
				httpWord.setTitle("服务条款");
				httpWord.setUrl(LionManage.ServiceTermsHtmlPath);
				HttpWordActivity.httpWord = httpWord;
				Intent intent = new Intent(AboutUsActivity.this,HttpWordActivity.class);
				startActivity(intent);
			}
		});
		
		/*法律声明*/
		tv_law.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HttpWord httpWord = new HttpWord();
				httpWord.setTitle("法律声明");
				httpWord.setUrl(LionManage.LawStatementHtmlPath);
				HttpWordActivity.httpWord = httpWord;
				Intent intent = new Intent(AboutUsActivity.this,HttpWordActivity.class);
				startActivity(intent);
			}
		});
		
		
		initView();
	}
	
	private void initView(){
		app_name.setText(AboutUs.app_name);
		introduction.setText(AboutUs.introduction);
		// Prefixed with V to match the form checkVersion uses in its toast.
		version.setText("V"+Tool.getVersion(this));
	}
	
	private HttpAsyncTask.Listener listener = new HttpAsyncTask.Listener() {
		
		@Override
		public void onPreExecute(int id) {
			
		}
		
		@Override
		public void onPostExecute(String data, int id) {
			switch (id) {
			case 0:
				try {
					JSONObject jsonObject = new JSONObject(data);
					// A status of 0 means success, with the version string in data; any other
					// status shows the server's message. Malformed JSON or a missing status field
					// throws JSONException and falls to the generic failure toast.
					if (jsonObject.getInt("status") == 0) {
						checkVersion(jsonObject.get("data")+"");
					} else {
						showToast(jsonObject.get("message")+"");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("操作失败");
				}
				break;
			default:
				break;
			}
		}
		
		@Override
		public HttpParameter doInBackground(HttpParameter parameters, int id,
				Object... args) {
			switch (id) {
			case 0:
				// The only parameter sent with the version query.
				parameters.add("type", "3");
				break;
			default:
				break;
			}
			return parameters;
		}
		
		@Override
		public boolean isPost(int id) {
			boolean isPost = true;
			switch (id) {
			case 0:
				// Only the version request uses GET; any other id keeps the POST default.
				isPost = false;
				break;
			default:
				break;
			}
			return isPost;
		}
		
		@Override
		public void fail(int id) {
			
		}
	};
	
	private void checkVersion(String version){
		// Plain string comparison, so any difference from the installed version string opens the
		// update dialog, whichever side is higher.
		if(Tool.getVersion(this).equals(version)){
			showToast("您已是最新版本 V"+version);
		}else{
			OkDialog okDialog = new OkDialog(this, "检测到有新版本 "+version+",是否更新？");
			okDialog.setListener(new OkDialog.Listener() {
				@Override
				public void okClick() {
					UpdataApk updataApk = new UpdataApk();
					// The APK comes from a fixed path under HttpTool.IP, not from anything in the
					// version reply.
					updataApk.VersionUpdate(AboutUsActivity.this, HttpTool.IP+"/download/android/lion-user.apk");
				}
				@Override
				public void closeClick() {}
			}, "下次再说", "立即更新");
			okDialog.show();
		}
	}
	
}
