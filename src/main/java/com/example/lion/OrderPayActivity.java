/*
 * Shows one repair order taken from the static order field: machine code, fault text, maintainer
 * name and phone, and the labour, parts and total amounts. It then leads on to payment. onCreate
 * binds every view before calling init, which fills the views through initView and wires the back,
 * pay and call buttons. The pay button passes the same order to PayActivity through that class's
 * static field before starting it.
 */
package com.example.lion;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.lion.dialog.CallDialog;
import com.example.lion.entity.Order;

public class OrderPayActivity extends BaseActivity {

	/**
	 * Must be set before this activity starts, because initView reads it during onCreate; when it
	 * is null, the screen shows an incomplete-info toast and calls goBack.
	 */
	public static Order order = null;
	
	private ImageView back;
	
	private ImageView iv_call;
	private Button but_pay;
	
	private TextView tv_machineCode;		//机器
	private TextView tv_stoppageInfo;		//故障描述
	private TextView tv_maintainer_user;	//维修工
	private TextView tv_maintainer_tel;		//电话
	private TextView tv_money;				//工时
	private TextView tv_accessoriesMoney;	//配件
	private TextView tv_all_money;			//总金额
	
	
	private OrderPayActivity context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Registers this screen with the shared SysApplication instance, on which PayActivity
		// later calls close() after a confirmed payment.
		SysApplication.getInstance().set(this);
		setContentView(R.layout.activity_order_pay);
		
		context = this;
		
		back = (ImageView) findViewById(R.id.back);
		
		tv_machineCode = (TextView) findViewById(R.id.tv_machineCode);		
		iv_call = (ImageView) findViewById(R.id.iv_call);		
		tv_stoppageInfo = (TextView) findViewById(R.id.tv_stoppageInfo);		
		tv_maintainer_user = (TextView) findViewById(R.id.tv_maintainer_user);		
		tv_maintainer_tel = (TextView) findViewById(R.id.tv_maintainer_tel);		
		tv_money = (TextView) findViewById(R.id.tv_money);		
		tv_accessoriesMoney = (TextView) findViewById(R.id.tv_accessoriesMoney);		
		tv_all_money = (TextView) findViewById(R.id.tv_all_money);		
		
		but_pay = (Button) findViewById(R.id.but_pay);
		
		// Runs after all findViewById calls because initView writes straight into these views.
		init();
	}

	
	
	private void init() {
		initView();
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goBack();
			}
		});
		
		but_pay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(order != null){
					// With the constant on the left, a null status falls to the else branch
					// instead of throwing.
					if(Order.OrderStateFinish.equals(order.getStatus())){
						showToast("该订单已支付，请勿重复操作");
						goBack();
					}else{
						// The hand-off has to happen before startActivity, since PayActivity reads
						// its static order while building its screen.
						PayActivity.order = order;
						Intent intent=new Intent(OrderPayActivity.this,PayActivity.class);
						startActivity(intent);
					}
				}else{
					showToast("订单出错");
				}
			}
		});
	}
	
	/**
	 * 初始化各控件
	 */
	@SuppressLint("NewApi") private void initView(){
		if(order != null){
			tv_money.setText("￥" + order.getPrice());
			tv_accessoriesMoney.setText("￥" + order.getAccPrice());
			tv_all_money.setText("￥"+order.getAllMoney());
			tv_machineCode.setText(order.getMachine().getMachineCode());
			tv_stoppageInfo.setText(order.getServiceInfo());
			tv_maintainer_user.setText(order.getMaintainer().getNickName());
			tv_maintainer_tel.setText(order.getMaintainer().getTelphone());
			
			iv_call.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The number is read back from the displayed text, and the empty-string prefix
					// turns the CharSequence into a String.
					new CallDialog(OrderPayActivity.this,""+tv_maintainer_tel.getText());
				}
			});
		}else{
			showToast("信息不全!");
			goBack();
		}
		
		
	}

}
