/*
 * Lists the names from one string-array resource and, on a tap, opens the URL at the same position
 * in a second array.
 */
package com.lorrilix.yourstock;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lorrilix.yourstock.webview.WebViewActivity;
import com.lorrilix.yourthailandstock.R;

/**
 * A list of stock news web sites; a tap opens one in WebViewActivity.
 */
public class StockWebSiteActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.stock_web_site_names)));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The two arrays are matched by index, so they must list the sites in the same order and
		// have the same length; the tapped name becomes the page title.
		WebViewActivity.open(this, getResources().getStringArray(R.array.stock_web_site_urls)[position],
				(String) l.getItemAtPosition(position));
	}
}
