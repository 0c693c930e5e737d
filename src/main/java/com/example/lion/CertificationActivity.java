/*
 * Lets the user submit identity verification: a name, an ID number and front and back card photos,
 * sent in one request with the two images attached as files. Each photo is picked by setting the
 * static ImgsActivity.listener and opening ImgFileListActivity; the callback previews the first
 * chosen file and keeps its path. If the user already has a verification record with a non-zero
 * status, the screen opens ExamineActivity instead and finishes. After a successful submit,
 * goExamine marks the local record as pending and moves to the review screen.
 */
package com.example.lion;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.lion.entity.Examine;
import com.example.lion.entity.User;
import com.example.lion.http.HttpAsyncTask;
import com.example.lion.http.HttpParameter;
import com.example.lion.http.HttpTool;
import com.example.lion.logic.ImgFileListActivity;
import com.example.lion.logic.ImgsActivity;
import com.example.lion.manage.LionManage;
import com.example.lion.view.ViewTool;
import com.yz.tool.ImageTool;
import com.yz.tool.Tool;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资料认证
 */
public class CertificationActivity extends BaseActivity {

	private ImageView back; // 返回
	private Button save_button;// 保存
	private CertificationActivity context;

	
	private EditText et_identityName;// 姓名
	private EditText et_identityCode;// 证件号码
	private ImageView id_card_front;// 证件正面
	private ImageView id_card_back;// 证件背面
	
	/**
	 * Both paths stay null until a photo is picked, and saving is refused while either is null.
	 */
	String frontPath;// 证件正面
	String backPath;

	boolean isFront;// 证件正面
	boolean isBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_certification);
		context = this;
		back = (ImageView) findViewById(R.id.back);
		save_button = (Button) findViewById(R.id.save_button);
		et_identityName = (EditText) findViewById(R.id.et_identityName);
		et_identityCode = (EditText) findViewById(R.id.et_identityCode);
		id_card_front = (ImageView) findViewById(R.id.id_card_front);
		id_card_back = (ImageView) findViewById(R.id.id_card_back);
		init();
	}
	
	private void init() {
		initView();
		// 返回
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				goBack();
			}
		});
		// 保存
		save_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Checks run in order (name, number, back photo, front photo) and the first
				// failure shows its toast; request 0 is sent only when all pass, and the field
				// text is read again at send time.
				String str_name = et_identityName.getText().toString().trim();
				String str_code = et_identityCode.getText().toString().trim();
				if ("".equals(str_name)) {
					showToast("姓名不能为空");
				}else if ("".equals(str_code)) {
					showToast("证件号码不能为空");
				}else if (null == backPath) {
					showToast("请上传证件图片");
				} else if (null == frontPath) {
					showToast("请上传证件图片");
				} else {
					new HttpAsyncTask(listener).execute(HttpTool.URL+ "/api/member/au/add",0);
				}
			}
		});
		
		//证件反面
		id_card_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The listener is a single static slot, so each tap replaces it and the pick goes
				// to the side tapped last; only the first returned path is used, and an empty list
				// leaves the slot unchanged.
				ImgsActivity.listener = new ImgsActivity.Listener() {
					@Override
					public void getFiles(ArrayList<String> filelist) {
						if (filelist.size() > 0) {
							id_card_back.setImageBitmap(Tool.getBitmapByWidth(filelist.get(0), 500, 1));
							backPath = filelist.get(0);
							isBack = true;
						}
					}
					public int getCount() {
						return 1;
					}
				};
				ImgFileListActivity.path = "id_card_back.png";
				Intent intent = new Intent();
				intent.setClass(context, ImgFileListActivity.class);
				startActivity(intent);
			}
		});
		
		//证件正面
		id_card_front.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ImgsActivity.listener = new ImgsActivity.Listener() {
					@Override
					public void getFiles(ArrayList<String> filelist) {
						if (filelist.size() > 0) {
							id_card_front.setImageBitmap(Tool.getBitmapByWidth(filelist.get(0), 500, 1));
							frontPath = filelist.get(0);
							isFront = true;
						}
					}
					public int getCount() {
						return 1;
					}
				};
				ImgFileListActivity.path = "id_card_front.png";
				Intent intent = new Intent();
				intent.setClass(context, ImgFileListActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/** 初始化界面 */
	private void initView() {
		// A null record means no earlier submission; a record with status 0 stays on the form with
		// name and number filled in for resubmission.
		if (User.user.getMemberAu() != null) {
			if (User.user.getMemberAu().getAuStatus() != 0) {
				// The remark and status reach ExamineActivity through its static examine field.
				Examine examine = new Examine();
				examine.setRemark(User.user.getMemberAu().getRemark());
				examine.setReviewStatus(User.user.getMemberAu().getAuStatus());
				ExamineActivity.examine = examine;
				Intent intent = new Intent();
				intent.setClass(context, ExamineActivity.class);
				startActivity(intent);
				finish();
			}
			
			et_identityName.setText(User.user.getMemberAu().getIdentityName());
			et_identityCode.setText(User.user.getMemberAu().getIdentityCode());
			
		}
	}

	/*** 跳转到审核 */
	protected void goExamine() {
		Examine examine = new Examine();
		// Sets the local status to 1 (a first submission has no record yet), so initView
		// redirects here on the next visit without a reload.
		if (User.user.getMemberAu() == null) {
			User.user.setMemberAu(new User.MemberAu());
		}
		User.user.getMemberAu().setAuStatus(1);
		// The review screen is given status 0 for this fresh submission, separate from the status
		// 1 kept on the user record.
		examine.setReviewStatus(0);
		ExamineActivity.examine = examine;
		Intent intent = new Intent();
		intent.setClass(this, ExamineActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 资料提交
	 */
	private HttpAsyncTask.Listener listener = new HttpAsyncTask.Listener() {
		// Created and shown in onPreExecute, then dismissed in onPostExecute or fail.
		Dialog progressdialog;
		@Override
		public void onPreExecute(int requestCode) {
			progressdialog=ViewTool.createLoadingDialog(CertificationActivity.this,"正在上传");
			progressdialog.show();
		}
		@Override
		public void onPostExecute(String message,int requestCode) {
			switch (requestCode) {
			case 0:
				if(progressdialog!=null){
					progressdialog.dismiss();
				}
				try {
					JSONObject object = new JSONObject(message);
					if (object.getInt("status") == 0) {// 成功
						showToast("资料已提交");
						goExamine();//跳转到审核
					} else {// 失败
						showToast("" + object.get("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("操作失败");
				}
				break;
			}
		}
		@Override
		public HttpParameter doInBackground(HttpParameter parameter,int requestCode,Object...params) {
			switch (requestCode) {
				case 0:
					parameter.add("userId", User.user.getUserId());
					parameter.add("token", User.token);
					// Reads the field text again at send time, trimmed as in the save check.
					parameter.add("identityName", (et_identityName.getText() + "").trim());
					parameter.add("identityCode", (et_identityCode.getText() + "").trim());
					// Both photos are saved with ImageTool.saveBitmap into LionManage.ImagePath
					// under fixed names, and the files at those paths are attached as frontFile
					// and behindFile, so each submit writes over the files of the last one.
					ImageTool.saveBitmap(frontPath, LionManage.ImagePath, "frontPath_"+ ".png");
					ImageTool.saveBitmap(backPath, LionManage.ImagePath, "backPath_"+ ".png");
					parameter.addFile("frontFile", LionManage.ImagePath+ "/frontPath_"+ ".png");
					parameter.addFile("behindFile", LionManage.ImagePath+ "/backPath_"+ ".png");
					break;
			}
			return parameter;
		}
		@Override
		public boolean isPost(int requestCode) {
			// Only request 0 is ever sent, so every request is posted.
			return true;
		}
		@Override
		public void fail(int requestCode) {
			// A failure only closes the dialog; no toast is shown and the form keeps its input for
			// another try.
			if(progressdialog!=null){
				progressdialog.dismiss();
			}
		}
	};
}
