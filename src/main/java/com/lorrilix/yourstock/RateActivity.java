/*
 * Shows a rating prompt, using a layout picked by the stored theme mode, and saves the user's
 * choice in PreferenceStore before closing. The rate button marks the prompt dismissed and opens
 * the app's store page. If that store link cannot be opened, it opens the web store page instead.
 * The later and never buttons only update preferences.
 */
package com.lorrilix.yourstock;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.lorrilix.yourstock.webview.WebViewActivity;
import com.lorrilix.yourthailandstock.R;

import common.AppConstants;
import common.PreferenceStore;

public class RateActivity extends Activity {

	private PreferenceStore prefs;
	
	// Disable back key
	@Override
    public void onBackPressed() {
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = new PreferenceStore(this);
		int themeMode = prefs.getThemeMode();
		if (themeMode == AppConstants.THEME_LIGHT) {
			setContentView(R.layout.activity_rate);
		}
		else {
			setContentView(R.layout.activity_rate_black);
		}
	}
	
	/**
	 * Marks the prompt dismissed before launching anything, so the prompt stays dismissed even if
	 * both launches fail. The finally block closes the activity on every path, including after the
	 * web fallback.
	 */
	public void onRate(View view) {
		try {
			prefs.setRateDismissed(true);
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
		    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		    startActivity(intent);
		} catch (Exception e) {
			openUrl("https://play.google.com/store/apps/details?id=" + getPackageName(), "Google");
		} finally {
			finish();
		}
	}
	
	public void onLater(View view) {
    	prefs.postponeRating();
		finish();
	}
	
	public void onNever(View view) {
    	prefs.setRateDismissed(true);
		finish();
	}
	
	/**
	 * Opens the URL either inside WebViewActivity, passing these extras, or in an external
	 * browser. The selector limits resolution to apps that handle browsable http links, and a
	 * failed start is ignored.
	 */
	private void openUrl(String url, String company) {
		if (AppConstants.USE_WEB_VIEW) {
			 Intent i = new Intent();
			 Bundle extras = new Bundle(); 
			 extras.putString("url", url);
			 extras.putString("company", company);
			 extras.putBoolean("enableAdmob", false);
			 extras.putBoolean("isJavaScript", true);
			 extras.putBoolean("buttonLayoutVisibility", true);
			 i.putExtras(extras);
             i.setClass(this, WebViewActivity.class);
             startActivity(i);
		}
		else {
			try {
				Intent browserSelector = new Intent()
		        .setAction(Intent.ACTION_VIEW)
		        .addCategory(Intent.CATEGORY_BROWSABLE)
		        .setData(Uri.fromParts("http", "", null));

				Intent intent = new Intent()
		        .setAction(Intent.ACTION_VIEW)
		        .addCategory(Intent.CATEGORY_BROWSABLE)
		        .setData(Uri.parse(url));

				intent.setSelector(browserSelector);
				startActivity(intent);  
			} catch (Exception E) {
			}
		}
	}
}
