/*
 * Lets the user rate the maintainer of the static order on three scales and add text, then posts
 * the review. onCreate binds the views, and init sets the back and submit actions and shows the
 * maintainer's nick name. The submit action first checks that every rating is above zero, and only
 * then does goOK start a type-0 request. The listener builds that request from the current ratings
 * and text. On a status-0 reply it sets CommentDetailsActivity.type to 1 and closes the screen.
 */
package com.example.lion;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.lion.entity.Order;
import com.example.lion.entity.User;
import com.example.lion.http.HttpAsyncTask;
import com.example.lion.http.HttpParameter;
import com.example.lion.http.HttpTool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论
 *
 */
public class CommentActivity extends BaseActivity {

	/**
	 * Must be set before this activity starts, because initView reads its maintainer and the
	 * request reads its order id.
	 */
	public static Order order;

	private CommentActivity context;

	private ImageView back;
	private TextView tv_name;
	private RatingBar rb_serviceTec;
	private RatingBar rb_serviceEff;
	private RatingBar rb_serviceAtt;
	private EditText et_input;
	private Button but_ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_comment);

		context = this;

		back = (ImageView) findViewById(R.id.back);
		tv_name = (TextView) findViewById(R.id.tv_name);
		rb_serviceTec = (RatingBar) findViewById(R.id.rb_serviceTec);
		rb_serviceEff = (RatingBar) findViewById(R.id.rb_serviceEff);
		rb_serviceAtt = (RatingBar) findViewById(R.id.rb_serviceAtt);
		et_input = (EditText) findViewById(R.id.et_input);
		but_ok = (Button) findViewById(R.id.but_ok);

		init();
	}

	private void init() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		
		but_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goOK();
			}
		});
		
		initView();
	}
	
	/**
	 * 提交评论
	 */
	protected void goOK() {
		// Each rating must be above 0, so a bar left at no star counts as not rated.
		if(rb_serviceTec.getRating()>0&&rb_serviceEff.getRating()>0&&rb_serviceAtt.getRating()>0){
			new HttpAsyncTask(listener).execute(HttpTool.URL + "/api/evaluation/evaluateByMember",0);
		}else{
			showToast("请评分");
		}
		
	}

	private void initView() {
		// Throws if order or its maintainer is null, since there is no check here.
		tv_name.setText(order.getMaintainer().getNickName());
	}

	/**
	 * 异步加载请求
	 */
	private HttpAsyncTask.Listener listener = new HttpAsyncTask.Listener() {

		@Override
		public void onPreExecute(int type) {

		}
		
		@Override
		public boolean isPost(int type) {
			// Type 0 is set to POST, and the default is also POST, so every request from this
			// screen is a POST.
			boolean post = true;;
			switch (type) {
			case 0:
				post = true;
				break;
			default:
				break;
			}
			return post;
		}

		@Override
		public HttpParameter doInBackground(HttpParameter pairs, int type,Object... params) {
			switch (type) {
			case 0:
				System.out.println(rb_serviceTec.getRating()+","+rb_serviceEff.getRating());
				pairs.add("token", User.token);
				pairs.add("userId", User.user.getUserId());
				// Casting to int drops any fraction, so a rating of 3.5 is sent as "3". Because
				// goOK requires each rating to be above 0, the smallest value sent is "0" only if
				// a half-star bar is used.
				pairs.add("serviceTec", (int) rb_serviceTec.getRating()+"");
				pairs.add("serviceEff", (int) rb_serviceEff.getRating()+"");
				pairs.add("serviceAtt", (int) rb_serviceAtt.getRating()+"");
				// The text may be empty, because goOK checks only the three ratings.
				pairs.add("maintainerContent", et_input.getText().toString());
				pairs.add("orderId",order.getOrderId());
				break;
			default:
				break;
			}

			return pairs;
		}

		@Override
		public void onPostExecute(String result, int type) {
			switch (type) {
			case 0:
				try {
					JSONObject json = new JSONObject(result);
					if (json.getInt("status") == 0) {
						showToast("评论成功");
						// Sets CommentDetailsActivity.type to 1 before leaving this screen. That
						// static field is read by CommentDetailsActivity.
						CommentDetailsActivity.type = 1;
						goBack();
					} else {
						showToast(json.get("message") + "");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("操作失败");
				}
				break;
			default:
				break;
			}

		}

		@Override
		public void fail(int type) {
		}

	};

}
