/*
 * Shows the goods item held in the static field goods: its text fields, contact details and an
 * image carousel. The static tag decides whether the bottom menu or a close button appears. init
 * wires the listeners, copies the image paths into imageUrls, then builds the carousel with
 * initADInfo and fills the views with initData. The close button POSTs token, user ID and product
 * ID through HttpAsyncTask. On success it sets SellFragment.tag to 1 and leaves. The address row
 * hands coordinates to MapActivity through its static fields, and the image icon opens
 * BigImageDialog with full URLs.
 */
package com.example.lion;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvenix.cycleviewpager.lib.CycleViewPager;
import cn.alvenix.cycleviewpager.lib.ViewFactory;

import com.example.lion.dialog.BigImageDialog;
import com.example.lion.dialog.CallDialog;
import com.example.lion.entity.ADInfo;
import com.example.lion.entity.Address;
import com.example.lion.entity.Goods;
import com.example.lion.entity.User;
import com.example.lion.fragment.SellFragment;
import com.example.lion.http.HttpAsyncTask;
import com.example.lion.http.HttpParameter;
import com.example.lion.http.HttpTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class GoodsDetailsActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_goods_details);
		back = (ImageView) this.findViewById(R.id.back);
		close = (TextView) this.findViewById(R.id.close);
		tv_name = (TextView) this.findViewById(R.id.tv_name);
		tv_price = (TextView) this.findViewById(R.id.tv_price);
		tv_unit = (TextView) this.findViewById(R.id.tv_unit);
		tv_datetime = (TextView) this.findViewById(R.id.tv_datetime);
		tv_outCode = (TextView) this.findViewById(R.id.tv_outCode);
		tv_outDate = (TextView) this.findViewById(R.id.tv_outDate);
		tv_model = (TextView) this.findViewById(R.id.tv_model);
		tv_address = (TextView) this.findViewById(R.id.tv_address);
		tv_describe = (TextView) this.findViewById(R.id.tv_describe);
		tv_contactName = (TextView) this.findViewById(R.id.tv_contactName);
		tv_contactTelphone = (TextView) this
				.findViewById(R.id.tv_contactTelphone);
		iv_cel = (ImageView) this.findViewById(R.id.iv_cel);
		iv_userType = (ImageView) this.findViewById(R.id.iv_userType);
		iv_big_image = (ImageView) this.findViewById(R.id.iv_big_image);
		ll_appraisal = (LinearLayout) this.findViewById(R.id.ll_appraisal);
		ll_address = (LinearLayout) this.findViewById(R.id.ll_address);
		bottom_menu = (LinearLayout) this.findViewById(R.id.bottom_menu);

		// The carousel fragment is found in the layout here, before init, because initADInfo
		// configures it.
		cycleViewPager = (CycleViewPager) getFragmentManager()
				.findFragmentById(R.id.fragment_cycle_viewpager_content);

		init();
	}

	/**
	 * 轮播图
	 */
	private CycleViewPager cycleViewPager;
	private ImageView back, iv_cel, iv_userType, iv_big_image;
	private TextView tv_name;
	private TextView tv_price;
	private TextView tv_unit;
	private TextView tv_datetime;
	private TextView tv_outCode;
	private TextView tv_outDate;
	private TextView tv_model;
	private TextView tv_address;
	private TextView tv_describe;
	private TextView tv_contactName;
	private TextView tv_contactTelphone;
	private TextView close;
	private LinearLayout ll_appraisal, ll_address, bottom_menu;

	/**
	 * Static and read by init. When null, only the back and close listeners are set, and no data
	 * or carousel is shown.
	 */
	public static Goods goods;

	private List<ImageView> views = new ArrayList<ImageView>();
	private List<ADInfo> infos = new ArrayList<ADInfo>();

	private String[] imageUrls = {};// 图片路径

	/**
	 * With value 1, the bottom menu is hidden and the close button appears if goods is set. Any
	 * other value keeps the bottom menu and hides close.
	 */
	public static int tag = 0;

	private void init() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new HttpAsyncTask(listener).execute(
						HttpTool.URL + "/api/product/closeSell", 0);
			}
		});
		// INVISIBLE keeps the button's layout space, unlike GONE.
		close.setVisibility(View.INVISIBLE);
		if (tag == 1) {
			bottom_menu.setVisibility(View.GONE);
			if (goods != null) {
				close.setVisibility(View.VISIBLE);// 显示关闭按钮
			}
		}
		if (goods != null) {
			List<String> list = goods.getImages();
			// Copies the image list into an array of relative paths. HttpTool.ImagePath is added
			// only when the carousel or dialog needs full URLs.
			imageUrls = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				imageUrls[i] = list.get(i);
			}
			initADInfo();
			initData();

			iv_big_image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (imageUrls != null) {
						// Full URLs are rebuilt on every click from the current imageUrls.
						String[] urls = new String[imageUrls.length];
						for (int i = 0; i < urls.length; i++) {
							urls[i] = HttpTool.ImagePath + imageUrls[i];
						}
						BigImageDialog dialog = new BigImageDialog(
								GoodsDetailsActivity.this, urls);
						dialog.show();
					}
				}
			});
		}

	}

	private void initData() {
		tv_name.setText(goods.getName());
		// A price of zero or below shows the negotiable text and clears the unit.
		if (goods.getPrice() > 0) {
			tv_price.setText(goods.getPrice() + "");
		} else {
			tv_price.setText("面议");
			tv_unit.setText("");
		}
		// userType 0 and 1 choose a badge image. Other values leave the view's current image.
		switch (goods.getUserType()) {
		case 0:
			iv_userType.setImageResource(R.drawable.goods_sell_one);
			break;
		case 1:
			iv_userType.setImageResource(R.drawable.goods_sell_shop);
			break;
		default:
			break;
		}

		tv_datetime.setText(goods.getAddTime());
		tv_model.setText(goods.getModel());
		tv_address.setText(goods.getAddress());
		tv_describe.setText(goods.getInfo());
		tv_outCode.setText(goods.getOutCode());
		tv_outDate.setText(goods.getOutDate());
		tv_contactName.setText(goods.getContactName());
		tv_contactTelphone.setText(goods.getContactTelphone());
		iv_cel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				new CallDialog(GoodsDetailsActivity.this,
						goods.getContactTelphone());
			}
		});
		ll_appraisal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});
		ll_address.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// MapActivity reads its static tag and address, so both are set before the
				// activity starts.
				MapActivity.tag = 2;
				Address add = new Address();
				add.setLat(goods.getLat());
				add.setLon(goods.getLon());
				add.setName(goods.getAddress());
				MapActivity.address = add;
				Intent intent = new Intent(GoodsDetailsActivity.this,
						MapActivity.class);
				startActivity(intent);
			}
		});
	}

	private void initADInfo() {
		// Removing the list from itself empties it, so repeated calls do not append duplicates.
		infos.removeAll(infos);
		// With no images, one placeholder with a null URL is added, so the carousel has a page and
		// infos.get(0) below is valid.
		if (imageUrls.length < 1) {
			ADInfo info = new ADInfo();
			info.setUrl(null);
			info.setContent("图片-->" + 0);
			infos.add(info);
		} else {
			for (int i = 0; i < imageUrls.length; i++) {
				ADInfo info = new ADInfo();
				info.setUrl(HttpTool.ImagePath + imageUrls[i]);
				info.setContent("图片-->" + i);
				infos.add(info);
			}
		}

		views.removeAll(views);
		// The views are built as the last page, then every page, then the first page. For example,
		// images A, B, C give views C, A, B, C, A (five views) over three infos, so the carousel
		// can wrap.
		views.add(ViewFactory.getImageViewToCenter(this,
				infos.get(infos.size() - 1)));
		for (int i = 0; i < infos.size(); i++) {
			views.add(ViewFactory.getImageViewToCenter(this, infos.get(i)));
		}
		views.add(ViewFactory.getImageViewToCenter(this, infos.get(0)));

		// 在加载数据前设置是否循环
		cycleViewPager.setCycle(true);
		cycleViewPager.setData(views, infos, null);
		// 设置轮播
		cycleViewPager.setWheel(true);

		// 设置轮播时间为5000ms
		cycleViewPager.setTime(5000);
	}

	HttpAsyncTask.Listener listener = new HttpAsyncTask.Listener() {

		@Override
		public void onPreExecute(int runType) {
		}

		@Override
		public boolean isPost(int runType) {
			// Only runType 0, the close request, is used, and it is posted.
			boolean isPost = true;
			switch (runType) {
			case 0:
				isPost = true;
				break;
			}
			return isPost;
		}

		@Override
		public void fail(int runType) {
		}

		@Override
		public void onPostExecute(String result, int runType) {
			switch (runType) {
			case 0:
				try {
					JSONObject obj = new JSONObject(result);
					// Status 0 means the item was closed. Any other status shows the server
					// message and stays on the screen.
					if (obj.getInt("status") == 0) {
						SellFragment.tag = 1;
						showToast("已关闭");
						goBack();
					} else {
						showToast("" + obj.get("message"));
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					showToast("操作失败");
				}
				break;
			}
		}

		@Override
		public HttpParameter doInBackground(HttpParameter param, int runType,
				Object... agras) {
			switch (runType) {
			case 0:
				// Needs a logged-in session: User.user must be non-null here, and goods supplies
				// the product ID.
				param.add("token", User.token);
				param.add("userId", User.user.getUserId());
				param.add("productId", goods.getProductId());
				break;
			}
			return param;
		}

	};
}
