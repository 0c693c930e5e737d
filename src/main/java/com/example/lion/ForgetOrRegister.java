/*
 * Runs a four-step registration or password-reset flow on one screen. The "type" extra chooses the
 * flow: "0" registers, any other value resets the password. The state field (0 phone, 1 captcha, 2
 * password, 3 confirmation) moves forward in okCleck and back in back(). After each change, init()
 * redraws the title, hint, the two inputs and the button. One HttpAsyncTask listener handles all
 * requests, and the integer tag picks the branch: 1 asks for a captcha, 0 registers, 2 sets the
 * new password. Its doInBackground reads the telphone, captcha and password fields saved in
 * earlier steps.
 */
package com.example.lion;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

public class ForgetOrRegister extends BaseActivity {
	/**
	 * Comes from the "type" extra. Besides choosing titles, prompts and the final endpoint, it is
	 * sent as sendType with the captcha request.
	 */
	private String type = "0";
	/**
	 * Current step: 0 phone, 1 captcha, 2 password, 3 confirmation. okCleck, back and the captcha
	 * response change it, and init reads it.
	 */
	private int state = 0;
	private ImageView back;
	private TextView title, tv_hint;
	private EditText et_text, et_pass;
	private Button but_button;

	/**
	 * Values kept across steps, so init can refill a field when the user returns to it and
	 * doInBackground can send them.
	 */
	private String telphone = "";
	private String captcha = "";
	private String password = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_forget_register);
		back = (ImageView) this.findViewById(R.id.back);
		title = (TextView) this.findViewById(R.id.title);
		tv_hint = (TextView) this.findViewById(R.id.tv_hint);
		et_text = (EditText) this.findViewById(R.id.et_text);
		et_pass = (EditText) this.findViewById(R.id.et_pass);
		but_button = (Button) this.findViewById(R.id.but_button);

		Intent getData = this.getIntent();
		if (getData != null) {
			if (getData.getStringExtra("type") == null) {
				goBack();
			} else {
				type = getData.getStringExtra("type").toString();
			}
		}
		init();

	}

	/**
	 * Shared by the captcha, register and set-password requests. The tag passed to execute picks
	 * the branch in every callback.
	 */
	private HttpAsyncTask.Listener listener = new HttpAsyncTask.Listener() {
		// Created in onPreExecute and dismissed on both completion and failure, so there is one
		// dialog per request.
		public Dialog progressdialog;

		@Override
		public void onPreExecute(int tag) {
			progressdialog = ViewTool.createLoadingDialog(
					ForgetOrRegister.this, "登录中");
			progressdialog.show();
		}

		@Override
		public void onPostExecute(String result, int tag) {
			if (progressdialog != null) {
				progressdialog.dismiss();
			}
			switch (tag) {
			case 0:
				try {
					JSONObject obj = new JSONObject(result);
					// Status 0 means success. The "data" object must carry token and userId, which
					// goMain reads.
					if (obj.getInt("status") == 0) {
						JSONObject temp = obj.getJSONObject("data");
						goMain(temp);
					} else {
						showToast("" + obj.get("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("注册失败");
				}
				break;
			case 1:
				try {
					JSONObject obj = new JSONObject(result);
					// A captcha request moves the flow from step 0 to step 1 only here, after the
					// server answers.
					if (obj.getInt("status") == 0) {
						state = 1;
						init();
					} else if (obj.getInt("status") == 1) {
						showToast("" + obj.get("message"));
						// With status 1, the message is always shown. The flow still advances if
						// the message is exactly this text, so a captcha that was already
						// delivered can be entered.
						if ("已发送验证码".equals(""+obj.get("message"))) {
							state = 1;
							init();
						}
					} else {
						showToast("" + obj.get("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("注册失败");
				}
				break;
			case 2:
				try {
					JSONObject obj = new JSONObject(result);
					if (obj.getInt("status") == 0) {
						showToast("修改成功,请重新登录");
						goLogin();
					} else {
						showToast("" + obj.get("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("注册失败");
				}
				break;
			}

		}

		@Override
		public boolean isPost(int runType) {
			// Defaults to true, so only tag 1 is sent as a non-POST request.
			boolean isPost = true;
			switch (runType) {
			case 0:
				isPost = true;
				break;
			case 1:
				isPost = false;
				break;
			case 2:
				isPost = true;
				break;
			}
			return isPost;
		}

		@Override
		public HttpParameter doInBackground(HttpParameter param, int flag,
				Object... agras) {
			switch (flag) {
			case 0:
				// The body field "type" is always "0". The activity's own type reaches the server
				// only as sendType in case 1.
				param.add("telphone", telphone);
				param.add("captcha", captcha);
				param.add("type", "0");
				param.add("password", password);
				break;
			case 1:
				param.add("telphone", telphone);
				param.add("type", "0");
				param.add("sendType", type);
				break;
			case 2:
				param.add("telphone", telphone);
				param.add("captcha", captcha);
				param.add("type", "0");
				param.add("newPassword", password);
				break;
			}
			return param;
		}

		@Override
		public void fail(int tag) {
			if (progressdialog != null) {
				progressdialog.dismiss();
			}
		}
	};

	private void init() {
		// Both branches build the same four steps and differ only in the title and password
		// prompts.
		if (type.equals("0")) {
			title.setText("注册");
			switch (state) {
			case 0:
				tv_hint.setText("请输入手机号码");
				et_text.setText(telphone);
				et_pass.setVisibility(View.GONE);
				et_text.setVisibility(View.VISIBLE);
				et_text.setHint("请输入手机号码");
				but_button.setText("获取验证码");
				break;
			case 1:
				et_pass.setVisibility(View.GONE);
				et_text.setVisibility(View.VISIBLE);
				tv_hint.setText("请输入验证码");
				// Refills the captcha saved earlier. For example, returning from step 2 with
				// "123456" shows the code again and labels the button "next".
				et_text.setText(captcha);
				et_text.setHint("请输入验证码");
				if (et_text.getText().toString().trim().length() > 0) {
					but_button.setText("下一步");
				} else {
					but_button.setText("重新获取验证码");
				}
				break;
			case 2:
				et_text.setVisibility(View.GONE);
				et_pass.setVisibility(View.VISIBLE);
				tv_hint.setText("请输入密码");
				et_pass.setText(password);
				et_pass.setHint("请输入密码");
				but_button.setText("下一步");
				break;
			case 3:
				et_text.setVisibility(View.GONE);
				et_pass.setVisibility(View.VISIBLE);
				tv_hint.setText("请再次输入密码");
				// The confirmation field is always cleared, so the password has to be typed a
				// second time.
				et_pass.setText("");
				et_pass.setHint("请再次输入密码");
				but_button.setText("完成");
				break;
			}
		} else {
			title.setText("忘记密码");
			switch (state) {
			case 0:
				tv_hint.setText("请输入手机号码");
				et_text.setText(telphone);
				et_pass.setVisibility(View.GONE);
				et_text.setVisibility(View.VISIBLE);
				et_text.setHint("请输入手机号码");
				but_button.setText("获取验证码");
				break;
			case 1:
				et_pass.setVisibility(View.GONE);
				et_text.setVisibility(View.VISIBLE);
				tv_hint.setText("请输入验证码");
				et_text.setText(captcha);
				et_text.setHint("请输入验证码");
				if (et_text.getText().toString().trim().length() > 0) {
					but_button.setText("下一步");
				} else {
					but_button.setText("重新获取验证码");
				}
				break;
			case 2:
				et_text.setVisibility(View.GONE);
				et_pass.setVisibility(View.VISIBLE);
				tv_hint.setText("请输入新密码");
				et_pass.setText(password);
				et_pass.setHint("请输入新密码");
				but_button.setText("下一步");
				break;
			case 3:
				et_text.setVisibility(View.GONE);
				et_pass.setVisibility(View.VISIBLE);
				tv_hint.setText("请再次输入新密码");
				et_pass.setText("");
				et_pass.setHint("请再次输入新密码");
				but_button.setText("完成");
				break;
			}
		}

		// Keeps the button label in sync while the user types.
		et_text.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only the captcha step switches between next and resend.
				if (state != 1) {
					return;
				}
				if (et_text.getText().toString().trim().length() > 0) {
					but_button.setText("下一步");
				} else {
					but_button.setText("重新获取验证码");
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Hides the soft keyboard after every redraw.
		closeWindowToken();
		but_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				okCleck();

			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
	}

	/**
	 * Reads the visible field for the current step and validates it. It then either starts a
	 * request or advances state, and init redraws the screen. A failed validation returns early,
	 * skipping init, so the typed text stays.
	 */
	public void okCleck() {
		switch (state) {
		case 0:
			// Appending "" turns the Editable into a String.
			telphone = et_text.getText() + "";
			if (StringTool.isMobileNO(telphone)) {
				// State stays 0 here. Step 1 is reached only in the listener's tag 1 branch.
				new HttpAsyncTask(listener).execute(HttpTool.URL
						+ "/api/user/sendCaptcha", 1);
			} else {
				showToast("手机号码格式不对");
				return;
			}
			break;
		case 1:
			captcha = et_text.getText() + "";
			// Non-empty input must be exactly 6 characters. Empty input re-requests the captcha,
			// which matches the resend label init shows for an empty field.
			if (captcha.trim().length() > 0) {
				if (captcha.length() != 6) {
					showToast("验证码格式不对");
					return;
				}
				state = 2;
			} else {
				new HttpAsyncTask(listener).execute(HttpTool.URL
						+ "/api/user/sendCaptcha", 1);
				break;
			}
			break;
		case 2:
			password = et_pass.getText() + "";
			// Length is checked first: "abc12" fails here. Input of 6 or more characters must then
			// pass StringTool.isPass.
			if (password.length()<6) {
				showToast("密码格式不对！至少6位");
				return;
			}
			if (!StringTool.isPass(password)) {
				showToast("密码格式不对！不能为纯数字");
				return;
			}
			state = 3;
			break;
		case 3:
			String most_pass = et_pass.getText() + "";
			// Compares against the password saved in step 2. On a mismatch the field is cleared
			// and the flow stays at step 3.
			if (password.equals(most_pass)) {
				// type "0" calls register with tag 0. Any other type calls setPassword with tag 2.
				if (type.equals("0")) {
					new HttpAsyncTask(listener).execute(HttpTool.URL
							+ "/api/user/register", 0);
				} else {
					new HttpAsyncTask(listener).execute(HttpTool.URL
							+ "/api/user/setPassword", 2);
				}
			} else {
				et_pass.setText("");
				showToast("密码不一致！重新输入");
				return;
			}
			break;

		}
		init();
	}

	/**
	 * Steps back one state and redraws. For example, from state 3 it returns to 2, where init
	 * refills the saved password. From state 0 it leaves the screen.
	 */
	public void back() {
		switch (state) {
		case 0:
			goBack();
			break;
		case 1:
			state = 0;
			break;
		case 2:
			state = 1;
			break;
		case 3:
			state = 2;
			break;
		}
		init();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b;
		// The hardware back key is routed to back() and consumed, so it walks back through the
		// steps instead of closing at once.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	public void closeWindowToken() {
		// peekDecorView returns null before the window has a decor view, so there may be no token
		// to hide the keyboard from.
		View localView = getWindow().peekDecorView();
		if (localView != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(localView.getWindowToken(), 0);
		}
	}

	/**
	 * Saves the token in the static User.token. It writes userId, phone, password and a key made
	 * of userId plus "token" through DbManage, then opens MainActivity and calls SysApplication
	 * exit. A missing key throws JSONException and skips every later step.
	 */
	private void goMain(JSONObject json) {
		try {
			User.token = ""
					+ json.get("token");
			new DbManage(this, null).update("userId",""+json.get("userId"));
			new DbManage(this, null).update("username", telphone);
			new DbManage(this, null).update("password", password);
			new DbManage(this, null).update(""+json.get("userId") + "token", ""
					+ json.get("token"));
			Intent logoIntent = new Intent(this, MainActivity.class);
			logoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(logoIntent);
			// 销毁所有的Activity
			SysApplication.getInstance().exit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * CLEAR_TOP plus finish leaves LoginActivity on top after a successful reset.
	 */
	private void goLogin() {
		Intent logoIntent = new Intent(this, LoginActivity.class);
		logoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(logoIntent);
		finish();
	}
}
