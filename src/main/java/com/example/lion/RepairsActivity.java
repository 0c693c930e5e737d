/*
 * Collects a repair request (machine, optional maintainer, address, fault type and description)
 * and submits it to the server. Tapping a row starts MyMachineActivity, CollectActivity or
 * AddressListActivity after setting that class's static tag to 1. The static machine, maintainer
 * and address fields are read by initView, the submit check and the request builder. onStart calls
 * initView, so the labels reflect those fields each time the screen becomes visible. The fault
 * type comes from a ChoiceDialogUrl whose chosen option text is written into tv_fault.
 */
package com.example.lion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.lion.dialog.ChoiceDialog;
import com.example.lion.dialog.ChoiceDialogUrl;
import com.example.lion.entity.Address;
import com.example.lion.entity.Machine;
import com.example.lion.entity.Maintainer;
import com.example.lion.entity.User;
import com.example.lion.http.HttpAsyncTask;
import com.example.lion.http.HttpParameter;
import com.example.lion.http.HttpTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepairsActivity extends BaseActivity {
	/**
	 * Public statics read by initView, the submit check and doInBackground; onCreate resets two of
	 * them.
	 */
	public static Machine machine = null;
	public static Maintainer maintainer = null;
	/**
	 * Not reset in onCreate, so an address from an earlier visit stays selected.
	 */
	public static Address address = null;
	private RepairsActivity context;
	private ImageView back;
	private Button but_submit;
	private LinearLayout LinearLayout_machine;
	private LinearLayout LinearLayout_worker;
	private LinearLayout LinearLayout_fault;
	private LinearLayout LinearLayout_address;
	private TextView tv_machine;	//设备
	private TextView tv_worker;	//维修工
	private TextView tv_fault;	//故障类型
	private TextView tv_address;	//地址
	private EditText et_stopInfo;
	
	ChoiceDialogUrl choiceDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_repairs);
		context = this;
		maintainer = null;
		machine = null;
		back = (ImageView) findViewById(R.id.back);
		but_submit = (Button) findViewById(R.id.but_submit);
		LinearLayout_machine = (LinearLayout) findViewById(R.id.LinearLayout_machine);
		LinearLayout_worker = (LinearLayout) findViewById(R.id.LinearLayout_worker);
		LinearLayout_fault = (LinearLayout) findViewById(R.id.LinearLayout_fault);
		LinearLayout_address = (LinearLayout) findViewById(R.id.LinearLayout_address);
		tv_machine = (TextView) findViewById(R.id.tv_machine);
		tv_worker = (TextView) findViewById(R.id.tv_worker);
		tv_fault = (TextView) findViewById(R.id.tv_fault);
		tv_address = (TextView) findViewById(R.id.tv_address);
		et_stopInfo = (EditText) findViewById(R.id.et_stopInfo);
		init();
	}
	
	/**
	 * Refreshes the labels every time the screen becomes visible, such as after returning from a
	 * picker screen.
	 */
	@Override
	protected void onStart() {
		// 初始化各控件
		initView();
		super.onStart();
	}

	private void init() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goBack();
			}
		});
		LinearLayout_machine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyMachineActivity.tag = 1;
				Intent intent=new Intent(RepairsActivity.this,MyMachineActivity.class);
				startActivity(intent);
			}
		});
		LinearLayout_worker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CollectActivity.tag = 1;
				Intent intent=new Intent(RepairsActivity.this,CollectActivity.class);
				startActivity(intent);
			}
		});
		LinearLayout_fault.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
		LinearLayout_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddressListActivity.tag = 1;
				Intent intent=new Intent(RepairsActivity.this,AddressListActivity.class);
				startActivity(intent);
			}
		});
		
		but_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only machine and address are required; maintainer, fault type and description
				// are sent as they are.
				if(machine == null){
					showToast("请选择报修机器");
					return;
				}
				if(address == null){
					showToast("请选择报修地址");
					return;
				}
				// Task id 0 selects the submit branch in listener1's doInBackground, isPost and
				// onPostExecute.
				new HttpAsyncTask(listener1).execute(HttpTool.URL+"/api/order/submit",0);
				
			}
		});
		
		// 初始化各控件
		initView();
	}
	/**
	 * Each label shows the chosen item or a placeholder; maintainer falls back to an unassigned
	 * text, the others to not selected.
	 */
	private void initView(){
		if(maintainer != null){
			tv_worker.setText(maintainer.getNickName());
		}else{
			tv_worker.setText("未指定");
		}
		if(machine != null){
			tv_machine.setText(machine.getMachineCode());
		}else{
			tv_machine.setText("未选择");
		}
		
		if(address != null){
			tv_address.setText(address.getName());
		}else{
			tv_address.setText("未选择");
		}
	}
	/**
	 * Creates a new dialog unless the current one reports isShow(), so a tap while it is open
	 * creates nothing; both branches build the same dialog.
	 */
	private void showDialog(){
		if(choiceDialog!=null){
			if(choiceDialog.isShow()){
				
			}else{
				// Loads options from the failure-list URL under the key failureList; the picked
				// option's text goes into tv_fault and later becomes failureName.
				choiceDialog = new ChoiceDialogUrl(context,HttpTool.URL +"/api/failure/listForFailure","failureList",new ChoiceDialogUrl.Listener() {
					
					@Override
					public void click(ChoiceDialogUrl.Option option) {
						tv_fault.setText(option.getOption());
					}
				});
			}
		}else{
			
			choiceDialog = new ChoiceDialogUrl(context,HttpTool.URL +"/api/failure/listForFailure","failureList",new ChoiceDialogUrl.Listener() {
				
				@Override
				public void click(ChoiceDialogUrl.Option option) {
					tv_fault.setText(option.getOption());
				}
			});
			
		}
		
	}
	/**
	 * Turns data.list into options with name as the label and id as the value, so {name: "A", id:
	 * 3} becomes Option("A", "3"). A JSON error stops the loop and returns the options parsed so
	 * far.
	 */
	private List<ChoiceDialog.Option> getList(JSONObject data){
		List<ChoiceDialog.Option> listItems =new ArrayList<ChoiceDialog.Option>();
		try {
			JSONArray list;
			list = data.getJSONArray("list");
			for(int i=0;i<list.length();i++){
				JSONObject object = list.getJSONObject(i);
				ChoiceDialog.Option option = new ChoiceDialog.Option(""+object.get("name"),""+object.get("id"));
				listItems.add(option);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listItems;
	}
	/**
	 * Routes results by task id; only id 0 is started in this file.
	 */
	private HttpAsyncTask.Listener listener1 = new HttpAsyncTask.Listener() {
		@Override
		public void onPreExecute(int taskId) {
		}
		@Override
		public void onPostExecute(String result, int taskId) {
			switch (taskId) {
			case 0:
				try {
					JSONObject json = new JSONObject(result);
					// A status of 0 means the request was accepted, and the screen closes through
					// goBack.
					if (json.getInt("status") == 0) {
						showToast("发布成功!");
						goBack();
					}else{
						context.showToast("" + json.get("message"));
					}
		        }catch (JSONException e) {
		            e.printStackTrace();
		            context.showToast("操作失败");
		        }
				break;
			case 1:
				try {
					JSONObject json = new JSONObject(result);
					if (json.getInt("status") == 0) {
						JSONObject data = json.getJSONObject("data");
						getList(data);
					}else{
						context.showToast("" + json.get("message"));
					}
		        }catch (JSONException e) {
		            e.printStackTrace();
		            context.showToast("操作失败");
		        }
				break;
			case 2:
				try {
					JSONObject json = new JSONObject(result);
					if (json.getInt("status") == 0) {
						
					}else{
						context.showToast("" + json.get("message"));
					}
		        }catch (JSONException e) {
		            e.printStackTrace();
		            context.showToast("操作失败");
		        }
				break;
			}
			
		}
		@Override
		public void fail(int taskId) {
			
		}
		@Override
		public HttpParameter doInBackground(HttpParameter httpParam, int taskId, Object... tParams) {
			switch (taskId) {
			case 0:	// 提交订单
				httpParam.add("token", User.token);
				httpParam.add("userId", User.user.getUserId());
				// Machine and address were checked non-null on the submit click and are read again
				// here.
				httpParam.add("machineId", machine.getMachineId());
				httpParam.add("addressId", address.getAddressId());
				// Appending to an empty string turns the edit text's content into a String, which
				// may be empty.
				httpParam.add("failureInfo" , et_stopInfo.getText() + "");
				// The maintainer is optional, so maintainerId is left out entirely when none was
				// chosen.
				if(maintainer != null){
					httpParam.add("maintainerId", maintainer.getUserId());
				}
				// Sends whatever tv_fault shows, which is the layout's own text if no option was
				// picked.
				httpParam.add("failureName", tv_fault.getText() + "");
				break;
			case 1:	
				httpParam.add("token", User.token);
				httpParam.add("userId", User.user.getUserId());
				break;
			}
			return httpParam;
		}
		@Override
		public boolean isPost(int taskId) {
			// Defaults to POST; ids 1 and 2 use GET.
			boolean isPost = true;
			switch (taskId) {
			case 0:	
				isPost  = true;
				break;
			case 1:
				isPost  = false;
				break;
			case 2:
				isPost  = false;
				break;
			}
			return isPost;
		}
	};
}
