/*
 * Shows a page in an embedded WebView configured only through intent extras, which onCreate
 * requires to be present. open is the usual way in, and subclasses such as BlogActivity fill in
 * the extras themselves before onCreate runs.
 */
package com.lorrilix.yourstock.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.lorrilix.yourthailandstock.R;

/**
 * Shows the page of the extra "url" under the title "company", with JavaScript when "isJavaScript"
 * and a bar of back and close buttons when "buttonLayoutVisibility".
 */
public class WebViewActivity extends AppCompatActivity implements View.OnClickListener {

	private WebView webView;

	/** Opens url in this screen, with JavaScript and the button bar. */
	public static void open(Context context, String url, String company) {
		Intent i = new Intent(context, WebViewActivity.class);
		i.putExtra("url", url);
		i.putExtra("company", company);
		i.putExtra("enableAdmob", false);
		i.putExtra("isJavaScript", true);
		i.putExtra("buttonLayoutVisibility", true);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		Bundle extras = getIntent().getExtras();
		setTitle(extras.getString("company"));
		// Missing boolean extras read as false, so the bar is hidden and JavaScript is off unless
		// they are set.
		findViewById(R.id.llWebButtons).setVisibility(
				extras.getBoolean("buttonLayoutVisibility") ? View.VISIBLE : View.GONE);
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnClose).setOnClickListener(this);
		webView = (WebView) findViewById(R.id.webView);
		// With a WebViewClient set, links the page follows load in this WebView instead of being
		// handed to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(extras.getBoolean("isJavaScript"));
		webView.loadUrl(extras.getString("url"));
	}

	@Override
	public void onClick(View v) {
		// Back does nothing when there is no earlier page; it never closes the screen.
		if (v.getId() == R.id.btnBack && webView.canGoBack()) {
			webView.goBack();
		} else if (v.getId() == R.id.btnClose) {
			finish();
		}
	}
}
