/*
 * Collects a user's company details and a business-license picture, then submits them as one
 * request for which the listener's isPost answers true. When User.user already has a company, init
 * fills the form from it and counts the stored picture as present, so resubmitting without a new
 * pick sends the stored image name instead of a file. The address comes back from MapActivity
 * through the static address and tag fields, read in onStart. The picture comes back through a
 * static listener set on ImgsActivity before the picker opens. A successful response sets
 * UserInfoActivity.tag to 1 and leaves the screen.
 */
package com.example.lion;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.lion.dialog.ChoiceDialog;
import com.example.lion.entity.Address;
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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CorporationActivity extends BaseActivity {
	
	private CorporationActivity context;
	private ImageView back;
	private TextView ok;
	private EditText et_artificialPersonName;//法人
	private EditText et_name;//公司名称
	private EditText et_position;//职位
	private EditText et_address;//地址
	private EditText et_fax;//传真
	private EditText et_tel;//电话
	private EditText et_area_code;//区号
	private ImageView business_license;//营业执照
	
	/**
	 * True once a license picture exists, either from the stored company or from a pick; submit
	 * refuses to send while it is false.
	 */
	private boolean isImage=false;
	/**
	 * Set only by a new pick; for a user with a stored company it decides between uploading the
	 * new file and resending the stored image name.
	 */
	private boolean isUpdate=false;
	
	private ImageView iv_address;
	private ImageView iv_position;
	ChoiceDialog choiceDialog;
	
	/**
	 * Static handoff for the map screen: tag 1 with a non-null address makes onStart copy the
	 * address name into the form. Tag then moves to 2, so later onStart calls leave the field
	 * alone until tag is set to 1 again.
	 */
	public static Address address;
	public static int tag = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_corporation);
		context=this;
		
		back=(ImageView)findViewById(R.id.back);
		ok=(TextView)findViewById(R.id.ok);
		et_artificialPersonName=(EditText)findViewById(R.id.et_artificialPersonName);
		et_position=(EditText)findViewById(R.id.et_position);
		et_name=(EditText)findViewById(R.id.et_name);
		et_address=(EditText)findViewById(R.id.et_address);
		et_area_code=(EditText)findViewById(R.id.et_area_code);
		et_fax=(EditText)findViewById(R.id.et_fax);
		et_tel=(EditText)findViewById(R.id.et_tel);
		business_license=(ImageView)findViewById(R.id.business_license);
		iv_address = (ImageView)findViewById(R.id.iv_address);
		iv_position = (ImageView)findViewById(R.id.iv_position);
		
		init();
	}
	private void init() {
		if(User.user.getCompany()!=null){//重新编辑，原有数据回显
			// Counts the stored license image as already uploaded, so submit passes the picture
			// check without a new pick.
			isImage=true;
			et_artificialPersonName.setText(User.user.getCompany().getBossName());
			et_position.setText(User.user.getCompany().getPost());
			et_name.setText(User.user.getCompany().getCompanyName());
			et_address.setText(User.user.getCompany().getAddress());
			// The stored fax is kept as two parts, and submit joins them again with a dash.
			et_area_code.setText(User.user.getCompany().getFax0());
			et_fax.setText(User.user.getCompany().getFax1());
			et_tel.setText(User.user.getCompany().getPhone());
			
			// Loads the stored picture from the server image path plus the stored file name, using
			// the loader and options shared through MainActivity.
			MainActivity.imageLoader.displayImage(HttpTool.ImagePath+User.user.getCompany().getCompanyImg(), business_license, MainActivity.options);
		}
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		
		iv_position.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Every option carries the value "1"; the listener below uses only the option
				// text, so the chosen title is copied into the position field.
				List<ChoiceDialog.Option> listItems = new ArrayList<ChoiceDialog.Option>();
				listItems.add(new ChoiceDialog.Option("部门主管", "1"));
				listItems.add(new ChoiceDialog.Option("车间主管", "1"));
				listItems.add(new ChoiceDialog.Option("车间经理", "1"));
				listItems.add(new ChoiceDialog.Option("总经理", "1"));
				listItems.add(new ChoiceDialog.Option("营销经理", "1"));
				listItems.add(new ChoiceDialog.Option("技术经理", "1"));
				listItems.add(new ChoiceDialog.Option("其它", "1"));
				choiceDialog = new ChoiceDialog(context, listItems, new ChoiceDialog.Listener() {
					public void click(ChoiceDialog.Option option) {
						et_position.setText(option.getOption());
					}
				});
			}
		});
		
		iv_address.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// MapActivity reads these statics instead of intent extras, so they must be set
				// before startActivity; the last address received is handed over as well and may
				// be null.
				MapActivity.tag = 3;
				MapActivity.address = address;
				Intent intent = new Intent(CorporationActivity.this,MapActivity.class);
				startActivity(intent);
			}
		});
		
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String str_artificialPersonName=et_artificialPersonName.getText().toString();
				String str_position=et_position.getText().toString();
				String str_name=et_name.getText().toString();
				String str_address=et_address.getText().toString();
				String str_fax0=et_area_code.getText().toString();
				String str_fax=et_fax.getText().toString();
				String str_tel=et_tel.getText().toString();
				
				// Fields are checked in screen order and only the first empty one is reported.
				// Whitespace-only text counts as empty, though the request later sends the
				// untrimmed text, and the picture check comes last.
				if("".equals(str_artificialPersonName.trim())){
					showToast("法人不能为空");
				}else if("".equals(str_position.trim())){
					showToast("职位不能为空");
				}else if("".equals(str_name.trim())){
					showToast("公司名称不能为空");
				}else if("".equals(str_address.trim())){
					showToast("地址不能为空");
				}else if("".equals(str_fax0.trim())){
					showToast("区号不能为空");
				}else if("".equals(str_fax.trim())){
					showToast("传真不能为空");
				}else if("".equals(str_tel.trim())){
					showToast("电话不能为空");
				}else if(!isImage){
					showToast("请上传图片");
				}else{
					// Tag 0 matches the case 0 branches of listener, which build and read this
					// request.
					new HttpAsyncTask(listener).execute(HttpTool.URL+"/api/member/company/add", 0);
				}
			}
		});
		
		business_license.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The picker result arrives through this static listener, so it must be set before
				// ImgFileListActivity starts. With getCount of 1 and the size check only the first
				// returned path is used, and an empty list changes nothing.
				ImgsActivity.listener = new ImgsActivity.Listener() {
					public void getFiles(ArrayList<String> filelist) {
						if(filelist.size()>0){
							business_license.setImageBitmap(Tool.getBitmapByWidth(filelist.get(0), 500,1));
							// Whenever a pick sets isImage this path is set too, so for a user
							// without a stored company it is always set by the time submit passes
							// validation.
							businessPath=filelist.get(0);
							isImage=true;
							isUpdate=true;
						}
					}
					public int getCount() {
						return 1;
					}
				};
				ImgFileListActivity.path="business_license.png";
				Intent intent = new Intent();
				intent.setClass(context, ImgFileListActivity.class);
				startActivity(intent);
			}
		});
	}
	public String businessPath;
	/**
	 * Drives the submit request: shows a loading dialog, fills the parameters from the form in
	 * doInBackground, and reports the server result. Both onPostExecute and fail dismiss the
	 * dialog, and fail shows no message.
	 */
	private HttpAsyncTask.Listener listener = new HttpAsyncTask.Listener() {
		Dialog progressdialog;
		public void onPreExecute(int m) {
			progressdialog=ViewTool.createLoadingDialog(CorporationActivity.this, "正在上传");
			progressdialog.show();
		}
		public void onPostExecute(String v, int m) {
			if(progressdialog!=null){
				progressdialog.dismiss();
			}
			switch (m) {
				case 0:
					try {
						JSONObject jsonObject = new JSONObject(v);
						// Status 0 means success and any other status shows the server's message;
						// a body that is not valid JSON or lacks status lands in the catch and
						// shows a generic failure toast.
						if(jsonObject.getInt("status")==0){
							showToast("提交成功");
							// The static flag read by UserInfoActivity is set only on success.
							UserInfoActivity.tag = 1;
							goBack();
						}else{
							showToast(""+jsonObject.get("message"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showToast("操作失败");
					}
					break;
			}
		}
		public boolean isPost(int m) {
			return true;
		}
		public HttpParameter doInBackground(HttpParameter hp, int m, Object... params) {
			switch (m) {
				case 0:
					hp.add("token", User.token);
					hp.add("userId", User.user.getUserId());
					hp.add("bossName", et_artificialPersonName.getText().toString());
					hp.add("post", et_position.getText().toString());
					hp.add("companyName", et_name.getText().toString());
					hp.add("address", et_address.getText().toString());
					hp.add("phone", et_tel.getText().toString());
					// Area code and number are joined with a dash, e.g. "010" and "12345678" give
					// "010-12345678", matching the two stored parts loaded in init.
					hp.add("fax", et_area_code.getText()+"-"+et_fax.getText().toString());
					
					if(User.user.getCompany()!=null){//已有公司信息：仅在重新选图时上传新图片
						if(isUpdate){
							// The picked file is written under LionManage.ImagePath with a fixed
							// name and that copy is uploaded as "file"; each submit overwrites the
							// same file.
							ImageTool.saveBitmap(businessPath, LionManage.ImagePath, "businessPath_.png");
							hp.addFile("file", LionManage.ImagePath+"/businessPath_.png");
						}else{
							// No new pick: the stored image name is sent and no file is attached.
							hp.add("companyImg", User.user.getCompany().getCompanyImg());
						}
					}else{
						// Without a stored company validation requires a pick, so businessPath is
						// set by this point.
						ImageTool.saveBitmap(businessPath, LionManage.ImagePath, "businessPath_.png");
						hp.addFile("file", LionManage.ImagePath+"/businessPath_.png");
					}
					break;
			}
			return hp;
		}
		public void fail(int m) {
			if(progressdialog!=null){
				progressdialog.dismiss();
			}
		}
	};
	@Override
	protected void onStart() {
		super.onStart();
		if(tag == 1&&address!=null){
			et_address.setEnabled(true);
			et_address.setText(address.getName());
			tag = 2;
		}
	}
}
