/*
 * Shows the review state of a certification held in the static examine field, which callers must
 * set before starting the screen. initView first resets the screen to a finished state with the
 * remark and retry button hidden, then the review status adjusts icons, text and visibility. The
 * retry button resets the member's certification status to 0 and reopens CertificationActivity.
 */
package com.example.lion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.lion.entity.Examine;
import com.example.lion.entity.User;

public class ExamineActivity extends BaseActivity {
	
	private ImageView back;
	private ImageView iv_status_arrow;
	private ImageView iv_status_yuan;
	private TextView tv_status;
	private TextView tv_remark;
	private Button but_ret;
	
	/**
	 * Read once in onCreate; when it is null initView changes nothing and the layout keeps its
	 * inflated content.
	 */
	public static Examine examine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_examine);
		
		back=(ImageView)findViewById(R.id.back);
		iv_status_arrow=(ImageView)findViewById(R.id.iv_status_arrow);
		iv_status_yuan=(ImageView)findViewById(R.id.iv_status_yuan);
		tv_status=(TextView)findViewById(R.id.tv_status);
		tv_remark=(TextView)findViewById(R.id.tv_remark);
		but_ret=(Button)findViewById(R.id.but_ret);
		
		init();
	}
	private void init() {
		back.setOnClickListener(new OnClickListener() {//返回
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		but_ret.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Status 0 is written on the in-memory user before opening CertificationActivity.
				// finish removes this screen, so going back from certification does not return to
				// the old result.
				User.user.getMemberAu().setAuStatus(0);
				Intent intent = new Intent(ExamineActivity.this,CertificationActivity.class);
				startActivity(intent);
				finish();
			}
		});
		initView();
	}
	private void initView() {
		if(examine!=null){
			// Status 2 and statuses with no case keep this text and these hidden views.
			tv_status.setText("审核完成");
			tv_remark.setText("");
			but_ret.setVisibility(View.GONE);
			tv_remark.setVisibility(View.GONE);
			
			// 0 and 1 say the review is under way, and 0 adds a waiting note; 2 shows only icons; 3
			// shows the failure text, remark and retry button. Any other value keeps the defaults.
			switch (examine.getReviewStatus()) {
				case 0:
					iv_status_arrow.setImageResource(R.drawable.examine_arrow_false);
					iv_status_yuan.setImageResource(R.drawable.examine_yuan_ing);
					tv_status.setText("审核中");
					tv_remark.setText("您的资料已提交，请耐心等待我们工作人员的审核。");
					tv_remark.setVisibility(View.VISIBLE);
					break;
				case 1:
					iv_status_arrow.setImageResource(R.drawable.examine_arrow_false);
					iv_status_yuan.setImageResource(R.drawable.examine_yuan_ing);
					tv_status.setText("审核中");
					break;
				case 2:
					iv_status_arrow.setImageResource(R.drawable.examine_arrow_true);
					iv_status_yuan.setImageResource(R.drawable.examine_yuan_true);
					break;
				case 3:
					iv_status_arrow.setImageResource(R.drawable.examine_arrow_false);
					iv_status_yuan.setImageResource(R.drawable.examine_yuan_false);
					
					tv_status.setText("审核失败");
					tv_remark.setText(examine.getRemark());
					
					but_ret.setVisibility(View.VISIBLE);
					tv_remark.setVisibility(View.VISIBLE);
					break;
			}
		}
	}
}
