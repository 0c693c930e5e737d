/*
 * Lets the user pick a payment method for the order in the static order field, confirm it in a
 * dialog, and post the payment to the server. onCreate binds the views, then init wires the back
 * and confirm buttons and calls initView. initView builds two PayType entries: id 0 starts checked
 * and id 1 is cash. These are shown through PayAdapter, and the item listener keeps one entry
 * checked. Confirming starts HttpAsyncTask with task id 0, which links doInBackground
 * (parameters), isPost (method) and onPostExecute (result) through that id.
 */
package com.example.lion;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.lion.adapter.PayAdapter;
import com.example.lion.dialog.OkDialog;
import com.example.lion.entity.Order;
import com.example.lion.entity.PayType;
import com.example.lion.entity.User;
import com.example.lion.http.HttpAsyncTask;
import com.example.lion.http.HttpParameter;
import com.example.lion.http.HttpTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseActivity {

	/**
	 * Filled in by OrderPayActivity just before it starts this screen.
	 */
	public static Order order = null;
	private PayActivity context;
	private ImageView back;
	private Button pay_ok;
	private ListView listView;
	private PayAdapter adapter;
	private List<PayType> listItems;
	private TextView tv_all_money;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pay);

		context = this;
		back = (ImageView) findViewById(R.id.back);
		pay_ok = (Button) findViewById(R.id.pay_ok);
		tv_all_money = (TextView) findViewById(R.id.tv_all_money);
		listView = (ListView) findViewById(R.id.list);
		
		init();
	}
	
	private void init() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goBack();
			}
		});
		pay_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PayType payType = null;
				String str = "";
				// Scans every entry and keeps the last checked one; if none is checked, payType
				// stays null and the click does nothing.
				for(int i=0;i<listItems.size();i++){
					if(listItems.get(i).isCleck()){
						payType = listItems.get(i);
					}
				}
				if(payType != null){
					// The cases match the ids given in initView; any other id would leave the
					// prompt empty.
					switch (payType.getId()) {
					case 0:
						//支付宝
						str="提示：该操作只是模拟支付宝操作,仅供测试使用，不会实际扣费。是否支付？";
						
						break;
					case 1:
						//现金
						str="提示：你选择了线下现金支付，请仔细核对清楚。祝您们合作愉快。";
						break;
					}
					OkDialog okDialog = new OkDialog(context,str);
					okDialog.setListener(new OkDialog.Listener() {
						
						@Override
						public void okClick() {
							// Task id 0 selects the order-payment branch in each listener method.
							new HttpAsyncTask(listener).execute(HttpTool.URL+"/api/order/pay",0);
						}
						
						@Override
						public void closeClick() {
							
						}
					}, "关闭","确定");
					okDialog.show();
				}
			}
		});
		
		// 初始化各控件
		initView();
	}
	/**
	 * 初始化各控件,加载view
	 */
	private void initView(){
		// A finished order shows a toast and calls goBack, but the total and the list below are
		// still set up; a null order skips only the total.
		if(order!=null){
			if(Order.OrderStateFinish.equals(order.getStatus())){
				showToast("该订单已支付，请勿重复操作");
				goBack();
			}
			tv_all_money.setText("￥" +order.getAllMoney());
		}else{
			showToast("信息不全!");
			goBack();
		}
		
//		先创建支付方式列表
		listItems = new ArrayList<PayType>();
			// Entry 0 starts checked, so confirming works even if the user never taps the list.
			PayType dataMap = new PayType();
			dataMap.setId(0);
			dataMap.setCleck(true);
			dataMap.setIoc(R.drawable.pay_alipay_ioc);
			dataMap.setName("支付宝");
			dataMap.setRemarks("要支付，我就要支付宝");
			listItems.add(dataMap);
			
			dataMap = new PayType();
			dataMap.setCleck(false);
			dataMap.setId(1);
			dataMap.setIoc(R.drawable.pay_cash_ioc);
			dataMap.setName("现金");
			dataMap.setRemarks("现金支付，线下支付。");
			listItems.add(dataMap);
		
//		创建adapter
		adapter = new PayAdapter(context, listItems);
//		把adapter添加到listview
		listView.setAdapter(adapter);
//		为listview注册监听
		listView.setOnItemClickListener(new ItemClickListener());
	}

	/**
	 * Clears every entry and then checks the tapped position. For example, tapping position 1
	 * turns [true, false] into [false, true]. The adapter is then told to redraw.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		//item被点击时呼叫的方法
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int i, long arg3) {
			for(int j=0;j<listItems.size();j++){
				listItems.get(j).setCleck(false);
			}
			listItems.get(i).setCleck(true);
			adapter.notifyDataSetInvalidated();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Routes all results by task id; init here only ever starts id 0, while ids 1 and 2 have their
	 * own parameters and result handling.
	 */
	private HttpAsyncTask.Listener listener = new HttpAsyncTask.Listener() {
		@Override
		public void onPreExecute(int taskId) {
			
		}
		@Override
		public void onPostExecute(String result, int taskId) {
			switch (taskId) {
			case 0:
				try {
					JSONObject json = new JSONObject(result);
					// A status of 0 means success; any other value shows the server's message
					// text.
					if (json.getInt("status") == 0) {
						showToast("支付已确认");
						// After a confirmed payment, closes the shared SysApplication instance and
						// then leaves this screen.
						SysApplication.getInstance().close();
						goBack();
					}else{
						showToast("" + json.get("message"));
					}
		        }catch (JSONException e) {
		            // Malformed JSON or a missing status key lands here and shows a generic
		            // failure toast.
		            e.printStackTrace();
		            showToast("操作失败");
		        }
				break;
			case 1:
				try {
					JSONObject json = new JSONObject(result);
					if (json.getInt("status") == 0) {
						showToast("模拟支付成功");
						SysApplication.getInstance().close();
						goBack();
					}else{
						showToast("" + json.get("message"));
					}
		        }catch (JSONException e) {
		            e.printStackTrace();
		            showToast("操作失败");
		        }
				break;
			case 2:
				try {
					JSONObject json = new JSONObject(result);
					if (json.getInt("status") == 0) {
						
					}else{
						showToast("" + json.get("message"));
					}
		        }catch (JSONException e) {
		            e.printStackTrace();
		            showToast("操作失败");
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
			case 0:	// 支付订单
				httpParam.add("token", User.token);
				httpParam.add("userId", User.user.getUserId());
				// The order is read when the request is built, so the static field must still hold
				// it at that time.
				httpParam.add("orderId", order.getOrderId());
				break;
			case 1:	
					httpParam.add("token", User.token);
					httpParam.add("userId", User.user.getUserId());
					// The page number is sent as the string "0".
					httpParam.add("page", "" + 0);
				break;
			case 2:
					// Uses the third extra argument passed to the task as the id.
					httpParam.add("id", tParams[2] + "");
					httpParam.add("token", User.token);
					httpParam.add("userId", User.user.getUserId());
				break;
			}
			return httpParam;
		}
		@Override
		public boolean isPost(int taskId) {
			// Defaults to POST for any id not listed.
			boolean isPost = true;
			switch (taskId) {
			case 0:	
				isPost  = true;
				break;
			case 1:
				isPost  = false;
				break;
			case 2:
				isPost  = true;
				break;
			}
			return isPost;
		}
	};
}
