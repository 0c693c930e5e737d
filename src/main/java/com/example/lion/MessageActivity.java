/*
 * Detail screen for the static messages, which the list screen sets before starting it. It shows
 * the title, time and content, and at most one image.
 */
package com.example.lion;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.lion.entity.Messages;
import com.example.lion.http.HttpTool;

/**
 * 消息详情：标题、时间、首张图片和内容
 */
public class MessageActivity extends BaseActivity {

	public static Messages messages;
	private ImageView back;
	private TextView title;
	private TextView time;
	private TextView content;
	private ImageView image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message);

		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		time = (TextView) findViewById(R.id.time);
		content = (TextView) findViewById(R.id.content);
		image = (ImageView) findViewById(R.id.image);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		title.setText(messages.getTitle());
		time.setText(messages.getMessageTime());
		content.setText(messages.getContent());
		// images 为以 ";" 分隔的图片名，只显示第一张
		String images = messages.getImages();
		// Skips the image when images is null, empty or the literal text null. Otherwise only the
		// part before the first semicolon is appended to the image base path, so a;b loads a.
		if (images != null && !"".equals(images) && !"null".equals(images)) {
			image.setVisibility(View.VISIBLE);
			MainActivity.imageLoader.displayImage(HttpTool.ImagePath + images.split(";")[0], image, MainActivity.options);
		}
	}
}
