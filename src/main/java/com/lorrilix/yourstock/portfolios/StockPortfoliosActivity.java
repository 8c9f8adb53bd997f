/*
 * Reads pages 1 to 3 from PreferenceStore into one flat list of heading rows and stock rows, with
 * no network access; prices and changes are whatever the records hold. rows feeds the adapter, and
 * stocks keeps at the same index what a tap needs, so the two lists must grow together.
 */
package com.lorrilix.yourstock.portfolios;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lorrilix.yourstock.SingleStockActivity;
import com.lorrilix.yourthailandstock.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adapter.StockListAdapter;
import common.AppConstants;
import common.PreferenceStore;
import common.StockNumberFormatter;

/**
 * The saved stocks of pages 1 to 3, each page under its heading, with the stored price and change.
 * A tap on a stock opens SingleStockActivity with that stock's page.
 */
public class StockPortfoliosActivity extends ListActivity {

	private final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
	// For each row: { type, number, name, page }, or null for a page heading.
	private final List<String[]> stocks = new ArrayList<String[]>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PreferenceStore prefs = new PreferenceStore(this);
		for (String page : new String[] { "1", "2", "3" }) {
			// A page with no stored records gets no heading at all.
			if (prefs.countStocks(page) <= 0) {
				continue;
			}
			Map<String, Object> heading = new HashMap<String, Object>();
			// A heading fills only the number view; StockListAdapter then finds no change and
			// gives it the plain text colour.
			heading.put("tvStockNumber", getString(R.string.str_page, page));
			rows.add(heading);
			stocks.add(null);
			for (String record : prefs.getStockData(page).split("@@")) {
				String[] rec = record.split(";");
				// Records with fewer than the five fields "type;number;name;price;change" are left
				// out of both lists.
				if (rec.length < 5) {
					continue;
				}
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("tvStockNumber", StockNumberFormatter.format(rec[1], rec[0]));
				map.put("tvStockName", rec[2]);
				// Price and change are shown as stored, e.g. "-" right after StockEditActivity
				// adds a stock.
				map.put("tvStrikePrice", rec[3]);
				map.put("tvChange", rec[4]);
				rows.add(map);
				stocks.add(new String[] { rec[0], rec[1], rec[2], page });
			}
		}
		int theme = prefs.getTheme();
		getListView().setBackgroundColor(theme == AppConstants.THEME_WHITE ? Color.WHITE : Color.BLACK);
		setListAdapter(new StockListAdapter(this, rows, R.layout.stock_list_item_main_activity,
				new String[] { "tvStockNumber", "tvStockName", "tvStrikePrice", "tvChange" },
				new int[] { R.id.tvStockNumber, R.id.tvStockName, R.id.tvStrikePrice, R.id.tvChange }, theme));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		String[] stock = stocks.get(position);
		// Heading rows hold null, so a tap on one does nothing.
		if (stock != null) {
			Intent i = new Intent(this, SingleStockActivity.class);
			i.putExtra("stockType", stock[0]);
			i.putExtra("stockNumber", stock[1]);
			i.putExtra("stockName", stock[2]);
			i.putExtra("page", stock[3]);
			startActivity(i);
		}
	}
}
