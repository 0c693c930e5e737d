/*
 * Settings screen that opens the about and legal screens, and logs out by calling the static
 * MainActivity.goLogin and then finishing itself.
 */
package com.example.lion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 设置：关于我们、法律声明、退出登录
 */
public class SettingsActivity extends BaseActivity {

	private ImageView back;
	private TextView about;
	private TextView law;
	private TextView logout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_settings);

		back = (ImageView) findViewById(R.id.back);
		about = (TextView) findViewById(R.id.about);
		law = (TextView) findViewById(R.id.law);
		logout = (TextView) findViewById(R.id.logout);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingsActivity.this, AboutUsActivity.class));
			}
		});
		law.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingsActivity.this, LawActivity.class));
			}
		});
		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// goLogin runs before this screen finishes, so whatever it starts or closes
				// happens while this activity still exists.
				MainActivity.goLogin();
				finish();
			}
		});
	}
}
