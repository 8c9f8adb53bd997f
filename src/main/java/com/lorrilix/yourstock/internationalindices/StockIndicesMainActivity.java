/*
 * Builds one placeholder row per symbol record, starts a single QuoteFetchTask for all of them,
 * and fills in price, change and percent when the answer reaches the main thread. Subclasses
 * change only the symbol list and the title, through getSymbols and getTitleId, which onCreate
 * calls before it builds anything else.
 */
package com.lorrilix.yourstock.internationalindices;

import android.app.ListActivity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorrilix.yourthailandstock.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adapter.StockListAdapter;
import common.AppConstants;
import common.PreferenceStore;
import common.StockNumberFormatter;
import quote.QuoteFetchTask;

/**
 * World indices with their quotes. ExchangeRateActivity is the same screen with other symbols.
 */
public class StockIndicesMainActivity extends ListActivity {

	private final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
	/**
	 * Parallel to rows: the number of each row, used to find a row by the symbol a quote carries.
	 */
	private final List<String> numbers = new ArrayList<String>();
	private StockListAdapter adapter;

	/** Records "type;number;name" of the symbols shown. */
	protected String[] getSymbols() {
		return AppConstants.WORLD_INDICES;
	}

	protected int getTitleId() {
		return R.string.str_stock_indices;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getTitleId());
		String stocks = "";
		for (String symbol : getSymbols()) {
			String[] rec = symbol.split(";");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("tvStockNumber", StockNumberFormatter.format(rec[1], rec[0]));
			map.put("tvStockName", rec[2]);
			map.put("tvStrikePrice", "-");
			map.put("tvChange", "-");
			map.put("tvChangePercent", "-");
			rows.add(map);
			numbers.add(rec[1]);
			// Joins "type:number" pairs with commas, e.g. "INDEXDJX:^DJI,INDEXSP:.INX".
			stocks += (stocks.length() > 0 ? "," : "") + rec[0] + ":" + rec[1];
		}
		int theme = new PreferenceStore(this).getTheme();
		getListView().setBackgroundColor(theme == AppConstants.THEME_WHITE ? Color.WHITE : Color.BLACK);
		adapter = new StockListAdapter(this, rows, R.layout.stock_list_item_main_activity,
				new String[] { "tvStockNumber", "tvStockName", "tvStrikePrice", "tvChange", "tvChangePercent" },
				new int[] { R.id.tvStockNumber, R.id.tvStockName, R.id.tvStrikePrice, R.id.tvChange, R.id.tvChangePercent },
				theme);
		setListAdapter(adapter);
		// Bound to the main looper, so showQuotes changes the adapter's data on the main thread
		// even though the message comes from the fetch thread.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// A failed fetch leaves the rows at "-".
				if (msg.what == 1) {
					showQuotes(msg.getData());
				}
			}
		};
		// No alternative URL is given, so an HTTP error posts 5 instead of retrying.
		new QuoteFetchTask(handler, AppConstants.QUOTE_URL_PREFIX + stocks, AppConstants.QUOTE_SOURCE,
				AppConstants.QUERY_TYPE_QUOTE, null).start();
	}

	private void showQuotes(Bundle b) {
		// A Bundle without "StockSize" reads as 0 and changes nothing.
		for (int i = 0; i < b.getInt("StockSize"); i++) {
			String key = i + "_";
			// Rows are found by symbol, not by position, so the answer may arrive in any order. A
			// symbol not in the list is skipped, a symbol missing from the answer keeps its "-",
			// and when two records share a number only the first row is updated.
			int row = numbers.indexOf(b.getString(key + AppConstants.QUOTE_FIELDS[AppConstants.FIELD_SYMBOL][0]));
			if (row >= 0) {
				rows.get(row).put("tvStrikePrice", b.getString(key + AppConstants.QUOTE_FIELDS[AppConstants.FIELD_PRICE][0]));
				rows.get(row).put("tvChange", b.getString(key + AppConstants.QUOTE_FIELDS[AppConstants.FIELD_CHANGE][0]));
				rows.get(row).put("tvChangePercent", b.getString(key + AppConstants.QUOTE_FIELDS[AppConstants.FIELD_PERCENT][0]));
			}
		}
		adapter.notifyDataSetChanged();
	}
}
