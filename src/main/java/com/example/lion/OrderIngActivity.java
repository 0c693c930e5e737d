/*
 * Shows one open order: its address, submit time, machine code and image, failure info, and the
 * maintainer once one is assigned. One of three progress steps is highlighted by status, and the
 * order is read from the static order field that the launching screen sets. The cancel button
 * opens a PopDialog that asks for a reason. Confirming it sends /api/order/cancel through
 * HttpAsyncTask with flag 0, and the shared listener adds the parameters for that flag, chooses
 * POST and handles the reply. A reply with status 0 closes the screen.
 */
package com.example.lion;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.lion.dialog.CallDialog;
import com.example.lion.dialog.PopDialog;
import com.example.lion.entity.Order;
import com.example.lion.entity.User;
import com.example.lion.http.HttpAsyncTask;
import com.example.lion.http.HttpParameter;
import com.example.lion.http.HttpTool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OrderIngActivity 进行中订单
 * */
public class OrderIngActivity extends BaseActivity {
	private OrderIngActivity context;
	/**
	 * Set by the list screen before launch. doInBackground reads its orderId when the cancel
	 * request runs, so it must still be set at that point.
	 */
	public static Order order; // 订单信息
	private ImageView back; // 返回按钮
	private TextView tv_cancel; // 取消按钮
	private TextView tv_address_user; // 收件人
	private TextView tv_address; // 收件人地址
	private TextView tv_submitTime; // 提交时间
	private TextView tv_machineCode; // 机器编号
	private ImageView iv_machine_images; // 机器图片
	private ImageView iv_call; // 打电话
	private TextView tv_stoppageInfo; // 故障信息
	private LinearLayout ll_maintainer; // 如果有接单就显示维修工信息
	private TextView tv_maintainer_user; // 维修工名称
	private TextView tv_maintainer_tel; // 维修工电话
	private TextView tv_release; // 发布
	private TextView tv_receiving; // 接单
	private TextView tv_repair; // 维修中

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_ing);
		context = this;
		back = (ImageView) findViewById(R.id.back);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_address_user = (TextView) findViewById(R.id.tv_address_user);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_submitTime = (TextView) findViewById(R.id.tv_submitTime);
		tv_machineCode = (TextView) findViewById(R.id.tv_machineCode);
		iv_machine_images = (ImageView) findViewById(R.id.iv_machine_images);
		iv_call = (ImageView) findViewById(R.id.iv_call);
		tv_stoppageInfo = (TextView) findViewById(R.id.tv_stoppageInfo);
		ll_maintainer = (LinearLayout) findViewById(R.id.ll_maintainer);
		tv_maintainer_user = (TextView) findViewById(R.id.tv_maintainer_user);
		tv_maintainer_tel = (TextView) findViewById(R.id.tv_maintainer_tel);
		tv_release = (TextView) findViewById(R.id.tv_release);
		tv_receiving = (TextView) findViewById(R.id.tv_receiving);
		tv_repair = (TextView) findViewById(R.id.tv_repair);
		init();
	}

	private void init() {
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		tv_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog gathers a free-text reason that is sent as the cancel remark.
				final PopDialog popDialog = new PopDialog(context, "取消订单");
				popDialog.setRemarks("取消订单可能会引发赔偿");
				popDialog.setInput("请填写原因");
				popDialog.setListener("确定取消", new PopDialog.Listener() {
					@Override
					public void click() {
						// Flag 0 selects the cancel branches of listener. The typed reason goes
						// along as an extra execute argument, and doInBackground reads it back as
						// value[2].
						new HttpAsyncTask(listener).execute(HttpTool.URL
								+ "/api/order/cancel", 0, popDialog.getInput()); // 取消订单
					}
				});
				popDialog.show();
			}
		});
		initView();
	}

	/**
	 * 加载数据
	 * */
	@SuppressLint("NewApi")
	private void initView() {
		if (order != null) {
			tv_address_user.setText(order.getAddress().getContactName());
			tv_address.setText(order.getAddress().getName());
			tv_submitTime.setText(order.getSubmitTime());
			tv_machineCode.setText(order.getMachine().getMachineCode());
			MainActivity.imageLoader.displayImage(HttpTool.ImagePath
					+ order.getMachine().getMachineImgs(), iv_machine_images,
					MainActivity.options);
			tv_stoppageInfo.setText(order.getFailureInfo());
			// The maintainer panel stays hidden while no maintainer is assigned or the order is
			// still waiting. The call button is wired only when the panel is shown.
			if (order.getMaintainer() == null
					|| Order.OrderStateWait.equals(order.getStatus())) {
				ll_maintainer.setVisibility(View.GONE);
			} else {
				ll_maintainer.setVisibility(View.VISIBLE);
				tv_maintainer_user.setText(order.getMaintainer().getNickName());
				tv_maintainer_tel.setText(order.getMaintainer().getTelphone());
				iv_call.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						new CallDialog(OrderIngActivity.this, ""
								+ tv_maintainer_tel.getText());
					}
				});
			}
			// All three step backgrounds are cleared and cancel is hidden first, so that only the
			// matching branch below highlights one step and shows cancel again.
			tv_release.setBackground(null);
			tv_receiving.setBackground(null);
			tv_repair.setBackground(null);
			tv_cancel.setVisibility(View.INVISIBLE);
			// 判断是否已经接单
			if (Order.OrderStateWait.equals(order.getStatus())) {
				// 已发布未接单
				tv_cancel.setVisibility(View.VISIBLE);
				// The highlighted step's label is replaced with the raw status text.
				tv_release.setText(order.getStatus());
				tv_release.setBackgroundResource(R.drawable.order_bg_yuan_xiao);
			} else if(Order.OrderStateReceive.equals(order.getStatus())){
				// Cancel is offered only for the waiting and received states. Once the status is
				// under way, the button stays hidden.
				tv_cancel.setVisibility(View.VISIBLE);
				tv_receiving.setText(order.getStatus());
				tv_receiving.setBackgroundResource(R.drawable.order_bg_yuan_xiao);
			} else if(Order.OrderStateUnderWay.equals(order.getStatus())){
				tv_repair.setText(order.getStatus());
				tv_repair.setBackgroundResource(R.drawable.order_bg_yuan_xiao);
			} else {
				// For any other status, such as cancelled or closed orders opened from the list,
				// the status is shown on the middle step and the outer steps are hidden.
				tv_receiving.setText(order.getStatus());
				tv_release.setVisibility(View.INVISIBLE);
				tv_receiving.setBackgroundResource(R.drawable.order_bg_yuan_xiao);
				tv_repair.setVisibility(View.INVISIBLE);
			}
		} else {
			showToast("信息不全!");
			goBack();
		}
	}

	private HttpAsyncTask.Listener listener = new HttpAsyncTask.Listener() {
		@Override
		public void onPreExecute(int flag) {
		}

		@Override
		public void onPostExecute(String result, int flag) {
			JSONObject json;
			switch (flag) {
			case 0:// 取消订单
				try {
					// Status 0 means success and closes the screen. Otherwise the server's message
					// is shown, and a reply that is not JSON shows "操作失败".
					json = new JSONObject(result);
					if (json.getInt("status") == 0) {
						showToast("取消成功");
						goBack();
					} else {
						showToast("" + json.get("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("操作失败");
				}
				break;
			case 1:
				try {
					json = new JSONObject(result);
					if (json.getInt("status") == 0) {
						showToast("取消成功");
						goBack();
					} else {
						showToast("" + json.get("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("操作失败");
				}
				break;
			case 2:
				try {
					json = new JSONObject(result);
					if (json.getInt("status") != 0) {
						showToast("" + json.get("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("操作失败");
				}
				break;
			}
		}

		@Override
		public boolean isPost(int flag) {
			// Chooses the HTTP method per flag: flags 0 and 2 use POST, flag 1 does not, and any
			// other flag falls back to POST.
			switch (flag) {
			case 0:
				return true;
			case 1:
				return false;
			case 2:
				return true;
			}
			return true;
		}

		@Override
		public HttpParameter doInBackground(HttpParameter parameter, int flag,
				Object... value) {
			switch (flag) {
			case 0:
				// The token and userId come from static User state, so User.user must be non-null
				// when the request is built.
				parameter.add("token", User.token);
				parameter.add("userId", User.user.getUserId());
				parameter.add("orderId", order.getOrderId());
				// The dialog input is turned into a string, so a null value would be sent as the
				// text "null".
				parameter.add("remark", "" + value[2]);
				break;
			case 1:
				parameter.add("token", User.token);
				parameter.add("userId", User.user.getUserId());
				parameter.add("page", "0");
				break;
			case 2:
				parameter.add("orderId", "" + value[2]);
				parameter.add("token", User.token);
				parameter.add("userId", User.user.getUserId());
				break;
			}
			return parameter;
		}

		// A network failure runs this empty handler, so no toast or other feedback follows.
		@Override
		public void fail(int flag) {

		}
	};
}
