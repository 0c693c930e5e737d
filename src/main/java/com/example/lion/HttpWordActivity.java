/*
 * Shows a web page whose title and URL come from the static httpWord, which the caller must set
 * before starting this activity; the back arrow finishes it.
 */
package com.example.lion;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.lion.entity.HttpWord;

/**
 * 网页文档：标题加网页，链接在本页内打开
 */
public class HttpWordActivity extends BaseActivity {

	public static HttpWord httpWord;
	private ImageView back;
	private TextView title;
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_http_word);

		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		webview = (WebView) findViewById(R.id.wv_http_word);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		title.setText(httpWord.getTitle());
		// Encoding used for pages that do not declare their own.
		webview.getSettings().setDefaultTextEncodingName("UTF-8");
		// A plain WebViewClient makes the WebView load followed links itself instead of handing
		// them to another app.
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(httpWord.getUrl());
	}
}
