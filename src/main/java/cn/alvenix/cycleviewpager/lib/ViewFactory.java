/*
 * Builds banner ImageViews for an ADInfo entry, each inflated fresh from the banner layout with no
 * parent view. Every method shows the entry's in-memory bitmap when it has one. Otherwise it
 * passes the entry's URL and the target view to the image loader held statically on MainActivity.
 * The three methods differ only in the scale type they set or in which display options they pass.
 */
package cn.alvenix.cycleviewpager.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.example.lion.MainActivity;
import com.example.lion.R;
import com.example.lion.entity.ADInfo;

public class ViewFactory {
	
	
	/** 
	 * 创建ImageView
	 * 
	 * @param context 
	 * @param info 
	 * @return 
	 * */
	public static ImageView getImageView(Context context, ADInfo info ) {
		ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(
				R.layout.view_banner, null);
		if(info.getBitmap()!=null){
			imageView.setImageBitmap(info.getBitmap());
		}else{
			MainActivity.imageLoader.displayImage(info.getUrl(), imageView,MainActivity.options);
		}
		return imageView;
	}
	
	
	/** 
	 * 创建居中显示的ImageView
	 * 
	 * @param context 
	 * @param info 
	 * @return 
	 * */
	public static ImageView getImageViewToCenter(Context context, ADInfo info ) {
		ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(
				R.layout.view_banner, null);
		if(info.getBitmap()!=null){
			imageView.setImageBitmap(info.getBitmap());
		}else{
			MainActivity.imageLoader.displayImage(info.getUrl(), imageView,MainActivity.options);
		}
		// Set after the image source is chosen, so FIT_CENTER replaces whatever scale type the
		// inflated layout declares.
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER );
		return imageView;
	}
	
	/** 
	 * 创建ImageView
	 * 
	 * @param context 
	 * @param info 
	 * @return 
	 * */
	public static ImageView getImageViewToAdInfo(Context context, ADInfo info ) {
		ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(
				R.layout.view_banner, null);
		if(info.getBitmap()!=null){
			imageView.setImageBitmap(info.getBitmap());
		}else{
			// Passes MainActivity.options_adinfo instead of options; that is the only difference
			// from getImageView.
			MainActivity.imageLoader.displayImage(info.getUrl(), imageView,MainActivity.options_adinfo);
		}
		return imageView;
	}
	
}
