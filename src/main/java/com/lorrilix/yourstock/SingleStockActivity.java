/*
 * Shows a live quote for one stock and lets the user step through the favorites of the page it was
 * opened from. onCreate reads the stock's number, name, type and page from the intent. It then
 * loads that page's favorites into three parallel lists and starts a quote fetch, whose results
 * arrive at StockHandler on the main thread. StockHandler fills the views, refetches after errors,
 * or ends the load. While a fetch runs, the loading flag and the disabled buttons hold off
 * refresh, previous, next and back. Other buttons open charts, web quote pages or news for the
 * current stock.
 */
package com.lorrilix.yourstock;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorrilix.yourstock.combinechart.CombineChartActivity;
import com.lorrilix.yourstock.rss.StockNewsActivity;
import com.lorrilix.yourstock.webview.WebViewActivity;
import com.lorrilix.yourthailandstock.R;

import java.util.ArrayList;

import ads.AdManager;
import common.AppConstants;
import common.PreferenceStore;
import common.StockNumberFormatter;
import quote.QuoteFetchTask;

public class SingleStockActivity extends AppCompatActivity implements View.OnClickListener {

	private final String TAG = "SingleStockActivity";
	/**
	 * The first three describe the stock currently shown and change as the user navigates; page
	 * selects which favorites list is navigated.
	 */
	private String stockNumber, stockName, stockType, page;
	/**
	 * Parallel lists filled by loadFavorites: index i of each list holds the type, number and name
	 * of the same favorite.
	 */
	private ArrayList stockTypes, stockNumbers, stockNames;
	private Button switchModeButton, refreshButton, newsButton;
	private Button lastButton, nextButton;
	private TextView titleView, timeView;
	private StockHandler stockHandler;
	private PreferenceStore prefs;
	private AdManager adHelper;
    private String locale;
	/**
	 * Ads are set up only when this is true, so adHelper stays null otherwise and every lifecycle
	 * call on it sits behind the same check.
	 */
	private boolean adsEnabled = AppConstants.ADS_ENABLED;
	private boolean chartEnabled = AppConstants.CHART_ENABLED;
	private boolean initialized = false;
    private boolean paused = false;
    private boolean destroyed = false;
    /**
     * Read once in onCreate; it picks both the layout and the change colors used in
     * updateQuoteViews.
     */
    private int themeMode;
    /**
     * Counts the failed fetches StockHandler has answered since the last user-started load; each
     * user action resets it to zero before loading.
     */
    private int retryCount = 0;
    /**
     * True from showProgress until hideProgress; onBackPressed will not leave the screen while it
     * is set.
     */
    private boolean loading = false;

    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = new PreferenceStore(this);
		prefs.applySettings();
        locale = prefs.getLocale();
		
		themeMode = prefs.getThemeMode();
		if (themeMode == AppConstants.THEME_LIGHT) {
			setContentView(R.layout.activity_single_stock);
		} else {
			setContentView(R.layout.activity_single_stock_black);
		}
		
		// The extras are required, because stockNumber is trimmed straight from them.
		final Bundle bundle = getIntent().getExtras();

		// Views must be bound before showStockHeader and loadStockQuote, which write to the text
		// views and buttons.
		bindViews();
		
		stockNumber = bundle.getString("stockNumber").trim();
		stockName = bundle.getString("stockName");
		stockType = bundle.getString("stockType");
		page = bundle.getString("page");
		// Created before the first fetch so the fetch has a handler to post its results to.
		stockHandler = new StockHandler();
		
		// load favorite data from preference
		loadFavorites(page);

		showStockHeader(stockNumber, stockName);
		
		retryCount = 0;
		loadStockQuote(stockNumber, stockType);

        if (adsEnabled) {
	        adHelper = new AdManager(this);
			adHelper.load();
		}
	}
	
	private void bindViews() {
		titleView = (TextView) findViewById(R.id.tvStockTitle);
		timeView = (TextView) findViewById(R.id.tvTime);
		
		switchModeButton = (Button) findViewById(R.id.btnSwitchMode);
		switchModeButton.setOnClickListener(this);

		refreshButton = (Button) findViewById(R.id.btnGetStockInfo);
		refreshButton.setOnClickListener(this);
		
		newsButton = (Button) findViewById(R.id.btnNews);
		newsButton.setOnClickListener(this);
		
		lastButton = (Button) findViewById(R.id.btnLastStock);
		lastButton.setOnClickListener(this);
		
		nextButton = (Button) findViewById(R.id.btnNextStock);
		nextButton.setOnClickListener(this);		

	}
	
    /**
     * Rebuilds the three lists from the saved string for this.page, the field that onCreate also
     * passes in. Entries are split on "@@", and each entry is expected as "type;number;name", so
     * two saved entries give three lists of size two. When the count is zero the lists stay empty,
     * and next and previous then find nothing and do nothing.
     */
    private void loadFavorites(String page) {
    	// read saved stockNumbers
        PreferenceStore prefs = new PreferenceStore(this);	
		int countInPage = prefs.countFavorites(this.page);
		stockTypes = new ArrayList();
		stockNumbers = new ArrayList();
		stockNames = new ArrayList();
		if (countInPage > 0) {
			String favorites = prefs.loadFavoriteData(this.page);
			String[] stocks = favorites.split("@@");
		
			for (String stock : stocks) {
				String[] tmp = stock.split(";");
				String type = tmp[0];
				String number = tmp[1];
				String name = tmp[2];
				stockTypes.add(type);
				stockNumbers.add(number);
				stockNames.add(name);
			}
		}		
	}	

	/**
	 * Formats the number using the stockType field rather than a parameter, so callers must set
	 * stockType first, as loadNextStock and loadPreviousStock do.
	 */
	private void showStockHeader(String stockNumber, String stockName) {
		String number = StockNumberFormatter.format(stockNumber, stockType);
		TextView textView = (TextView) findViewById(R.id.tvStockSymbol);
		textView.setText(number);
		textView = (TextView) findViewById(R.id.tvStockCompany);
		textView.setText(stockName);
	}

	/**
	 * Ends a load: clears loading, re-enables the navigation buttons and hides the bar. Several
	 * callers also call enableNavButtons just before, which only sets the same state twice.
	 */
	private void hideProgress() {
		loading = false;
		enableNavButtons();
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.horizontalProgressBar);
        progressBar.setVisibility(View.GONE);
	}
	
	/**
	 * Setting destroyed stops StockHandler from starting more refetches after the activity is
	 * gone.
	 */
	@Override
	public void onDestroy() {
		this.destroyed = true;
		if (adsEnabled) {
			adHelper.destroy();
		}
		super.onDestroy();
		hideProgress();
	}
	
	@Override
	public void onPause() {
		if (adsEnabled) {
			adHelper.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		this.destroyed = false;
		super.onResume();
		
		if (adsEnabled) {
			adHelper.resume();	
		}
	}
	
	/**
	 * Passes the current stock to CombineChartActivity with page fixed to "0", not this screen's
	 * page.
	 */
	public void openChart() {
		Intent i = new Intent();
		Bundle extras = new Bundle();
		extras.putString("stockNumber", stockNumber);
		extras.putString("stockName", stockName);
		extras.putString("stockType", stockType);
		extras.putString("page", "0");
		i.putExtras(extras);
		i.setClass(this, CombineChartActivity.class);
		startActivity(i);
	}
	
	/**
	 * Opens the page either in WebViewActivity, with its button bar hidden and ads off, or in an
	 * external browser. The browser is chosen through a selector that matches apps handling
	 * browsable http links, and a failure to start is ignored.
	 */
	private void openWebPage(final String url, final String company) {
		if (AppConstants.USE_WEB_VIEW) {
			Intent i = new Intent();
			Bundle extras = new Bundle(); 
			extras.putString("url", url);
			extras.putString("company", company);
			extras.putBoolean("enableAdmob", false);
			extras.putBoolean("isJavaScript", true);
			extras.putBoolean("buttonLayoutVisibility", false);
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
	
	private void showChartMenu(View view) {
		//Creating the instance of PopupMenu  
		PopupMenu popup = new PopupMenu(SingleStockActivity.this, view);  
		//Inflating the Popup using xml file  
		popup.getMenuInflater().inflate(R.menu.menu_stock_chart, popup.getMenu());  

		//registering popup with OnMenuItemClickListener  
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {  
			@Override
			public boolean onMenuItemClick(MenuItem item) {  
				// Each item opens one view of the current stock. Every item, including an unknown
				// one, returns true, which marks the click as handled.
				switch (item.getItemId()) {
				case R.id.menu_app_chart:
						openChart();
					break;
				case R.id.menu_bloomberg_finance:
						openBloomberg();
					break;
				case R.id.menu_yahoo_chart:
						openYahooChart();
					break;
				case R.id.menu_yahoo_finance:
						openYahooFinance();
					break;
	            default:
	                 break;
				}
			return true;  
		}  
		});  

		popup.show();//showing popup menu  
	} 
	
	/**
	 * Each load started here resets retryCount first, so a fresh load gets the full number of
	 * refetches.
	 */
	@Override
	public void onClick(View v) {
		
		if (v.getId() == R.id.btnSwitchMode) {
			// With EXTENDED_MODE this button opens the chart menu. Otherwise it flips the stored
			// view mode between detailed and simple and reloads, because updateQuoteViews fills
			// the extra fields only in detailed mode.
			if (AppConstants.EXTENDED_MODE) {
				showChartMenu(v);
			}
			else {
				int mode = prefs.getViewMode();
				if (mode == AppConstants.MODE_DETAILED) {
					mode = AppConstants.MODE_SIMPLE;
				}
				else {
					mode = AppConstants.MODE_DETAILED;
				}

				prefs.setViewMode(mode);
				retryCount = 0;
				loadStockQuote(stockNumber, stockType);
			}
			
		} else if (v.getId() == R.id.btnGetStockInfo) {
			retryCount = 0;
			loadStockQuote(stockNumber, stockType);
		}
		else if (v.getId() == R.id.btnNextStock) {
			retryCount = 0;
			loadNextStock();
		}
		else if (v.getId() == R.id.btnLastStock) {
			retryCount = 0;
			loadPreviousStock();
		}
		else if (v.getId() == R.id.btnNews) {
			Intent i = null;
			// strip anything after "~"
			String number = stockNumber;
			// Builds the news search term. Text from the first "~" onward is dropped unless "~" is
			// the first character, and "/" becomes "."; for example "X/Y~Z" becomes "X.Y".
			int pos = number.indexOf("~");
			if (pos > 0) {
				number = number.substring(0, pos);
			}
			number = number.replace("/", ".");
			// The term goes either to StockNewsActivity with the name and type, or into a Google
			// Finance news URL of the form type:term.
			if (AppConstants.NEWS_IN_APP) {
				i = new Intent();
				Bundle extras = new Bundle();
				extras.putString("stockNumber", number);
				extras.putString("stockName", stockName);
				extras.putString("stockType", stockType);
				i.putExtras(extras);
				i.setClass(this, StockNewsActivity.class);
			} else {
				Uri uri = Uri.parse("https://www.google.com/finance/company_news?q=" + stockType + ":" + number);
				i = new Intent(Intent.ACTION_VIEW, uri);
			}
			startActivity(i);
		}
	}

	/**
	 * While a fetch is running, back only shows a toast. Otherwise the caller receives RESULT_EXIT
	 * before the activity closes.
	 */
	@Override
	public void onBackPressed() {
        if (loading) {
            showBusyToast();
            return;
        }
        else{
	        setResult(AppConstants.RESULT_EXIT);    
	        super.onBackPressed();
        }
    }
	
	private void showBusyToast() {
		Toast.makeText(this, R.string.str_read_stock_quote, Toast.LENGTH_LONG).show();		
	}

	/**
	 * Moves to the next favorite, updating the header before fetching. A result of 100 means the
	 * current number is not in the list, and then nothing changes.
	 */
	private void loadNextStock() {
		int index = findNextIndex();
		
		if (index != 100) {
			stockNumber = (String) stockNumbers.get(index);
			stockName = (String) stockNames.get(index);
			stockType = (String) stockTypes.get(index);
			showStockHeader(stockNumber, stockName);
			loadStockQuote(stockNumber, stockType);
		}
	}
	
	private void loadPreviousStock() {
		int index = findPreviousIndex();
		
		if (index != 100) {
			stockNumber = (String) stockNumbers.get(index);
			stockName = (String) stockNames.get(index);
			stockType = (String) stockTypes.get(index);
			showStockHeader(stockNumber, stockName);
			loadStockQuote(stockNumber, stockType);
		}
	}
	
	/**
	 * Finds the first entry equal to the current number and returns the index before it, wrapping
	 * from first to last. With three favorites, 0 gives 2 and 1 gives 0. Returns 100 when there is
	 * no match, including for an empty list.
	 */
	private int findPreviousIndex() {
		String favoriteNumber;
		int index = 100; // error flag
		int all = stockNumbers.size();
		for (int i = 0; i < all; i++) {
			favoriteNumber = (String) stockNumbers.get(i);
			if (favoriteNumber.equals(stockNumber)) {
				if (i == 0) {
					index = all - 1;
				} else {
					index = i - 1;
				}
				break;
			}
		}
		return index;
	}
	
	/**
	 * Same search, returning the index after the match and wrapping from last to first. With three
	 * favorites, 2 gives 0 and 0 gives 1.
	 */
	private int findNextIndex() {
		String favoriteNumber;
		int index = 100; // error flag
		int all = stockNumbers.size();
		for (int i = 0; i < all; i++) {
			favoriteNumber = (String) stockNumbers.get(i);
			if (favoriteNumber.equals(stockNumber)) {
				if ((i + 1) >= all) {
					index = 0;
				} else {
					index = i + 1;
				}
				break;
			}
		}
		return index;
	}
	
	/**
	 * An empty number does nothing, so no progress is shown and the buttons keep their state.
	 * Otherwise the number is appended to both base URLs, progress starts, and QuoteFetchTask
	 * reports back through StockHandler messages. The parameters shadow the fields of the same
	 * name.
	 */
	private void loadStockQuote(String stockNumber, String stockType) {
		if (stockNumber.length() > 0) {
			String stockQuoteUrl = AppConstants.QUOTE_URL_BASE + stockNumber;
			String stockQuoteDetailUrl = AppConstants.QUOTE_DETAIL_URL_BASE + stockNumber;
			showProgress(getResString(R.string.str_read_stock_quote));
			new QuoteFetchTask(stockHandler, stockQuoteUrl, AppConstants.QUOTE_SOURCE, 
					AppConstants.QUOTE_KEY, stockQuoteDetailUrl).start();
		}
	}
	
	/**
	 * msg is not displayed; the bar only turns visible and indeterminate.
	 */
	private void showProgress(String msg) {
        loading = true;
		disableNavButtons();
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.horizontalProgressBar);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(true);
	}
	
	/**
	 * Disabled buttons get the "down" images so their state is visible; enableNavButtons restores
	 * the selectors.
	 */
	private void disableNavButtons() {
		refreshButton.setEnabled(false);
		refreshButton.setBackgroundResource(R.drawable.img_refresh_down);
		lastButton .setEnabled(false);
		lastButton .setBackgroundResource(R.drawable.img_stock_last_down);
		nextButton.setEnabled(false);
		nextButton.setBackgroundResource(R.drawable.img_stock_next_down);
	}
	
	private void enableNavButtons() {
		refreshButton.setEnabled(true);
		refreshButton.setBackgroundResource(R.drawable.img_refresh_selector);

		lastButton .setEnabled(true);
		lastButton .setBackgroundResource(R.drawable.img_last_selector);
		
		nextButton.setEnabled(true);
		nextButton.setBackgroundResource(R.drawable.img_next_selector);
	}
	
	/**
	 * Reads each value from data under "1_" plus the key that QUOTE_FIELD_KEYS holds for that
	 * field at row QUOTE_ROW_INDEX. Both the normal path and the catch end in hideProgress, so a
	 * bad bundle still ends the load.
	 */
	private void updateQuoteViews(Bundle data) {
		int pos = AppConstants.QUOTE_ROW_INDEX; // current row

		try {
			TextView textView;
			final String keyPrefix = "1_";
			String key, value;
			int colorUp, colorDown, colorEqual;
            
            // Opaque ARGB colors: green, red and black for the light theme; bright green, red and
            // white for the dark theme.
            if (themeMode == AppConstants.THEME_LIGHT) {
                colorUp = 0xff008000;
                colorDown = 0xffff0000;
                colorEqual = 0xff000000;
            }
            else {
                colorUp = 0xff00ff00;
                colorDown = 0xffff0000;
                colorEqual = 0xffffffff;
            }

			String changeValue = "";
			String priceValue = "";
			int color = colorDown;
			
			// Volume
			key = keyPrefix + AppConstants.QUOTE_FIELD_KEYS[AppConstants.VOLUME_INDEX][pos];
			textView = (TextView) findViewById(R.id.tvStockVolumn);
			// For volume, change, price and percent, a missing key makes getString return null.
			// Calling equals on that null throws into the catch, and the views after it are left
			// as they were.
			value = data.getString(key);
			if (value.equals("")) value = "-";
			textView.setText(value);
			
			// change
			key = keyPrefix + AppConstants.QUOTE_FIELD_KEYS[AppConstants.CHANGE_INDEX][pos];
			textView = (TextView) findViewById(R.id.tvStockChange);
			changeValue = data.getString(key);
			// The sign of the change text picks the color: "+" is up, "-" is down, and any other
			// text is equal. Empty text is shown as "-" in the equal color. Both theme branches
			// follow the same rules; only the colors set above differ.
			if (themeMode == AppConstants.THEME_LIGHT) {
				if (changeValue.equals("")) {
					changeValue = "-";
					color = colorEqual;
				}
				else if (changeValue.startsWith("+")) {
					color = colorUp;
				} 
				else if (changeValue.startsWith("-")) {
					color = colorDown;
				}
				else {
					color = colorEqual;
				}
			}
			else {
				if (changeValue.equals("")) {
					changeValue = "-";
					color = colorEqual;
				}
				else if (changeValue.startsWith("+")) {
					color = colorUp;
				} 
				else if (changeValue.startsWith("-")) {
					color = colorDown;
				}
				else {
					color = colorEqual;
				}
			}
			textView.setTextColor(color);
			textView.setText(changeValue);
			
			// New Price
			key = keyPrefix + AppConstants.QUOTE_FIELD_KEYS[AppConstants.PRICE_INDEX][pos];
			textView = (TextView) findViewById(R.id.tvStockPrice);
			priceValue = data.getString(key);
			if (priceValue.equals("")) {
				priceValue = "-";
			}
			// Reuses the color chosen from the change, so the price and percent match its sign.
			textView.setTextColor(color);
			textView.setText(priceValue);
			
			// change percent
			key = keyPrefix + AppConstants.QUOTE_FIELD_KEYS[AppConstants.CHANGE_PERCENT_INDEX][pos];
			textView = (TextView) findViewById(R.id.tvStockChangePercent);
			textView.setTextColor(color);
			value = data.getString(key);
			if (value.equals("")) {
				value = "-";
			}
			else {
				// For example "1.5" shows as "1.5%", while empty text shows "-" with no percent
				// sign.
				value += "%";
			}
			textView.setText(value);
			
			// The detailed fields accept null: only empty strings become "-", and null is passed
			// to setText as it is.
			if (prefs.getViewMode() == AppConstants.MODE_DETAILED) {
				// open
				key = keyPrefix + AppConstants.QUOTE_FIELD_KEYS[AppConstants.OPEN_INDEX][pos];
				textView = (TextView) findViewById(R.id.tvStockOpen);
				value = data.getString(key);
				if (value != null && value.length() == 0) {
					value = "-";
				}
				textView.setText(value);
				
				// DayLow - DayHigh
				key = keyPrefix + AppConstants.QUOTE_FIELD_KEYS[AppConstants.DAY_LOW_INDEX][pos];
				textView = (TextView) findViewById(R.id.tvStockDayRange);
				String low = data.getString(key);
				if (low != null && low.length() == 0) {
					low = "-";
				}
				key = keyPrefix + AppConstants.QUOTE_FIELD_KEYS[AppConstants.DAY_HIGH_INDEX][pos];
				String high = data.getString(key);
				if (high != null && high.length() == 0) {
					high = "-";
				}
				// Shown as low~high; for example an empty low and a high of "12" give "-~12".
				value = low + "~" + high;
				textView.setText(value);
				
				// WeekLow - WeekHigh
				key = keyPrefix + AppConstants.QUOTE_FIELD_KEYS[AppConstants.WEEK_LOW_INDEX][pos];
				textView = (TextView) findViewById(R.id.tvStockWeekRange);
				low = data.getString(key);
				if (low != null && low.length() == 0) {
					low = "-";
				}
				key = keyPrefix + AppConstants.QUOTE_FIELD_KEYS[AppConstants.WEEK_HIGH_INDEX][pos];
				high = data.getString(key);
				if (high != null && high.length() == 0) {
					high = "-";
				}
				value = low + "~" + high;
				textView.setText(value);
				
				// Date & Time
				key = keyPrefix + AppConstants.QUOTE_FIELD_KEYS[AppConstants.DATE_TIME_INDEX][pos];
				value = data.getString(key);
				textView = (TextView) findViewById(R.id.tvStockDateTime);
				if (value != null && value.length() == 0) {
					value = "-";
				}
				textView.setText(value);

				// EPS
				key = keyPrefix + AppConstants.QUOTE_FIELD_KEYS[AppConstants.EPS_INDEX][pos];
				textView = (TextView) findViewById(R.id.tvStockEps);
				value = data.getString(key);
				if (value != null && value.length() == 0) {
					value = "-";
				}
				textView.setText(value);

				// PE Rate
				key = keyPrefix + AppConstants.QUOTE_FIELD_KEYS[AppConstants.PE_RATIO_INDEX][pos];
				textView = (TextView) findViewById(R.id.tvStockPeRatio);
				value = data.getString(key);
				if (value != null && value.length() == 0) {
					value = "-";
				}
				textView.setText(value);

				// Beta
				key = keyPrefix + AppConstants.QUOTE_FIELD_KEYS[AppConstants.BETA_INDEX][pos];
				textView = (TextView) findViewById(R.id.tvStockBeta);
				value = data.getString(key);
				if (value != null && value.length() == 0) {
					value = "-";
				}
				textView.setText(value);

				// Market Cap
				key = keyPrefix + AppConstants.QUOTE_FIELD_KEYS[AppConstants.MARKET_CAP_INDEX][pos];
				textView = (TextView) findViewById(R.id.tvStockＭarketCap);
				value = data.getString(key);
				if (value != null && value.length() == 0) {
					value = "-";
				}
				textView.setText(value);
			}
			enableNavButtons();
			hideProgress();
		} catch (Exception e) {
			enableNavButtons();
			hideProgress();
		}
	}
	
	/**
	 * Bound to the main looper, so handleMessage runs on the UI thread and can update views
	 * whatever thread the fetch posts from.
	 */
	public class StockHandler extends Handler {
		
		public StockHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			int id = msg.what;
			if (id == 1) { // load stock quote data
				// load data from bundle
				Bundle data = msg.getData();
				updateQuoteViews(data);
				return;
			}
			else if (id == 3 || id == 5 || id == 8) { // Loading stock quote data error
				// Codes 3, 5 and 8 count as failed fetches. While the activity is not destroyed
				// and fewer than nine failures have been answered, the quote is fetched again, so
				// a load gets up to ten attempts. retryCount rises after the refetch starts, and
				// the failure that arrives at a count of nine ends the load.
				if (!destroyed && retryCount < 9) {
					// re-loading
					loadStockQuote(stockNumber, stockType);
				}
				else {
					// too many retries, stop and re-enable buttons
					enableNavButtons();
	                hideProgress();				
				}
				retryCount++;
				return;
			}
			else if (id != 14) {
				// Codes other than 1, 3, 5, 8 and 14 are ignored and leave the progress state
				// unchanged.
				return;
			}
			// Code 14 only ends the load, without touching the quote views.
			enableNavButtons(); // re-enable navigation buttons
            hideProgress();
		}
	}
	
	/**
	 * Uppercases the number, removes every occurrence of each STRIP_SUFFIXES entry, then appends
	 * ":TB" before building the Bloomberg URL.
	 */
	private void openBloomberg() {
		String id = stockNumber.toUpperCase();
		for(String code : AppConstants.STRIP_SUFFIXES) {
			id = id.replace(code, "");
		}		
		id = id + ":TB";
	    openWebPage("https://www.bloomberg.com/quote/" + id, "Bloomberg");
	}
	
	/**
	 * The Yahoo URLs append the raw stockNumber, with none of the suffix stripping done for
	 * Bloomberg.
	 */
	private void openYahooChart() {
		String url = AppConstants.YAHOO_CHART_URL + stockNumber;
		openWebPage(url, "Yahoo");
	}
	
	private void openYahooFinance() {
		String url = AppConstants.YAHOO_FINANCE_URL + stockNumber;
		openWebPage(url, "Yahoo");
	}
	
	public String getResString(int resId) {
		return getString(resId);
	}
}
