/*
 * Fetches the feed for "type:number" with QuoteFetchTask.getLater, parses it on the main thread in
 * show, and lists each item's title and date. items holds the parsed maps, so a tap finds its item
 * by list position.
 */
package com.lorrilix.yourstock.rss;

import android.app.ListActivity;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.lorrilix.yourstock.webview.WebViewActivity;
import com.lorrilix.yourthailandstock.R;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import common.AppConstants;
import quote.QuoteFetchTask;

/**
 * Headlines of the stock's news feed (RSS 2.0) under the stock's name; a tap opens the article.
 */
public class StockNewsActivity extends ListActivity {

	private final List<Map<String, String>> items = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		setTitle(extras.getString("stockName"));
		QuoteFetchTask.getLater(AppConstants.NEWS_URL + extras.getString("stockType") + ":"
				+ extras.getString("stockNumber"), this::show);
	}

	/** Lists the items of the feed; a failed fetch (null) or an unreadable feed shows the error. */
	private void show(String feed) {
		List<Map<String, String>> news = null;
		try {
			// Any parser or XML error leaves news null and takes the same toast path as a failed
			// fetch.
			news = feed == null ? null : parse(feed);
		} catch (Exception e) {
		}
		if (news == null) {
			Toast.makeText(this, R.string.str_netwrok_error, Toast.LENGTH_LONG).show();
		} else {
			items.addAll(news);
		}
		// The adapter is set on both paths, so a failure shows an empty list under the toast.
		setListAdapter(new SimpleAdapter(this, items, android.R.layout.simple_list_item_2,
				new String[] { "title", "pubDate" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	/** The title, link and pubDate of each item of an RSS feed, in the feed's order. */
	static List<Map<String, String>> parse(String xml) throws Exception {
		List<Map<String, String>> news = new ArrayList<Map<String, String>>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		Map<String, String> item = null;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			// The item map joins the list as soon as its tag opens, and is filled as its children
			// are read.
			if (event == XmlPullParser.START_TAG && parser.getName().equals("item")) {
				item = new HashMap<String, String>();
				news.add(item);
			} else if (event == XmlPullParser.START_TAG && item != null) {
				// Tags outside an item, such as the channel's own title, are ignored because item
				// is null there. nextText reads the child's text and moves to its end tag; a child
				// with nested elements makes it throw, which fails the whole feed. A repeated
				// child name keeps its last value.
				item.put(parser.getName(), parser.nextText());
			} else if (event == XmlPullParser.END_TAG && parser.getName().equals("item")) {
				// Clearing item stops tags that follow this item from being stored in it.
				item = null;
			}
		}
		return news;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Map<String, String> item = items.get(position);
		WebViewActivity.open(this, item.get("link"), item.get("title"));
	}
}
