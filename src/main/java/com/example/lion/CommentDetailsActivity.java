/*
 * Shows the evaluation for one order, taken from the static comment field when a caller has set
 * it, or else fetched by orderId from the evaluation info endpoint. onCreate binds the views, then
 * init wires the back button and calls initView, which fills the maintainer and member panels from
 * their status flags. When the member has not evaluated and an orderId is set, a dialog offers to
 * open CommentActivity. A successful fetch stores the parsed comment in the static field and calls
 * initView again. onStart refetches once when type is 1.
 */
package com.example.lion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.lion.dialog.OkDialog;
import com.example.lion.entity.Comment;
import com.example.lion.entity.User;
import com.example.lion.http.HttpAsyncTask;
import com.example.lion.http.HttpParameter;
import com.example.lion.http.HttpTool;
import com.example.lion.view.CircularImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看评论详情
 * */
public class CommentDetailsActivity extends BaseActivity {
	/**
	 * Setting type to 1 asks for one refetch on the next onStart with a non-null orderId; onStart
	 * resets it to 0, so later starts do not refetch.
	 */
	public static int type = 0;//为1时在onStart中重新加载评论
	/**
	 * Static, so it outlives any one instance; when null, initView fetches from the server instead
	 * of drawing.
	 */
	public static Comment comment;//评论
	/**
	 * Sent as the orderId parameter of task 0; when null, onStart never refreshes and initView
	 * never prompts to comment.
	 */
	public static String orderId;//订单编号

	private CommentDetailsActivity context;
	private ImageView back;
	private LinearLayout ll_member;//用户评论区域
	private LinearLayout ll_maintainer;//维修师傅评论区域
	//文本
	private TextView maintainerContent;//维修师傅评论
	private TextView memberContent;//用户评论
	private TextView user_name;//用户昵称
	private TextView maintainer_name;//维修师傅昵称
	private TextView maintainerTime;//维修师傅评论时间
	private TextView memberTime;//用户评论时间

	private CircularImageView maintainer_head;// 维修师傅头像
	private CircularImageView user_head;//客户头像
	//评价打分
	private RatingBar rb_serviceTec;//服务技术评分
	private RatingBar rb_serviceAtt;//服务态度评分
	private RatingBar rb_serviceEff;//服务效率评分
	private RatingBar rb_paySpe;//收费准确性
	private RatingBar rb_serviceCoo;//专业着装评分

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_comment_details);
		// Kept for OkDialog, which needs this activity as its context.
		context = this;
		back = (ImageView) findViewById(R.id.back);
		ll_member = (LinearLayout) findViewById(R.id.ll_member);
		ll_maintainer = (LinearLayout) findViewById(R.id.ll_maintainer);
		maintainerContent= (TextView) findViewById(R.id.maintainerContent);
		memberContent= (TextView) findViewById(R.id.memberContent);
		user_name= (TextView) findViewById(R.id.user_name);
		maintainer_name= (TextView) findViewById(R.id.maintainer_name);
		maintainerTime= (TextView) findViewById(R.id.maintainerTime);
		memberTime= (TextView) findViewById(R.id.memberTime);
		maintainer_head = (CircularImageView) findViewById(R.id.maintainer_head);
		user_head = (CircularImageView) findViewById(R.id.user_head);
		rb_serviceTec= (RatingBar) findViewById(R.id.rb_serviceTec);
		rb_serviceAtt= (RatingBar) findViewById(R.id.rb_serviceAtt);
		rb_serviceEff= (RatingBar) findViewById(R.id.rb_serviceEff);
		rb_paySpe	= (RatingBar) findViewById(R.id.rb_paySpe);
		rb_serviceCoo= (RatingBar) findViewById(R.id.rb_serviceCoo);

		// Must run after every findViewById above, because initView writes into these fields.
		init();
	}

	/**
	 * 初始化页面数据
	 * */
	private void init() {
//返回键
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});
//初始化评论信息
		initView();
	}

	/**
	 * 显示评论信息
	 * */
	private void initView() {
		//判断订单是否被评价（1：已评价 0：未评价）
		if(comment!=null){
			//当维修师傅已评价
			if(comment.getMaintainerEvaluationStatus()==1){
				//显示维修师傅评论区域
				ll_maintainer.setVisibility(View.VISIBLE);
				// Runs only when the maintainer status is exactly 1; any other value leaves this
				// panel's visibility unchanged.
				maintainer_name.setText(comment.getMaintainerNickName());
				memberContent.setText(comment.getMemberContent());
				memberTime.setText(comment.getMemberTime());
				rb_paySpe.setRating(comment.getPaySpe());
				rb_serviceCoo.setRating(comment.getServiceCoo());
				//加载维修师傅头像
				MainActivity.imageLoader.displayImage(HttpTool.ImagePath+comment.getMaintainerLogoImg() , maintainer_head,
						MainActivity.options_user);
			}
			//用户已评价
			if(comment.getMemberEvaluationStatus()==1){
				// Checked independently of the maintainer branch, so both panels can show at once.
				ll_member.setVisibility(View.VISIBLE);
				user_name.setText(comment.getMemberNickName());
				maintainerContent.setText(comment.getMaintainerContent());
				maintainerTime.setText(comment.getMaintainerTime());
				rb_serviceTec.setRating(comment.getServiceTec());
				rb_serviceEff.setRating(comment.getServiceEff());
				rb_serviceAtt.setRating(comment.getServiceAtt());
				//加载用户头像
				MainActivity.imageLoader.displayImage(HttpTool.ImagePath+comment.getMemberLogoImg() , user_head,
						MainActivity.options_user);

			}else if(orderId!=null){
				// Reached only when the member status is not 1 and the screen was opened for an
				// order; items opened from the list have orderId null and never prompt.
				goComment();
			}
		}else{
			// Task 0 is a GET with token, userId and orderId. On status 0, getComment sets the
			// field and calls initView again, so this branch does not repeat.
			HttpAsyncTask httpAsyncTask = new HttpAsyncTask(listener);
			httpAsyncTask.execute(HttpTool.URL + "/api/evaluation/infoForOrder", 0);
		}

	}

	/**
	 * One listener serves every task this screen starts; taskId picks the branch in each callback.
	 */
	private HttpAsyncTask.Listener listener = new HttpAsyncTask.Listener(){


		@Override
		public void onPreExecute(int taskId) {

		}

		@Override
		public void onPostExecute(String data, int taskId) {
			switch (taskId) {
				case 0:
					try {
						JSONObject jsonObject = new JSONObject(data);
						// Status 0 carries the evaluation in data, and status 1 is treated as not
						// yet evaluated and prompts to comment. Any other status shows the server
						// message.
						if(jsonObject.getInt("status") == 0){
							JSONObject jo = jsonObject.getJSONObject("data");
							getComment(jo);
						}else if(jsonObject.getInt("status") == 1){
							goComment();
						}else{
							showToast(jsonObject.get("message")+"");
						}


					} catch (JSONException e) {
						// Unparsable replies or missing keys end here with a generic failure
						// toast.
						e.printStackTrace();
						showToast("操作失败");
					}
					break;
				case 1:
					try {
						JSONObject jsonObject = new JSONObject(data);
						// Task 1 gives visible feedback only on a nonzero status.
						if(jsonObject.getInt("status") != 0){
							showToast(jsonObject.get("message")+"");
						}

					} catch (JSONException e) {
						e.printStackTrace();
						showToast("操作失败");
					}
					break;
				case 2:
					try {
						JSONObject jsonObject = new JSONObject(data);
						if(jsonObject.getInt("status") == 0){
						}else if(jsonObject.getInt("status") == 0){
							showToast(jsonObject.get("message")+"");
						}else{
							showToast(jsonObject.get("message")+"");
						}

					} catch (JSONException e) {
						e.printStackTrace();
						showToast("操作失败");
					}
					break;
			}
		}

		@Override
		public HttpParameter doInBackground(HttpParameter mHttpParameter,
											int taskId, Object... atachDats) {
			// Every task sends token and userId from the static User, so User.user must already be
			// set. Only task 0 adds orderId.
			switch (taskId) {
				case 0:
					mHttpParameter.add("token", User.token);
					mHttpParameter.add("userId", User.user.getUserId());
					mHttpParameter.add("orderId", orderId);
					break;
				case 1:
					mHttpParameter.add("token", User.token);
					mHttpParameter.add("userId", User.user.getUserId());
					break;
				case 2:
					mHttpParameter.add("token", User.token);
					mHttpParameter.add("userId", User.user.getUserId());
					break;

			}
			return mHttpParameter;
		}

		@Override
		public boolean isPost(int taskId) {
			// Unknown task ids default to POST; tasks 0 and 1 use GET and task 2 uses POST.
			boolean isPost = true;
			switch (taskId) {
				case 0:
					isPost =false;
					break;
				case 1:
					isPost = false;
					break;
				case 2:
					isPost = true;
					break;

			}

			return isPost;
		}

		// 访问网络失败后回调此方法，参数taskId 表示是哪一个任务返回结果
		@Override
		public void fail(int taskId) {
		}
	};

	/**
	 * The parsed result goes into the static field before initView, because initView reads only
	 * that field; the local name shadows it.
	 */
	protected void getComment(JSONObject jsonObject) {
		Comment comment = Comment.getComment(jsonObject);
		CommentDetailsActivity.comment = comment;
		initView();
	}
	/**
	 * 订单未评论
	 * 提示用户返回或跳转到评论页面
	 * */


	private void goComment() {
		// okClick opens CommentActivity with no extras, and closeClick leaves this screen.
		OkDialog dialog=new OkDialog(context, "你还未评论该订单，是否前去评论？");
		dialog.setListener(new OkDialog.Listener() {

			@Override
			public void okClick() {
				Intent intent = new Intent(CommentDetailsActivity.this,CommentActivity.class);
				startActivity(intent);
			}

			@Override
			public void closeClick() {
				goBack();
			}
		}, "返回", "立即评论");
		dialog.show();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Only order-based screens refresh; the fetched reply flows through task 0 and redraws via
		// getComment.
		if(orderId!=null){
			if(type==1){
				// 刷新数据
				HttpAsyncTask httpAsyncTask = new HttpAsyncTask(listener);
				httpAsyncTask.execute(HttpTool.URL + "/api/evaluation/infoForOrder", 0);
				type = 0;
			}
		}

	}
}
