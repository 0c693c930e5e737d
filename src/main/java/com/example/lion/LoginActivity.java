/*
 * Runs the phone-number login screen. On start it fills the username and password fields from
 * values kept by DbManage, and the login button validates both fields before starting an
 * HttpAsyncTask with id 0. The shared listener shows a loading dialog, supplies the request
 * parameters, and on a status-0 reply passes the data object to goMain. goMain stores the token
 * and credentials and then opens MainActivity.
 */
package com.example.lion;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.lion.dbadapter.DbManage;
import com.example.lion.entity.User;
import com.example.lion.http.HttpAsyncTask;
import com.example.lion.http.HttpParameter;
import com.example.lion.http.HttpTool;
import com.example.lion.view.ViewTool;
import com.yz.tool.StringTool;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * @ClassName: LoginActivity 
 * @Description:登录界面
 * 
 */
public class LoginActivity extends BaseActivity{
	
    private EditText username;
    private EditText password;
    private TextView forget;
    private TextView register;
    private Button login_button;
    /**
     * Time in milliseconds of the last Back press that showed the exit prompt; it starts at 0, so
     * the first press always just prompts.
     */
    private long mkeyTime;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        SysApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_login);
       
        username=(EditText)findViewById(R.id.username);
        password=(EditText)findViewById(R.id.password);
        forget=(TextView)findViewById(R.id.forget);
        register=(TextView)findViewById(R.id.register);
        login_button=(Button)findViewById(R.id.login_button);
        
        initData();
        
        init();
    }
    
    private void initData()
    {
        // The two lookups are separate; on success the stored value is written into its field, and
        // on failure the field keeps its layout text.
        new DbManage(this,new DbManage.Listener() {
    		
			@Override
			public void success(String msg)
			{
				username.setText(msg);
			}
			
			@Override
			public void failure()
			{
				
			}
		}).open("username");
        
        
        new DbManage(this,new DbManage.Listener() {
    		
			@Override
			public void success(String msg)
			{
				password.setText(msg);
			}
			
			@Override
			public void failure()
			{
				
			}
		}).open("password");
	}

	private void init()
    {
    	login_button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
		
				//判断用户名是否符合规范
				if(StringTool.isMobileNO(username.getText().toString()))
				{
					//判断密码是否符合规范
					if(StringTool.isPass(password.getText().toString()))
					{
					  // The id 0 passed here selects the login branch in every listener callback
					  // below. The request is sent only once both StringTool checks pass.
					  new HttpAsyncTask(listener).execute(HttpTool.URL+"/api/user/login",0);
					}else
					{
						showToast("密码格式不对！");
					}
				}else
				{
	        	    showToast("用户名格式不对!请输入手机号码");
				}
			}
		});
    	
    	forget.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Intent intent=new Intent(LoginActivity.this,ForgetOrRegister.class);
				// The two links differ only in this string extra, "1" here and "0" for register.
				intent.putExtra("type", "1");
				startActivity(intent);
			}
		});
    	
    	register.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent=new Intent(LoginActivity.this,ForgetOrRegister.class);
				intent.putExtra("type", "0");
				startActivity(intent);
			}
		});
    }
    
	private HttpAsyncTask.Listener listener = new HttpAsyncTask.Listener()
	{
		// Created in onPreExecute and dismissed in both onPostExecute and fail; the null checks
		// cover a callback arriving before any dialog was created.
		public Dialog progressdialog;
		@Override
		public void onPreExecute(int id)
		{ 
			progressdialog=ViewTool.createLoadingDialog(LoginActivity.this, "登录中");
			progressdialog.show();				
		}

		@Override
		public void onPostExecute(String data, int id)
		{
			if(progressdialog!=null)
			{
			    progressdialog.dismiss();
			}
			JSONObject json;
			switch (id)
			{
			case 0:
				try
				{
					json = new JSONObject(data);
					if (json.getInt("status") == 0)
					{
					   // The data object is read only for status 0. Any other status shows the
					   // server's message, and a malformed reply shows a fixed failure toast.
					   JSONObject member=json.getJSONObject("data");
					   goMain(member);
					} else
					{
						showToast(json.get("message") + "");
					}
				} catch (JSONException e1)
				{
					e1.printStackTrace();
					showToast("注册失败");
				}
			break;
			default:
				break;
			}
		}

		@Override
		public void fail(int id)
		{
			if(progressdialog!=null)
			{
			   progressdialog.dismiss();
			}
		}

		@Override
		public HttpParameter doInBackground(HttpParameter params, int id,
				Object... args)
		{
			switch (id)
			{
			case 0:
				// The field values are read when the request is built, so they reflect the text at
				// that moment; type is always "0".
				params.add("telphone", username.getText().toString());
				params.add("password", password.getText().toString());
				params.add("type", "0");
				break;
			default:
				break;
			}
			return params;
		}

		@Override
		public boolean isPost(int id)
		{
			boolean key = true;
			switch (id)
			{
			case 0:
				key = true;
				break;
			default:
				break;
			}
			return key;
		}
	};

	/**
	 * 跳转到主界面
	 * @param member 会员信息
	 */
    private void goMain(JSONObject member)
    {
    	try
		{
			User.token=member.get("token")+"";
			// Each update uses a fresh DbManage with no listener. The token is also saved under
			// the user id followed by "token", for example key 42token for user 42. A
			// JSONException skips the remaining saves, but the screen still moves on to
			// MainActivity.
			new DbManage(this,null).update("userId",member.get("userId")+"");
			new DbManage(this,null).update("username",username.getText().toString());
			new DbManage(this,null).update("password",password.getText().toString());
			new DbManage(this,null).update(member.get("userId")+"token",member.get("token")+"");
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
    	Intent intent=new Intent(LoginActivity.this,MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	startActivity(intent);
    	SysApplication.getInstance().exit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
    	boolean key=true; 
        if(keyCode == KeyEvent.KEYCODE_BACK){
        	
        	// A press more than 2000 ms after the last prompt starts a new prompt; a press within
        	// 2000 ms, inclusive, exits. Example: prompt at 10000, press at 11500 gives 1500, so
        	// the app exits; a press at 12500 gives 2500, so it prompts again.
        	if(System.currentTimeMillis()-mkeyTime>2000)
        	{
        		mkeyTime=System.currentTimeMillis();
        		showToast("再按一次退出程序");
        	}else
        	{
        		SysApplication.getInstance().exit();
        		LoginActivity.this.finish();
        	}
            
        }else
        {
        	// Only Back is reported as handled here; every other key goes to the default handling.
        	key=super.onKeyDown(keyCode, event);
        }
        return key;
    }


}
