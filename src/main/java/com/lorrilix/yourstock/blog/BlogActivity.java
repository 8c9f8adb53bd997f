/*
 * Reuses WebViewActivity for the blog page by filling in its intent extras before the parent's
 * onCreate reads them.
 */
package com.lorrilix.yourstock.blog;

import android.os.Bundle;

import com.lorrilix.yourstock.webview.WebViewActivity;
import com.lorrilix.yourthailandstock.R;

import common.AppConstants;

/**
 * The app's blog, shown by WebViewActivity.
 */
public class BlogActivity extends WebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// buttonLayoutVisibility is left unset, so it reads as false and the button bar stays
		// hidden.
		getIntent().putExtra("url", AppConstants.BLOG_URL)
				.putExtra("company", getString(R.string.str_blog))
				.putExtra("isJavaScript", true);
		super.onCreate(savedInstanceState);
	}
}
