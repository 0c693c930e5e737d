/*
 * Shows the profile of the maintainer held in the static field maintainer and lets the logged-in
 * user add it to their collection. onCreate binds the views, then init wires the back and collect
 * buttons and fills the fields. The collect button runs an HttpAsyncTask of type 0. Its listener
 * adds the request parameters in the background, sends them as POST and reports the server's
 * answer with a toast.
 */
package com.example.lion;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.lion.entity.Maintainer;
import com.example.lion.entity.User;
import com.example.lion.http.HttpAsyncTask;
import com.example.lion.http.HttpParameter;
import com.example.lion.http.HttpTool;
import com.example.lion.view.CircularImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class MaintainerActivity extends BaseActivity {

	/**
	 * Kept so the anonymous listener can show toasts through this activity.
	 */
	private MaintainerActivity context;

	private CircularImageView image;
	private TextView name;
	private TextView tel;
	private TextView certification;
	private TextView type;
	private ImageView type_ioc;
	private TextView prestige_f;
	private TextView vip;
	private TextView adderss;

	private RatingBar prestige;
	private TextView cell;
	private ImageView back;
	/**
	 * Set by the caller before this screen starts. When it is null, initView leaves the fields
	 * untouched, yet the collect request still dereferences it.
	 */
	public static Maintainer maintainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_maintainer);
		context = this;

		back = (ImageView) this.findViewById(R.id.back);
		image = (CircularImageView) this.findViewById(R.id.image);
		cell = (TextView) this.findViewById(R.id.cell);
		name = (TextView) this.findViewById(R.id.name);
		tel = (TextView) this.findViewById(R.id.tel);
		certification = (TextView) this.findViewById(R.id.certification);
		type = (TextView) this.findViewById(R.id.type);
		type_ioc = (ImageView) this.findViewById(R.id.type_ioc);
		prestige_f = (TextView) this.findViewById(R.id.prestige_f);
		prestige = (RatingBar) this.findViewById(R.id.prestige);
		vip = (TextView) this.findViewById(R.id.vip);
		adderss = (TextView) this.findViewById(R.id.adderss);
		init();
	}

	private void init() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type 0 selects the collect branch in every listener callback.
				new HttpAsyncTask(listener1).execute(HttpTool.URL
						+ "/api/collect/add", 0);
			}
		});

		initView();
	}
	
	@SuppressLint("NewApi") 
	private void initView() {
		if (maintainer != null) {
			MainActivity.imageLoader.displayImage(HttpTool.ImagePath
	                + maintainer.getLogoImg(), image, MainActivity.options_user);
			name.setText(maintainer.getNickName());
			tel.setText(maintainer.getPossTelphone());
			type.setText(maintainer.getType());
			// The literal-first equals handles a null type too: only the shop label gets the shop
			// icon, and every other value gets the individual icon.
			if ("店铺".equals(maintainer.getType())) {
				type_ioc.setImageResource(R.drawable.shop_ioc);
			} else {
				type_ioc.setImageResource(R.drawable.onlyone_ioc);
			}

			adderss.setText(maintainer.getAddress());
			// The same credibility value is shown as percent text and passed directly as the
			// rating-bar value.
			prestige_f.setText(maintainer.getCredibility()+"%");
			prestige.setRating(maintainer.getCredibility());
			vip.setText("VIP"+maintainer.getLevel());

			if (maintainer.getIsAu() == 1)// 是否认证
				certification.setText("已认证");
			else
				certification.setText("未认证");
		}
	}

	private HttpAsyncTask.Listener listener1 = new HttpAsyncTask.Listener() {

		@Override
		public void onPreExecute(int type) {
		}

		@Override
		public void onPostExecute(String result, int type) {
			switch (type) {
			case 0: {
				try {
					JSONObject json = new JSONObject(result);
					// A status of 0 means success; otherwise the server's message field is shown.
					if (json.getInt("status") == 0) {
						context.showToast("已收藏");
					} else {
						context.showToast(json.get("message") + "");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					context.showToast("操作失败");
				}
			}
				break;
			}
		}

		@Override
		public HttpParameter doInBackground(HttpParameter parameters, int type,
				Object... arg1) {
			switch (type) {
			case 0:
				// Runs in the background; User.user and maintainer must both be non-null here, or
				// the request throws before it is sent.
				parameters.add("token", User.token);
				parameters.add("userId", User.user.getUserId());
				parameters.add("collectorEdId", maintainer.getUserId());
				break;
			}
			return parameters;
		}

		@Override
		public boolean isPost(int type) {
			// The default is true, so every type is sent as POST.
			boolean re = true;
			switch (type) {
			case 0:
				re = true;
				break;
			}
			return re;
		}

		@Override
		public void fail(int type) {
		}

	};
}
