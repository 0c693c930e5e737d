/*
 * Shows a finished order that is handed in through the static order field, and lets the user open
 * the comment screen for it. onCreate binds the views and calls init, which first fills them from
 * the order through initView and then attaches the back and comment handlers. If order is null,
 * initView shows a toast and leaves the screen.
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

import com.example.lion.entity.Order;

public class OrderFinishActivity extends BaseActivity {
	/**
	 * Must be set by the caller before this screen starts; initView and the comment button both
	 * read it.
	 */
	public static Order							order;
	/**
	 * UI控件
	 */
	private ImageView				back;
	private OrderFinishActivity		context;

	private TextView tv_machineCode;
	private TextView tv_stoppageInfo;
	private TextView tv_maintainer_user;
	private TextView tv_maintainer_tel;
	private TextView tv_money;
	private TextView tv_accessoriesMoney;
	private TextView tv_all_money;
	private TextView tv_address_user;
	private TextView tv_submitTime;
	private TextView tv_stauts;
	private Button but_comment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		setContentView(R.layout.activity_order_finish);
		context=OrderFinishActivity.this;
		back=(ImageView) findViewById(R.id.back);
		tv_machineCode=(TextView) findViewById(R.id.tv_machineCode);
		tv_stoppageInfo=(TextView) findViewById(R.id.tv_stoppageInfo);
		tv_maintainer_user=(TextView) findViewById(R.id.tv_maintainer_user);
		tv_maintainer_tel=(TextView) findViewById(R.id.tv_maintainer_tel);
		tv_money=(TextView) findViewById(R.id.tv_money);
		tv_accessoriesMoney=(TextView) findViewById(R.id.tv_accessoriesMoney);
		tv_all_money=(TextView) findViewById(R.id.tv_all_money);
		tv_address_user=(TextView) findViewById(R.id.tv_address_user);
		tv_submitTime=(TextView) findViewById(R.id.tv_submitTime);
		tv_stauts=(TextView) findViewById(R.id.tv_stauts);
		but_comment=(Button) findViewById(R.id.but_comment);
		init();
	}

	/**
	 * 初始化方法
	 */
	private void init(){
		initView();
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				goBack();
			}});
		// Clears CommentDetailsActivity.comment so the details screen opens with no comment, and
		// passes the order id and the order through static fields before starting it.
		but_comment.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				CommentDetailsActivity.comment=null;
				CommentDetailsActivity.orderId=order.getOrderId();
				CommentActivity.order=order;
				Intent intent=new Intent(OrderFinishActivity.this, CommentDetailsActivity.class);
				OrderFinishActivity.this.startActivity(intent);
			}});
	}

	/**
	 * 当第一次进入页面加载布局时使用
	 */
	@SuppressLint("NewApi")
	private void initView(){
		// Besides order itself, getMachine, getAddress and getMaintainer must return non-null
		// values, since they are dereferenced without checks.
		if(order!=null){
			tv_money.setText("￥"+order.getPrice());
			tv_accessoriesMoney.setText("￥"+order.getAccPrice());
			tv_all_money.setText("￥"+order.getAllMoney());
			tv_machineCode.setText(order.getMachine().getMachineCode());
			tv_stoppageInfo.setText(order.getServiceInfo());
			tv_address_user.setText(order.getAddress().getContactName());
			tv_submitTime.setText(order.getSubmitTime());
			tv_stauts.setText(order.getStatus());
			tv_maintainer_user.setText(order.getMaintainer().getNickName());
			tv_maintainer_tel.setText(order.getMaintainer().getTelphone());
		}else{
			showToast("信息不全!");
			goBack();
		}
	}

}
