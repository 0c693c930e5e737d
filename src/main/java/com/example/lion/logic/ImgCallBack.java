/*
 * Callback contract that delivers a loaded bitmap together with the ImageView it is meant for.
 */
package com.example.lion.logic;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImgCallBack {
	public void resultImgCall(ImageView imageView, Bitmap bitmap);
}
