/*
 * Shows one compensation order, with its paid amount, service info and maintainer name and phone,
 * and lets the user call the maintainer or go on to payment. The order arrives through the static
 * order field, which the caller assigns before starting the activity. onCreate binds the views and
 * calls init, which fills them through initView and then wires the back and pay buttons. Paying
 * passes the same order to PayActivity through its static field, unless the status already equals
 * Order.OrderStateFinish.
 */
package com.example.lion;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.lion.dialog.CallDialog;
import com.example.lion.entity.Order;

/**
 * OrderIndemnityActivity 赔偿
 * */
public class OrderIndemnityActivity extends BaseActivity {
	private OrderIndemnityActivity context;
	/**
	 * Static handoff from the launching screen, so it must be set before startActivity. When it is
	 * null, initView shows a toast and leaves.
	 */
	public static Order order; // 订单信息
	private ImageView back; // 返回按钮
	private ImageView iv_call; // 拨打电话
	private TextView tv_stoppageInfo; // 故障信息
	private TextView tv_maintainer_user; // 维修工名称
	private TextView tv_maintainer_tel; // 维修工电话
	private TextView tv_all_money; // 实付款
	private Button but_pay; // 付款按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SysApplication.getInstance().set(this);
		setContentView(R.layout.activity_order_indmnity);
		context = this;
		back = (ImageView) findViewById(R.id.back);
		iv_call = (ImageView) findViewById(R.id.iv_call);
		tv_stoppageInfo = (TextView) findViewById(R.id.tv_stoppageInfo);
		tv_maintainer_user = (TextView) findViewById(R.id.tv_maintainer_user);
		tv_maintainer_tel = (TextView) findViewById(R.id.tv_maintainer_tel);
		tv_all_money = (TextView) findViewById(R.id.tv_all_money);
		but_pay = (Button) findViewById(R.id.but_pay);

		init();
	}

	private void init() {
		// Even when initView calls goBack for a null order, the listeners below are still
		// attached, so the pay handler checks order for null again.
		initView();

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		but_pay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (order != null) {
					// A finished order is not paid twice: the user gets a toast and the screen
					// closes.
					if (Order.OrderStateFinish.equals(order.getStatus())) {
						showToast("该订单已支付，请勿重复操作");
						goBack();
					} else {
						// PayActivity reads its order from a static field, so it is assigned
						// before the activity starts.
						PayActivity.order = order;
						Intent intent = new Intent(OrderIndemnityActivity.this,
								PayActivity.class);
						startActivity(intent);
					}
				} else {
					showToast("订单出错");
				}
			}
		});
	}

	/**
	 * 加载数据
	 * */
	@SuppressLint("NewApi")
	private void initView() {
		if (order != null) {
			// The price string is parsed as a float, so "12" is shown as "￥12.0", and a
			// non-numeric price throws NumberFormatException.
			tv_all_money.setText("￥" + Float.parseFloat(order.getPrice()));
			tv_stoppageInfo.setText(order.getServiceInfo());
			tv_maintainer_user.setText(order.getMaintainer().getNickName());
			tv_maintainer_tel.setText(order.getMaintainer().getTelphone());
			iv_call.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Dials the number read back from the text view, so the call goes to the
					// number on screen.
					new CallDialog(OrderIndemnityActivity.this, ""
							+ tv_maintainer_tel.getText()); // 跳转到拨打电话界面
				}
			});
		} else {
			showToast("信息不全!");
			goBack();
		}
	}
}
