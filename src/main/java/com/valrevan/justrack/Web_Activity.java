/*
 * Displays a web page under a title bar, with a back button that closes the screen. onCreate reads
 * both intent extras, "title" for the header text and "web_url" for the WebView, so a caller must
 * put both on the intent before starting this activity.
 */
package com.valrevan.justrack;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Shows a page (extra "web_url") under a title (extra "title"), e.g. the terms of service.
 */
public class Web_Activity extends Activity {
	private WebView webPage;
	private TextView title;
	private ImageButton back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		title = (TextView) findViewById(R.id.tv_title_web);
		title.setText(getIntent().getStringExtra("title"));
		back = (ImageButton) findViewById(R.id.ib_doBack_web);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webPage = (WebView) findViewById(R.id.wv_webPage_web);
		// The page is loaded once here in onCreate; no other lifecycle method in this class
		// reloads it.
		webPage.loadUrl(getIntent().getStringExtra("web_url"));
	}
}
