/*
 * Shows a reminder message with two buttons, using a layout picked by the stored theme mode. The
 * OK button only closes the screen. The other button first opens a fixed store listing, trying the
 * market scheme and then a web page, and then closes.
 */
package com.lorrilix.yourstock;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorrilix.yourstock.webview.WebViewActivity;
import com.lorrilix.yourthailandstock.R;

import common.AppConstants;
import common.PreferenceStore;

public class RemindingActivity extends Activity implements View.OnClickListener {

	private PreferenceStore prefs;
	private Button okButton, appButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		prefs = new PreferenceStore(this);
		int themeMode = prefs.getThemeMode();
		if (themeMode == AppConstants.THEME_LIGHT) {
			setContentView(R.layout.activity_reminding);
		} else {
			setContentView(R.layout.activity_reminding_black);
		}
		
		okButton = (Button) findViewById(R.id.btnOK);
		okButton.setOnClickListener(this);
		
		appButton = (Button) findViewById(R.id.btnApp);
		appButton.setOnClickListener(this);
		
		// Replaces whatever text the layout gives this view with the reminder string.
		TextView tvMsg = (TextView) findViewById(R.id.tvMsg4);
		tvMsg.setText(R.string.str_reminding_thanksgiving1);

	}

	@Override
	public void onClick(View v) {
		// Only the OK and app buttons have this listener, so any other id is the app button, which
		// opens the store first; both paths then finish.
		if (v.getId() != R.id.btnOK) {
			// open market
			openMarket();
		}
		finish();
	}
	
    private void openMarket() {
		// If startActivity throws, for example because no app handles the market scheme, the same
		// listing is sent to openUrl as an https link.
		try {
			Uri uri = Uri.parse("market://details?id=com.example.xwstock");
		    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		    startActivity(intent);
		} catch (Exception e) {
			openUrl("https://play.google.com/store/apps/details?id=com.example.xwstock", "Google");
		}
	}

	/**
	 * Either shows the URL in WebViewActivity with its button bar visible, or sends it to an
	 * external browser. The browsable http selector limits the choice to browsers, and a failed
	 * launch is dropped.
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
