/*
 * Shows a full-screen pager of remote images, one page per URL, each loaded through the
 * ImageLoader singleton. Tapping any page dismisses the dialog. Pages are built on demand and
 * removed again when the pager destroys them.
 */
package com.example.lion.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.lion.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 全屏查看大图，点击关闭
 */
public class BigImageDialog extends Dialog {

	public BigImageDialog(Context context, final String[] urls) {
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		setContentView(R.layout.dialog_big_image);
		((ViewPager) findViewById(R.id.vp_image)).setAdapter(new PagerAdapter() {
			public int getCount() {
				return urls.length;
			}

			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the ImageView itself as the page key, so an identity
				// check is enough.
				return view == object;
			}

			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(getContext());
				imageView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dismiss();
					}
				});
				ImageLoader.getInstance().displayImage(urls[position], imageView);
				// The view must be added to the container here, because the pager only keeps the
				// returned key.
				container.addView(imageView);
				return imageView;
			}

			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}
}
