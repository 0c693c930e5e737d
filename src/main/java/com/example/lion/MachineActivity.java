/*
 * Screen for adding or editing one machine record (model, machine code, out code, out date and one
 * photo), chosen by whether the static machine field is null when the activity starts. initView
 * fills or clears the fields, the click handlers gather input through a date picker, a model query
 * dialog and an image picker, and submit validates before running HttpAsyncTask with type 0 (add)
 * or 1 (update). The shared listener turns that type into POST parameters from the current field
 * values in doInBackground, then parses the JSON reply in onPostExecute and leaves the screen when
 * status is 0.
 */
package com.example.lion;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.lion.dialog.BigImageDialog;
import com.example.lion.dialog.ImageDialog;
import com.example.lion.dialog.QueryDialog;
import com.example.lion.entity.Machine;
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
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MachineActivity extends BaseActivity {

	// 机型
	private TextView et_model;
	// 机号
	private EditText et_machineCode;
	// 出厂编号
	private EditText et_outCode;
	// 出厂日期
	private TextView et_outDate;
	// 返回按钮
	private ImageView back;
	// 提交
	private TextView tv_add;
	// 标题
	private TextView title;
	private MachineActivity context;
	/**
	 * Set by the caller before this activity starts; null means add mode, non-null means the
	 * record is shown and submit sends an update for its machineId.
	 */
	public static Machine machine;
	private ImageView images;
	private TextView tv_images;
	/**
	 * Local file path of the picked photo; stays null until the picker returns at least one file.
	 */
	public String imagesPath;
	private LinearLayout ll_model;
	private LinearLayout ll_outDate;

	ImageDialog photo;

	/**
	 * Submit is refused until this is true, which happens either when an existing machine is
	 * loaded or when a photo is picked.
	 */
	private boolean isImage = false;
	/**
	 * Only a newly picked photo sets this, so an update re-uploads the image only when it changed
	 * and otherwise resends the old machineImgs value.
	 */
	private boolean isUpdate = false;

	/**
	 * Today's date, captured when the activity instance is created, serves both as the picker's
	 * initial date and as the latest date the picker will accept.
	 */
	private Calendar cdar = Calendar.getInstance();
	private int mYear = cdar.get(Calendar.YEAR);
	private int mMonth = cdar.get(Calendar.MONTH);
	private int mDay = cdar.get(Calendar.DAY_OF_MONTH);

	/**
	 * 初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_machine);
		context = this;
		back = (ImageView) findViewById(R.id.back);
		tv_add = (TextView) findViewById(R.id.tv_add);
		title = (TextView) findViewById(R.id.title);

		images = (ImageView) findViewById(R.id.images);
		et_machineCode = (EditText) findViewById(R.id.et_machineCode);
		et_model = (TextView) findViewById(R.id.et_model);
		et_outCode = (EditText) findViewById(R.id.et_outCode);
		et_outDate = (TextView) findViewById(R.id.et_outDate);
		tv_images = (TextView) findViewById(R.id.tv_images);
		ll_model = (LinearLayout) findViewById(R.id.ll_model);
		ll_outDate = (LinearLayout) findViewById(R.id.ll_outDate);

		init();
	}

	private void init() {
		// 返回按钮
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyMachineActivity.isBack = true;
				goBack();
			}
		});

		ll_outDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new DatePickerDialog(context,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// Compares year, then month, then day, so a later year, or the
								// same year with a later month, or the same month with a later
								// day, is rejected with a toast and the field keeps its old text.
								if (year > mYear) {
									showToast("日期不能超过今天");
								} else if (year == mYear && monthOfYear > mMonth) {
									showToast("日期不能超过今天");
								} else if (year == mYear && monthOfYear == mMonth
										&& dayOfMonth > mDay) {
									showToast("日期不能超过今天");
								} else {
									// monthOfYear is zero-based, so picking month index 2 and day
									// 7 shows as "year-3-7".
									et_outDate.setText(year + "-" + (monthOfYear + 1)
											+ "-" + dayOfMonth);
								}
							}
						}, mYear, mMonth, mDay).show();
			}
		});

		ll_model.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new QueryDialog(context, new QueryDialog.Listener() {

					@Override
					public void click(String str) {
						et_model.setText(str);
					}
				});
			}
		});

		tv_images.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showImage();
			}
		});

		images.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Preview order: a freshly picked local file first, then the saved server image of
				// an existing machine, otherwise no image exists yet and the picker opens instead.
				String[] pics = new String[1];
				if (imagesPath != null) {
					pics[0] = "file://" + imagesPath;
				} else {
					if (machine == null) {
						showImage();
						return;
					}
					pics[0] = HttpTool.ImagePath + machine.getMachineImgs();
				}
				BigImageDialog dialog = new BigImageDialog(context, pics);
				dialog.show();
			}
		});

		tv_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String str_machineCode = et_machineCode.getText().toString();
				String str_model = et_model.getText().toString();
				String str_outDate = et_outDate.getText().toString();
				String str_outCode = et_outCode.getText().toString();
				// Checks run in order and only the first empty field is reported; text of only
				// spaces counts as empty.
				if ("".equals(str_machineCode.trim())) {
					showToast("机号不能为空");
				} else if ("".equals(str_model.trim())) {
					showToast("机型不能为空");
				} else if ("".equals(str_outCode.trim())) {
					showToast("出厂编号不能为空");
				} else if ("".equals(str_outDate.trim())) {
					showToast("出厂日期不能为空");
				} else if (!isImage) {
					showToast("请上传图片");
				} else {
					// The second execute argument is the type that the listener receives in every
					// callback, so 1 selects the update branches and 0 the add branches.
					if (machine != null) {
						new HttpAsyncTask(listener).execute(HttpTool.URL
								+ "/api/machine/update", 1);
					} else {
						new HttpAsyncTask(listener).execute(HttpTool.URL
								+ "/api/machine/add", 0);
					}
				}
			}
		});

		initView();
	}

	public void showImage() {
		// The picker reads this static listener, so it must be set before the picker activity
		// starts; getCount returns 1 and only the first returned file is used, while an empty list
		// leaves the image and flags unchanged.
		ImgsActivity.listener = new ImgsActivity.Listener() {

			@Override
			public void getFiles(ArrayList<String> filelist) {
				if (filelist.size() > 0) {
					images.setScaleType(ScaleType.FIT_CENTER);
					images.setImageBitmap(Tool.getBitmapByWidth(
							filelist.get(0), 500, 1));
					imagesPath = filelist.get(0);
					isImage = true;
					isUpdate = true;
				}
			}

			@Override
			public int getCount() {
				return 1;
			}
		};
		ImgFileListActivity.path = "machine.png";
		Intent intent = new Intent();
		intent.setClass(context, ImgFileListActivity.class);
		startActivity(intent);
	}

	@SuppressLint("NewApi")
	private void initView() {
		// Add mode clears every field; detail mode loads the stored image and marks isImage true
		// so the record can be resubmitted without picking a photo again.
		if (machine == null) {
			title.setText("新增机器");
			et_machineCode.setText("");
			et_model.setText("");
			et_outDate.setText("");
			et_outCode.setText("");
		} else {
			title.setText("机器详情");
			isImage = true;
			images.setScaleType(ScaleType.FIT_CENTER);
			MainActivity.imageLoader.displayImage(HttpTool.ImagePath
					+ machine.getMachineImgs(), images, MainActivity.options);
			et_machineCode.setText(machine.getMachineCode());
			et_outDate.setText(machine.getOutDate());
			et_outCode.setText(machine.getOutCode());
			et_model.setText(machine.getModel());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		photo.onActivityResult(data, requestCode);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * One listener serves both add and update; the progress dialog made in onPreExecute is kept in
	 * a field so onPostExecute or fail can close it.
	 */
	private HttpAsyncTask.Listener listener = new HttpAsyncTask.Listener() {
		public Dialog progressdialog;

		@Override
		public void onPreExecute(int type) {
			progressdialog = ViewTool.createLoadingDialog(MachineActivity.this,
					"正在上传");
			progressdialog.show();
		}

		@Override
		public void onPostExecute(String result, int type) {
			if (progressdialog != null) {
				progressdialog.dismiss();
			}
			JSONObject object = null;
			// For add and update, status 0 means success and returns to the previous screen; any
			// other status shows the server's message, and a reply that is not JSON or lacks
			// status shows a generic failure toast.
			switch (type) {
			case 0:
				try {
					object = new JSONObject(result);
					if (object.getInt("status") == 0) {
						showToast("添加成功");
						goBack();
					} else {
						showToast(object.get("message") + "");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("操作失败");
				}
				break;
			case 1:
				try {
					object = new JSONObject(result);
					if (object.getInt("status") == 0) {
						showToast("已更新");
						goBack();
					} else {
						showToast(object.get("message") + "");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("操作失败");
				}
				break;
			case 2:
				try {
					object = new JSONObject(result);
					if (object.getInt("status") == 0) {
					} else {
						showToast(object.get("message") + "");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("操作失败");
				}
				break;
			}

		}

		@Override
		public HttpParameter doInBackground(HttpParameter hp, int type,
				Object... values) {
			switch (type) {
			case 0:
				hp.add("token", User.token);
				hp.add("userId", User.user.getUserId());
				hp.add("model", et_model.getText().toString());
				hp.add("outCode", et_outCode.getText().toString());
				hp.add("outDate", et_outDate.getText().toString());
				hp.add("machineCode", et_machineCode.getText().toString());
				// The picked image is saved under one fixed file name in LionManage.ImagePath and
				// that copy is attached as "file", so each upload overwrites the previous copy.
				ImageTool.saveBitmap(imagesPath, LionManage.ImagePath,
						"machine_.png");
				hp.addFile("file", LionManage.ImagePath + "/machine_.png");
				break;
			case 1:
				hp.add("token", User.token);
				hp.add("userId", User.user.getUserId());
				// machine is non-null here because the submit handler only chooses type 1 when a
				// machine was loaded.
				hp.add("machineId", machine.getMachineId());
				hp.add("outCode", et_outCode.getText().toString());
				hp.add("outDate", et_outDate.getText().toString());
				hp.add("model", et_model.getText().toString());
				hp.add("machineCode", et_machineCode.getText().toString());
				if (isUpdate) {
					ImageTool.saveBitmap(imagesPath, LionManage.ImagePath,
							"machine_.png");
					hp.addFile("file", LionManage.ImagePath + "/machine_.png");
				} else {
					hp.add("machineImgs", machine.getMachineImgs());
				}
				break;
			case 2:
				hp.add("token", User.token);
				hp.add("userId", User.user.getUserId());
				break;
			}
			return hp;
		}

		@Override
		public boolean isPost(int type) {
			// Every type, including any unknown one, is sent as POST.
			switch (type) {
			case 0:
				return true;
			case 1:
				return true;
			case 2:
				return true;
			}
			return true;
		}

		@Override
		public void fail(int type) {
			if (progressdialog != null) {
				progressdialog.dismiss();
			}
		}
	};

	/**
	 * 监听返回键，返回上一页
	 */
	@Override
	public void onBackPressed() {
		// Besides the default back handling, the back key sets the same MyMachineActivity flag and
		// calls goBack, matching the back button in the title bar.
		super.onBackPressed();
		MyMachineActivity.isBack = true;
		goBack();
	}
}
