/*
 * Shows the saved stock list for one of three pages and refreshes its quotes through network tasks
 * that report back through a Handler on the main thread. Each page's stored records, read from
 * PreferenceStore, fill the parallel arrays stockData and stockTypes and the adapter's row maps in
 * stockItems. Quote bundles are matched back to rows by symbol, and when a load ends the rows and
 * an underscore-joined percent signature are written back to the store. A refresh disables the
 * navigation buttons and row taps until onLoadFinished enables them again, and a failed request is
 * retried a bounded number of times unless the activity is leaving. The buttons and a settings
 * menu switch pages, open the editor and other screens, and choose a colour theme.
 */
package com.lorrilix.yourstock;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.lorrilix.yourstock.blog.BlogActivity;
import com.lorrilix.yourstock.currency.ExchangeRateActivity;
import com.lorrilix.yourstock.edit.StockEditActivity;
import com.lorrilix.yourstock.internationalindices.StockIndicesMainActivity;
import com.lorrilix.yourstock.portfolios.StockPortfoliosActivity;
import com.lorrilix.yourthailandstock.R;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ads.AdManager;
import adapter.StockListAdapter;
import cid.CidFetchTask;
import cid.CidParseTask;
import common.AppConstants;
import common.PreferenceStore;
import common.QuoteBuffer;
import common.StockNumberFormatter;
import quote.QuoteFetchTask;

public class StockMainActivity extends AppCompatActivity
implements View.OnClickListener{
	private final String TAG = StockMainActivity.class.getSimpleName();

	/**
	 * Runs on the main looper, so the worker tasks handed quoteHandler can post results that touch
	 * views and the row list here; msg.what picks the stage of the load.
	 */
	public class QuoteHandler extends Handler
	{
		public QuoteHandler() 
		{
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
				// quote result
				case 1:
					Bundle b = msg.getData();
					int type = b.getInt("QueryType");
					// Only quote results are applied here; a bundle with any other QueryType is
					// ignored.
					if (type == AppConstants.QUERY_TYPE_QUOTE)
					{
						// A direct quote reply is final: end=true saves the rows and ends the
						// load, and finish=true blanks every row the bundle does not contain.
						updateQuoteResults(b, true, true);
					}
					break;

				// network error
				case 101:
				case 103:
					// A network error ends the load at once, with no retry: it clears the busy
					// flags and enables the buttons again.
					firstLoad = false;
					hideProgress();
					onLoadFinished();
					showToast(getStringRes(R.string.str_netwrok_error));
					break;

				// cid list returned
				case 100:
					// The bundle holds the ids to look up; handleCidResult turns them into one
					// parse request.
					handleCidResult(msg.getData());
					break;

				// parsed quotes returned
				case 102:
				{
					Bundle p = msg.getData();
					boolean end = p.getBoolean("ending");
					if (!end)
					{
						// A batch that is not the last fills the rows it covers and keeps the
						// shown values of the others (finish=false), then asks for the ids of the
						// stocks past the first batch; nothing is saved yet.
						updateQuoteResults(p, false, true);
						requestCids();
					}
					else
					{
						// The last batch saves and ends the load; rows still missing keep their
						// values because finish is false.
						updateQuoteResults(p, true, false);
					}
				}
				break;

				// request failed, retry a limited number of times
				case 3:
				case 5:
				case 8:
					// connectCount is tested before it is incremented, so failures at counts 0
					// through 8 retry: nine retries after the first attempt, and the tenth failure
					// ends the load. exiting stops retries at once. The count is reset only by the
					// refresh button, a successful edit and onCreate.
					if (!exiting &&  connectCount < 9)
					{
						Log.d("", "tracer connectCount="+connectCount);
						refreshQuotes();
					}
					else
					{
						hideProgress();
						onLoadFinished();
					}
					connectCount++;
					break;
			}
		}
	}

	/**
	 * Greys out refresh, edit, portfolio and all three page buttons, using their pressed-look
	 * images, so no page switch or second load can start during a refresh; enableNavButtons does
	 * the reverse.
	 */
	private void disableNavButtons(){
		this.refreshButton.setEnabled(false);
		this.refreshButton.setBackgroundResource(R.drawable.img_refresh_down);
		
		this.editStockButton.setEnabled(false);
		this.editStockButton.setBackgroundResource(R.drawable.img_editor_down);
		
		this.portfoliosButton.setEnabled(false);
		this.portfoliosButton.setBackgroundResource(R.drawable.img_portfolio_down);
		
		this.page1Button.setEnabled(false);
		this.page1Button.setBackgroundResource(R.drawable.ic_page_1_down);
		
		this.page2Button.setEnabled(false);
		this.page2Button.setBackgroundResource(R.drawable.ic_page_2_down);
		
		this.page3Button.setEnabled(false);
		this.page3Button.setBackgroundResource(R.drawable.ic_page_3_down);
	}

	/**
	 * Clears loading, which the item clicks and two of the menu entries check before they act.
	 */
	private void hideProgress() {
	    loading = false;
	    ProgressBar pb = (ProgressBar) findViewById(R.id.horizontalProgressBar);
	    pb.setVisibility(View.GONE);
	}

	/**
	 * Enables every button, including the current page's; onLoadFinished follows this with
	 * updatePageButtons to disable that one again.
	 */
	private void enableNavButtons()
	{
		this.refreshButton.setEnabled(true);
		this.refreshButton.setBackgroundResource(R.drawable.img_refresh_selector);
        		
		this.editStockButton.setEnabled(true);
		this.editStockButton.setBackgroundResource(R.drawable.img_editor_selector);
        		
		this.portfoliosButton.setEnabled(true);
		this.portfoliosButton.setBackgroundResource(R.drawable.img_portfolio_selector);
        		
		this.page1Button.setEnabled(true);
		this.page1Button.setBackgroundResource(R.drawable.ic_page_1_up);
        		
		this.page2Button.setEnabled(true);
		this.page2Button.setBackgroundResource(R.drawable.ic_page_2_up);
        		
		this.page3Button.setEnabled(true);
		this.page3Button.setBackgroundResource(R.drawable.ic_page_3_up);
	}

	/**
	 * Turns a cid bundle into one parse request. Keys "0" up to CidSize-1 hold the ids, which are
	 * joined with a trailing comma, e.g. ids a and b give "a,b,". A null bundle or a size of zero
	 * or less ends the load instead.
	 */
	private void handleCidResult(Bundle p) 
	{
		if (p == null) 
		{
			onLoadFinished();
			hideProgress();			
			return;
		}

		int nCidCount = p.getInt("CidSize");
		if (nCidCount <= 0) 
		{
			onLoadFinished();
			hideProgress();
			return;
		}
		String cids = "";
		for (int index = 0; index < nCidCount; index++) 
		{
			cids = cids + p.getString(String.valueOf(index)) + ",";
		}
	
		// The bundle's ending flag is passed to the parse task with the built URL.
		boolean end = p.getBoolean("ending");
		String url = getStringRes(R.string.str_new_google_stock_quote_head) + cids;
		new CidParseTask(quoteHandler, url, end).start();
	}

	/**
	 * Returns the index of the stock in the quote bundle, or 100 if it is not there.
	 */
	private int findStockIndex(Bundle b, String num, String type) 
	{
		// Each bundle field sits under "<i>_" plus the field name from QUOTE_FIELDS. A match needs
		// the symbol to equal num exactly, so num must be the raw stored number, not the formatted
		// one.
		final int q_size = b.getInt("StockSize");
		final int num_col = AppConstants.NUMBER_COLUMN;
		
		for (int i = 0; i < q_size; i++) 
		{
			String key = i + "_";
			if (b
					.getString(key
							+ AppConstants.QUOTE_FIELDS[AppConstants.FIELD_SYMBOL][num_col])
					.equals(num)) 
			{
				return i;
			}
		}
		// 100 is the not-found marker that updateQuoteResults tests for.
		return 100;
	}

	/**
	 * Rebuilds the rows for currentPage from the stored records and reuses the existing row maps,
	 * so the adapter keeps the same list object. New rows start with uiChange "1", while reused
	 * rows keep their time and uiChange. Rows past the last filled one are removed, and stockCount
	 * is set to the number filled.
	 */
	private void reloadStockList() 
	{
		int myStockCount = preferenceStore.countStocks(currentPage);
		for (int i = 0; i < AppConstants.MAX_STOCKS; i++) 
		{
			stockData[i][0] = "";
			stockData[i][1] = "";
			stockTypes[i] = "";
		}
		int stockInx = 0;
		if (myStockCount > 0)
		{
			String st = preferenceStore.getStockData(currentPage);
			// Stored format: records joined by "@@", fields by ";" in the order type, number,
			// name, price, change, e.g. "X;ABC;Abc Ltd;10.5;0.2@@". split drops the trailing empty
			// piece.
			String[] data = st.split("@@");
			int stockCount = data.length;
			String sign = preferenceStore.getStockSignature(currentPage);
			String[] sig = sign.split("_");
			// The signature holds one percent per stored record, joined by "_". It is used only
			// when its part count equals the record count; an empty string splits to one part, so
			// the empty check stops it from matching a single record. Otherwise every row shows
			// "-".
			boolean hasSign = stockCount == sig.length && !"".equals(sign);
			stockSignature = sign;
			int index = 0;
			while ((index < stockCount) && (stockInx < AppConstants.MAX_STOCKS)) 
			{
				String m = data[index];
				String[] rec = m.split(";");
				String type = rec[0];
				String num = rec[1];
				String name = rec[2];
				String price = rec[3];
				String change = rec[4];
				
				// This one fixed type and number pair is left out of the rows when CODE_ONLY is
				// set. index still advances, so sig[index] stays tied to the stored record
				// position rather than to the row.
				if (AppConstants.CODE_ONLY
						&& type.equals("INDEXASX")
						&& num.equals("XTO"))
				{
					index++;
					continue;
				}
				else
				{
					stockData[stockInx][0] = num;
					stockData[stockInx][1] = name;				    
					stockTypes[stockInx] = type;
					if (price.equals("")) 
					{
						price = "-";
					}
					if (change.equals("")) 
					{
						change = "-";
					}
					String formatted = StockNumberFormatter.format(num, type);
					// The list grows only when there are more records than rows; otherwise the map
					// at the same position is overwritten in place.
					if (stockInx >= stockItems.size()) 
					{
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("tvStockNumber", formatted);
						map.put("tvStockName", name);
						if (AppConstants.BLANK_TIME)
							map.put("tvTime", "");
						else
							map.put("tvTime", "-");
						map.put("tvStrikePrice", price);
						map.put("tvChange", change);
						map.put("uiChange", "1");
						if (hasSign) {
							map.put("tvChangePercent", sig[index]);
						} else {
							map.put("tvChangePercent", "-");
						}
						stockItems.add(map);
					}
					else 
					{
						Map<String, Object> map = (Map<String, Object>) stockItems
								.get(stockInx);
						map.put("tvStockNumber", formatted);
						map.put("tvStockName", name);
						map.put("tvStrikePrice", price);
						map.put("tvChange", change);
						if (hasSign) 
						{
							map.put("tvChangePercent", sig[index]);
						} 
						else 
						{
							map.put("tvChangePercent", "-");
						}
					}
					stockInx++;
				}
				index++;
			}
		}
		// Drops every row past the last one filled, e.g. five rows and three records remove the
		// rows at positions 3 and 4, each taken at index 3 as the list shifts.
		while ((stockInx < stockItems.size()) && (stockItems.get(stockInx) != null)) 
		{
			stockItems.remove(stockInx);
		}
		// stockCount bounds which rows an item tap may open.
		stockCount = stockInx;
		this.stockAdapter.notifyDataSetChanged();
	}

	/**
	 * Registered in a field initialiser because AndroidX needs result launchers registered before
	 * the activity starts; the edit screen's result arrives in onEditResult.
	 */
	ActivityResultLauncher<Intent> editResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
			result -> {
				onEditResult(result);
			}
	);

	/**
	 * After a successful edit the page's stored signature is cleared, because the record list may
	 * have changed and old percents could line up with the wrong stocks. A refresh then starts
	 * with the retry count reset.
	 */
	private void onEditResult(ActivityResult result) {
  		  if (result.getResultCode() == RESULT_OK)   
  		  {
  			   if (preferenceStore != null)
  			   {
					preferenceStore.saveStockSignature(currentPage, "");  
  			   }
			   connectCount = 0;
			   refreshQuotes();
  		  }
	}

	/**
	 * Marks a refresh in progress: it sets refreshing, which blocks item taps and makes onResume
	 * return early, disables navigation and flags each row, up to MAX_STOCKS, with uiChange "1".
	 * onLoadFinished undoes all of this.
	 */
	private void resetStockChanges() 
	{
		this.refreshing = true;
        disableNavButtons();
		
		int index = 0;
		while ((index < AppConstants.MAX_STOCKS) && (index < stockItems.size())) 
		{
			Map<String, Object> map = (Map<String, Object>) stockItems.get(index);
			map.put("uiChange", "1");
			index++;
		}
		if (stockAdapter != null) 
		{
			this.stockAdapter.notifyDataSetChanged();
		}
		}

	/**
	 * Used when switching to a page that has stocks; refreshQuotes rebuilds the rows again itself
	 * before it requests quotes.
	 */
	private void reloadAllStocks() 
	{
		resetStockChanges();
		reloadStockList();
		refreshQuotes();
		}

	private static void onAdsInitialized(InitializationStatus status) 
	{
	}

	/**
	 * Writes the rows back to the store for currentPage in the record format that loadStockList
	 * and reloadStockList read, together with the current stockSignature. Number and type come
	 * from the parallel arrays at the row's index, and rows with an empty number are skipped. With
	 * no rows nothing is written, so the page's stored data stays as it was.
	 */
	private void saveCurrentStocks() {
		int nStockCount = stockItems.size();
		if (nStockCount == 0)
			return;

		String data = "";
		for (int index = 0; index < nStockCount; index++) 
		{
			Map<String, Object> map = (Map<String, Object>) stockItems
					.get(index);
			String num = stockData[index][0];
			String name = (String) map.get("tvStockName");
			String price = (String) map.get("tvStrikePrice");
			String change = (String) map.get("tvChange");
			String type = stockTypes[index];
			if (!num.equals("")) 
			{
				if (price.equals("")) 
				{
					price = "-";
				}
				if (change.equals("")) 
				{
                   change = "-";
				}
				// Every record, the last one included, ends with "@@".
				data = data
						+ type
						+ ";"
						+ num
						+ ";"
						+ name
						+ ";"
						+ price
						+ ";"
						+ change
						+ "@@";
			}
		}
		if (this.preferenceStore != null) 
		{
			this.preferenceStore.saveStockData(currentPage, data);
			this.preferenceStore.saveStockSignature(currentPage, stockSignature);
		}
	}

	/**
	 * 
	 * @param b
	 * @param end
	 * @param finish
	 */
	private void updateQuoteResults(Bundle b, boolean end, boolean finish)
	{
		try 
		{
			int num_col = AppConstants.NUMBER_COLUMN;			
			
			// Walks every row, looks up its raw number in the bundle and rewrites its shown
			// fields. The percent shown on each row is appended to a fresh stockSignature, so the
			// saved signature follows the row order.
			int stockCount = stockItems.size();
			
			stockSignature = "";
			String sign = "";
			int index = 0;
			while (index < stockCount)
			{
				String num = stockData[index][0];
				String type = stockTypes[index];
				int i = findStockIndex(b, num, type);
				Map<String, Object> map = (Map<String, Object>) stockItems.get(index);				
				map.put("tvStockNumber", StockNumberFormatter.format(stockData[index][0], stockTypes[index]));				
				map.put("tvStockName", stockData[index][1]);
				// 100: the stock is not in the quote bundle
				if (i == 100)
				{
					// finish=true treats the bundle as the full answer, so a missing stock is
					// blanked to "-" and counted as "-" in the signature.
					if (finish)
					{
						if (AppConstants.BLANK_TIME)
							map.put("tvTime", "");
						else
							map.put("tvTime", "-");
						map.put("uiChange", "2");
						map.put("tvChangePercent", "-");
						map.put("tvStrikePrice", "-");
						map.put("tvChange", "-");
						sign = "-";
					}					
					else
					{
						// The row keeps its shown values, so its entry keeps its shown percent.
						sign = (String) map.get("tvChangePercent");
					}
				}
				else
				{
					// A found row gets uiChange "2". Each empty field becomes "-" (an empty time
					// becomes "" when BLANK_TIME), and the percent also goes into the signature.
					String key = i + "_";
					map.put("uiChange", "2");
					if (b.getString(key+ AppConstants.QUOTE_FIELDS[AppConstants.FIELD_TIME][num_col]).equals(""))
					{
						if (AppConstants.BLANK_TIME)
							map.put("tvTime", "");
						else
							map.put("tvTime", "-");
					}	
					else
					{
						map.put("tvTime",b.getString(key+AppConstants.QUOTE_FIELDS[AppConstants.FIELD_TIME][num_col]));					
					}
					if (b.getString(key+AppConstants.QUOTE_FIELDS[AppConstants.FIELD_PRICE][num_col]).equals(""))
					{
						map.put("tvStrikePrice", "-");
					}
					else
					{
						map.put("tvStrikePrice",b.getString(key+AppConstants.QUOTE_FIELDS[AppConstants.FIELD_PRICE][num_col]));
					}
					if (b.getString(key+ AppConstants.QUOTE_FIELDS[AppConstants.FIELD_PERCENT][num_col]).equals(""))
					{
						map.put("tvChangePercent", "-");
						sign = "-";
					}
					else
					{
						sign = b.getString(key+ AppConstants.QUOTE_FIELDS[AppConstants.FIELD_PERCENT][num_col]);
						map.put("tvChangePercent", sign);
					}
					if (b.getString(key+ AppConstants.QUOTE_FIELDS[AppConstants.FIELD_CHANGE][num_col]).equals(""))
					{
						map.put("tvChange", "-");
					}
					else
					{
						map.put("tvChange",b.getString(key+AppConstants.QUOTE_FIELDS[AppConstants.FIELD_CHANGE][num_col]));
					}                   
				}
				// E.g. two rows with percents "1.2%" and "-" give "1.2%_-_"; split drops the
				// trailing "_" again on load, leaving two parts.
				stockSignature = stockSignature + sign + "_";
	
				index++;
			}
	
			if (stockAdapter != null) 
			{
				stockAdapter.notifyDataSetChanged();
			}
			// Only the last batch stores the rows and signature; earlier batches just refresh the
			// view.
			if (end) 
			{
				saveCurrentStocks();
			}
			
			}catch(Exception e){}
	
		// Runs even when the loop above threw, so a last batch still ends the load, enables the
		// buttons again and may open the reminder or rating screen.
		if (end)
		{
			 onLoadFinished();
			 hideProgress();
			 firstLoad = false;	
			 checkReminder();
		}
		
	}

	/**
	 * 
	 * @param stocks
	 * @param stockCount
	 */
	private void startQuoteRequest(String stocks, int stockCount) 
	{
		// An empty symbol list starts no request.
		if (stocks.length() <= 0) 
		{
			return;
		}
		
		// The same symbol list goes into both the quote URL and an alternate id URL; the fetch
		// task gets both and reports through quoteHandler.
		String url = AppConstants.QUOTE_URL_PREFIX + stocks;
		String alter_url =  AppConstants.CID_URL_PREFIX + stocks;
		
		// Sets loading and shows the indeterminate progress bar before the task starts.
		showProgress(getStringRes(R.string.str_us_stock_info), getStringRes(R.string.str_read_stock_quote));
		new QuoteFetchTask(quoteHandler, url, AppConstants.QUOTE_SOURCE, AppConstants.QUERY_TYPE_QUOTE, alter_url).start();	
			
		
	}

	/**
	 * First build of the rows and the adapter, run from onCreate. It replaces stockItems with a
	 * new list, skips records with fewer than five fields and starts each row with uiChange "0".
	 * It does not set stockCount; refreshQuotes sets it through reloadStockList.
	 */
	private void loadStockList() {
		int myStockCount = this.preferenceStore.countStocks(this.currentPage);
		this.stockItems = new ArrayList<Map<String, Object>>();				
		for (int i = 0; i < AppConstants.MAX_STOCKS; i++) {
			stockData[i][0] = "";
			stockData[i][1] = "";
			stockTypes[i] = "";
		}
		
		if (myStockCount > 0) 
		{
			int i = 0;
			String data = this.preferenceStore.getStockData(this.currentPage);
			String[] records = data.split("@@");
			int stockCount = records.length;
			String sign = this.preferenceStore.getStockSignature(currentPage);
			String[] sig = sign.split("_");
			boolean hasSign = stockCount == sig.length && !"".equals(sign);
			stockSignature = sign;
			int count = 0;
			while (count < stockCount && i < AppConstants.MAX_STOCKS) 
			{
				String m = records[count];
				String[] rec = m.split(";");
				if (rec == null || rec.length < 5) {
					count++;
					continue;
				}
				String type = rec[0];
				String num = rec[1];
				String name = rec[2];
				String price = rec[3];
				String change = rec[4];
				
				if (AppConstants.CODE_ONLY && type.equals("INDEXASX") && num.equals("XTO"))
				{
					count++;
					continue;
				}
				if (price.equals("")) {
					price = "-";
				}
				if (change.equals("")) {
					change = "-";
				}
				stockData[i][0] = num;
				stockData[i][1] = name;
				stockTypes[i] = type;

                Map<String, Object> map = new HashMap<String, Object>();
                String s = StockNumberFormatter.format(num, type);
                map.put("tvStockNumber", s);
				map.put("tvStockName", name);
                if (AppConstants.BLANK_TIME)
                    map.put("tvTime", "");
                else
                    map.put("tvTime", "-");
                map.put("tvStrikePrice", price);
                map.put("tvChange", change);
                map.put("uiChange", "0");
                if (hasSign) 
                {
                    // Indexed by stored record position (count), not by row position, as in
                    // reloadStockList.
                    map.put("tvChangePercent", sig[count]);
                }
                else 
                {
                    map.put("tvChangePercent", "-");
                }
				this.stockItems.add(map);
				i++;
				count++;
			}
		}
		// The adapter binds each key in the first array to the view at the same position in the
		// second and is given the current theme.
		this.stockAdapter = new StockListAdapter(this, // 上下文
				stockItems, // Data
				R.layout.stock_list_item_main_activity, // ListItem
				new String[] { "tvStockNumber", "tvStockName", "tvTime", "tvStrikePrice", "tvChange","tvChangePercent" }, // 对应map的Key
				new int[] {R.id.tvStockNumber, R.id.tvStockName, R.id.tvTime, R.id.tvStrikePrice,R.id.tvChange, R.id.tvChangePercent }, // 对应TextView的ID
		 		this.themeSetting);

		this.stockListView.setAdapter(stockAdapter);
	}

	/**
	 * Taps are ignored while a load or a refresh runs, with a toast while loading, and for
	 * positions at or past stockCount. Otherwise the rows are saved before the detail screen
	 * opens.
	 */
	private void setupItemClick(){
		this.stockListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView parent, View view, int pos, long id)
			{
				if (loading) 
				{
					showReadQuoteToast();
					return;
				}
				if (refreshing) 
				{
					return;
				}
				if (pos < stockCount)
				{
					saveCurrentStocks();
					openSingleStock(pos);
				}
			}
		});	
	}

	/**
	 * Shows the current page's button pressed and disabled and the other two enabled; pages are
	 * the strings "1", "2" and "3".
	 */
	private void updatePageButtons() {
		if (this.currentPage.equals("1")) 
		{
			this.page1Button.setBackgroundResource(R.drawable.ic_page_1_down);
			this.page1Button.setEnabled(false);
		}
		else
		{
			this.page1Button.setBackgroundResource(R.drawable.ic_page_1_up);
			this.page1Button.setEnabled(true);
		}		
		if (this.currentPage.equals("2")) 
		{
			this.page2Button.setBackgroundResource(R.drawable.ic_page_2_down);
			this.page2Button.setEnabled(false);
		}
		else
		{
			this.page2Button.setBackgroundResource(R.drawable.ic_page_2_up);
			this.page2Button.setEnabled(true);
		}		
		if (this.currentPage.equals("3"))
		{
			this.page3Button.setBackgroundResource(R.drawable.ic_page_3_down);
			this.page3Button.setEnabled(false);
		}
		else
		{
			this.page3Button.setBackgroundResource(R.drawable.ic_page_3_up);
			this.page3Button.setEnabled(true);
		}
	}

	/**
	 * Passes the row's raw number, name, type and page to the detail screen; pos must be below
	 * stockCount, which the tap listener checks.
	 */
	private void openSingleStock(int pos) 
	{
		Intent i = new Intent();
		Bundle b = new Bundle();
		b.putString("stockNumber", this.stockData[pos][AppConstants.NUMBER_COLUMN]);
		b.putString("stockName", this.stockData[pos][AppConstants.NAME_COLUMN]);
		b.putString("stockType", this.stockTypes[pos]);
		b.putString("page", this.currentPage);
		i.putExtras(b);
		i.setClass(this, SingleStockActivity.class);
		startActivity(i);
	}
	
	private void showReadQuoteToast(){
		Toast.makeText(StockMainActivity.this, R.string.str_read_stock_quote,Toast.LENGTH_LONG).show();
    		}
	
	/**
	 * Opened through editResultLauncher, so a RESULT_OK return reaches onEditResult and starts a
	 * fresh refresh.
	 */
	private void openEditStock() 
	{
		Intent i = new Intent();
		Bundle b = new Bundle();
		b.putString("page", this.currentPage);
		i.putExtras(b);
		i.setClass(this, StockEditActivity.class);
		editResultLauncher.launch(i);
	}

	private void openPortfolios() {
		Intent i = new Intent();
		i.setClass(this, StockPortfoliosActivity.class);
		this.startActivity(i);
	}
	
	/**
	 * Reuses a single Toast and only changes its text, so repeated messages do not stack up new
	 * toasts.
	 */
	private void showToast(String text) 
	{
		if (toast == null) 
		{
			toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		}
		toast.setText(text);
		toast.show();
	}

	/**
	 * The indices and exchange rate screens are refused while a quote load runs. Otherwise exiting
	 * is set before they open, so a failure message that arrives meanwhile ends the load instead
	 * of retrying, until onResume clears the flag.
	 */
	private void showSettingsMenu(View anchor) {
		PopupMenu popup = new PopupMenu(this, anchor);
		popup.getMenuInflater().inflate(R.menu.menu_settings, popup.getMenu());
		
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.menu_blog:
					openBlog();
					break;
				case R.id.menu_stock_indices:
					if (loading) {
						showReadQuoteToast();
						return true;
					}
					StockMainActivity.this.exiting = true;
					openStockIndices();
					break;
				case R.id.menu_news:
					openNews();
					break;
				case R.id.menu_exchange_rate:
					if (loading) {
						showReadQuoteToast();
						return true;
					}
					StockMainActivity.this.exiting = true;
					openExchangeRate();
					break;
				case R.id.menu_revision_settings:
					openReminding();
					break;
				case R.id.menu_theme_settings:
					showThemeDialog();
					break;
				}
				return true;
			}
		});
		
		popup.show();
	}

	/**
	 * Called when each load completes. It shows the reminder screen while reminderCount is below
	 * reminderVersion, and after that offers the rating screen, which openRate gates on the
	 * store's canShowRate.
	 */
	private void checkReminder() {
		if (reminderCount < reminderVersion) {
			openReminding();
		} else {
			openRate();
		}
	}

	/**
	 * Non-null while the theme popup is showing; both of its buttons set it back to null.
	 */
	private PopupWindow themePopup;

	/**
	 * Reminder value already shown, read from the store in onCreate and raised by openReminding.
	 */
	private int reminderCount;

	/**
	 * Popup for picking the theme. The radio listener writes the choice into themeSetting as it
	 * changes. OK stores and applies it only when it differs from the stored theme, and Cancel
	 * restores themeSetting from the store. A second call while the popup shows does nothing.
	 */
	private void showThemeDialog() 
	{
		if (themePopup != null && themePopup.isShowing()) {
			return;
		}
		
		int theme = preferenceStore.getTheme();
		View themeSettingView;
		if (theme == AppConstants.THEME_WHITE) 
		{
			themeSettingView = getLayoutInflater().inflate(R.layout.theme_settings_dialog, null);
		} 
		else 
		{
			themeSettingView = getLayoutInflater().inflate(R.layout.theme_settings_dialog_black, null);
		}
		
		Button btnOK = (Button) themeSettingView.findViewById(R.id.btnOK);
		Button btnCancel = (Button) themeSettingView.findViewById(R.id.btnCancel);
		RadioGroup rgroup = (RadioGroup) themeSettingView.findViewById(R.id.rgroup);
		// The listener is attached before the setChecked call below, so that call already sets
		// themeSetting to the stored theme.
		rgroup.setOnCheckedChangeListener(themeChangeListener);		
		RadioButton rbWhite = (RadioButton) themeSettingView.findViewById(R.id.rbWhiteTheme);
		RadioButton rbBlack = (RadioButton) themeSettingView.findViewById(R.id.rbWhiteBlack);
		if (theme == AppConstants.THEME_WHITE) 
		{
			rbWhite.setChecked(true);
		} 
		else 
		{
			rbBlack.setChecked(true);
		}		
		// Android 7.0 gets a full size popup.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N){
			themePopup = new PopupWindow(themeSettingView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
			} else {
				themePopup = new PopupWindow(themeSettingView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		    		}
		
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (themeSetting != preferenceStore.getTheme()) 
				{
					preferenceStore.setTheme(themeSetting);
					applyTheme(themeSetting);
					if (stockAdapter != null) 
					{
					  stockAdapter.setTheme(themeSetting);
					  stockAdapter.notifyDataSetChanged();
					}
				}
				themePopup.dismiss();
				themePopup = null;
				}
			});	
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	StockMainActivity.this.themeSetting = StockMainActivity.this.preferenceStore.getTheme();
        		StockMainActivity.this.themePopup.dismiss();
        		StockMainActivity.this.themePopup = null;
            }        	
        });
		
        // Focus and outside touch are set after the popup is shown, and update() applies them to
        // the window already on screen.
        themePopup.showAtLocation(themeSettingView,Gravity.CENTER, 0, 0);
        themePopup.setFocusable(true);
        themePopup.setOutsideTouchable(false);
        themePopup.update();
	}

	/**
	 * Theme picked in the popup, THEME_WHITE or THEME_BLACK; outside the popup it equals the
	 * stored theme.
	 */
	private int themeSetting;
	
	/**
	 * Raw symbol in column 0 and name in column 1 for each row, parallel by index to stockTypes
	 * and stockItems; slots past the loaded rows hold empty strings.
	 */
	private String[][] stockData = new String[AppConstants.MAX_STOCKS][2];
	
	private String[] stockTypes = new String[AppConstants.MAX_STOCKS];
	
	/**
	 * Page key "1", "2" or "3", used for every read from and write to the store.
	 */
	private String currentPage;

	private int languageSetting;

	/**
	 * Number of filled rows, set by reloadStockList.
	 */
	private int stockCount = 0;

	/**
	 * True while the progress bar shows, from showProgress until hideProgress.
	 */
	private boolean loading;

	private PreferenceStore preferenceStore;

	private String lastUpdateTime;

	/**
	 * Recolours the main, title, button and ad areas and the list's divider and selector.
	 * stockListView must already be found, which onCreate does before calling this.
	 */
	public void applyTheme(int theme) {
		LinearLayout mainLayout = (LinearLayout) StockMainActivity.this.findViewById(R.id.llMain); 
		LinearLayout titleLayout = (LinearLayout) StockMainActivity.this.findViewById(R.id.llHeadTitle);
		LinearLayout btnLayout = (LinearLayout) StockMainActivity.this.findViewById(R.id.llButton);
		LinearLayout adLayout = (LinearLayout) StockMainActivity.this.findViewById(R.id.llAdView);
		TextView tv = (TextView) StockMainActivity.this.findViewById(R.id.tvT00Title);
		if (theme == AppConstants.THEME_WHITE) 
		{
			mainLayout.setBackgroundColor(Color.WHITE);
			titleLayout.setBackgroundColor(0xFF1E90FF);
			btnLayout.setBackgroundResource(R.color.button_bar_background);			
			tv.setTextColor(Color.WHITE);			
			stockListView.setDivider(new ColorDrawable(Color.parseColor("#FFFFCC00")));
			stockListView.setDividerHeight(2);
			stockListView.setSelector(R.drawable.listview_highlight_white_theme);
			adLayout.setBackgroundResource(R.color.white_theme_ad_background);
		}
		else // black
		{
			mainLayout.setBackgroundColor(Color.BLACK);
			titleLayout.setBackgroundResource(R.color.black_theme_title_background);
			tv.setTextColor(Color.WHITE);
			btnLayout.setBackgroundResource(R.color.black_theme_bar_background);
			stockListView.setDivider(new ColorDrawable(Color.parseColor("#FFBDBDBD")));
			stockListView.setDividerHeight(2);
			stockListView.setSelector(R.drawable.listview_highlight_balck_theme);
			adLayout.setBackgroundResource(R.color.black_theme_ad_background);
		}
	}

	private void openExchangeRate(){
		Intent i = new Intent();
		i.setClass(this, ExchangeRateActivity.class);
		this.startActivity(i);
	}
	
	
	private void openBlog(){
		Intent i = new Intent();
		i.setClass(this, BlogActivity.class);
		this.startActivity(i);
	}
	
	private void openStockIndices(){
		Intent i = new Intent();
		i.setClass(this, StockIndicesMainActivity.class);
		this.startActivity(i);
	}
	
	private void openNews(){
		Intent i = new Intent();
		i.setClass(this, StockWebSiteActivity.class);
		this.startActivity(i);
	}
	
	
	public void openRate(){
		if (preferenceStore == null){
			return;
			}
		if (preferenceStore.canShowRate() == false){
			return;
			}
		
		Intent i = new Intent();
		i.setClass(this, RateActivity.class);
		this.startActivity(i);
	}
	
	
	public void openReminding(){
		reminderCount = reminderVersion;
		if (preferenceStore == null){
			return;
			}
		
		preferenceStore.setReminderCount(reminderVersion);
		Intent i = new Intent();
		i.setClass(this, RemindingActivity.class);
		this.startActivity(i);
	}
	
	
	/**
	 * Records the chosen radio as the pending theme; it is stored only when OK is pressed.
	 */
	public RadioGroup.OnCheckedChangeListener themeChangeListener = new RadioGroup.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) 
			{
			case R.id.rbWhiteTheme:
				themeSetting = AppConstants.THEME_WHITE;
				break;
			case R.id.rbWhiteBlack:
				themeSetting = AppConstants.THEME_BLACK;
				break;
			}
		}
	};
	
	/**
	 * Maps the two data source radio ids to dataSource 0 and 1; any other id leaves it unchanged.
	 */
	public RadioGroup.OnCheckedChangeListener dataSourceChangeListener = new RadioGroup.OnCheckedChangeListener() 
	{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			switch (checkedId) 
			{
			case R.id.rbDataSource1:
				dataSource = 0;
				break;
			case R.id.rbDataSource2:
				dataSource = 1;
				break;
			}
		}
	};
	
	/**
	 * Maps the two language radio ids to languageSetting 0 and 1; any other id leaves it
	 * unchanged.
	 */
	public RadioGroup.OnCheckedChangeListener languageChangeListener = new RadioGroup.OnCheckedChangeListener() 
	{	
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) 
	    {
			switch (checkedId) {
			case R.id.rbSysLanguage:
				languageSetting = 0;
				break;
			case R.id.rbUsEnglish:
				languageSetting = 1;
				break;
			}
		}
	};

	private boolean unusedFlag = false;
	
	private ListView stockListView;
	
	/**
	 * Row maps given to the adapter, keyed by the adapter's view keys plus uiChange; entry i
	 * matches stockData[i] and stockTypes[i].
	 */
	private List stockItems;
	
	private StockListAdapter stockAdapter;
	
	private int pendingRetry = 0;
	
	private int unusedCounter = 0;
	
	private QuoteBuffer quoteBuffer = new QuoteBuffer();
	
	/**
	 * Set by resetStockChanges and cleared by onLoadFinished; while set it blocks item taps and
	 * makes onResume return early.
	 */
	private boolean refreshing = false;
	
	private boolean paused = false;
	
	private boolean firstLoad = true;
	
	private QuoteHandler quoteHandler;
	
	private int unusedInt1 = 0;
	
	private int unusedInt2 = 100;
	
	private int unusedInt3 = 134;
	
	private boolean firstRun = true;
	
	private boolean adsEnabled = AppConstants.ADS_ENABLED; 
	
	private boolean debugMode = AppConstants.DEBUG_MODE;
	
	private boolean unusedFlag2 = false;
	
	private Button refreshButton;
	private Button editStockButton;
	private Button portfoliosButton;
	private Button mainSettingButton;
	
	private Button page1Button;
	private Button page2Button;
	private Button page3Button;
	
	private long lastClickTime = 0;
	
	/**
	 * Set in onDestroy and before the indices or exchange rate screens open, cleared in onResume;
	 * while set, failed requests are not retried.
	 */
	private boolean exiting;
	
	private Toast toast = null;
	
	/**
	 * Set by dataSourceChangeListener; stays -1 until one of its radios is chosen.
	 */
	private int dataSource = -1;

	private boolean firstLaunch = true;

	private boolean adLoaded = false;

	private boolean unusedFlag3 = false;

	private boolean unusedFlag5 = false;

	private boolean initDone = false;

	private boolean unusedFlag6 = false;

	/**
	 * Percent of each row joined by "_" with a trailing "_", stored next to the stock records.
	 */
	private String stockSignature = "";

	/**
	 * Created only when adsEnabled, and each lifecycle call on it is guarded by the same flag.
	 */
	private AdManager adManager;
	// number of retries after a failed quote request
	private int connectCount = 0;
	/**
	 * Compared with reminderCount to tell whether the reminder screen has been shown for this
	 * value.
	 */
	private final int reminderVersion = 118;

	/**
	 * Refresh resets the retry count before it refreshes. Edit and the page buttons save the
	 * current rows to the store before leaving the page.
	 */
	@Override
	public void onClick(View v) 
	{		
		if (v.getId() == R.id.btnGetStockInfo) 
		{
			connectCount = 0;
			resetStockChanges();
			refreshQuotes();
		}		
		else if (v.getId() == R.id.btnPortfolios) 
		{
			openPortfolios();
		}		
		else if (v.getId() == R.id.btnEditStock) 
		{
			saveCurrentStocks();
			openEditStock();
		}		
		else if (v.getId() == R.id.btnPage1)
		{
			saveCurrentStocks();
			switchPage("1");
		}
		else if (v.getId() == R.id.btnPage2)
		{
			saveCurrentStocks();
			switchPage("2");
		}
		else if (v.getId() == R.id.btnPage3)
		{
			saveCurrentStocks();
			switchPage("3");
		}
		else if (v.getId() == R.id.btnMainSetting)
		{
			
			showSettingsMenu(v);
		}
	}

	/**
	 * Order matters here: the handler exists before the first refreshQuotes starts tasks, the
	 * store is created before the theme and page are read from it, and stockListView is found
	 * before applyTheme and loadStockList use it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Starts initialising the Mobile Ads SDK; the completion callback does nothing with the
		// status.
		MobileAds.initialize(
				this,
				new OnInitializationCompleteListener() 
				{
					@Override
					public void onInitializationComplete(InitializationStatus status) {
						StockMainActivity.onAdsInitialized(status);
					}
				}
		);
		initDone = false;
		adLoaded = false;
		firstLaunch = true;
		paused = false;
		quoteHandler = new QuoteHandler();
		
		refreshButton = (Button) findViewById(R.id.btnGetStockInfo);
		refreshButton.setOnClickListener(this);
		
		editStockButton = (Button) findViewById(R.id.btnEditStock);
		editStockButton.setOnClickListener(this);
		
		portfoliosButton = (Button) findViewById(R.id.btnPortfolios);
		portfoliosButton.setOnClickListener(this);
		
		mainSettingButton = (Button) findViewById(R.id.btnMainSetting);
		mainSettingButton.setOnClickListener(this);
		
		page1Button = (Button) findViewById(R.id.btnPage1);
		page1Button.setOnClickListener(this);
		page2Button = (Button) findViewById(R.id.btnPage2);
		page2Button.setOnClickListener(this);
		page3Button = (Button) findViewById(R.id.btnPage3);
		page3Button.setOnClickListener(this);
		
		preferenceStore = new PreferenceStore(this);		
		reminderCount = preferenceStore.getReminderCount();
		themeSetting = preferenceStore.getTheme();
		currentPage = preferenceStore.getCurrentPage();
		stockListView = (ListView) findViewById(R.id.stockList);
		languageSetting = preferenceStore.getLanguage();
		lastUpdateTime = preferenceStore.getLastUpdateTime();
		
		TextView tv = (TextView) findViewById(R.id.tvT00Title);
		tv.setText(R.string.app_name);
		applyTheme(themeSetting);
		
		loadStockList();
		setupItemClick();
		
		firstLoad = false;
		firstRun = true;
		AppConstants.REFRESH_PENDING = false;
		connectCount = 0;
		refreshQuotes();
		if (adsEnabled)
		{
			adManager = new AdManager(this);
			adManager.init();			
		}		
	}

	/**
	 * exiting is set first, so a failure message handled afterwards will not retry; the rows are
	 * saved last.
	 */
	@Override
	public void onDestroy() 
	{		
		exiting = true;
		if (adsEnabled) 
		{
			adManager.destroy();
		}
		super.onDestroy();
		hideProgress();
		this.paused = true;
		saveCurrentStocks();
	}

	@Override
	public void onPause() 
	{
		if (adsEnabled) 
		{
			adManager.pause();
		}
		super.onPause();
		paused = true;
	}

	@Override
	public void onResume() 
	{
		exiting = false;
		super.onResume();
		
		if (adsEnabled) 
		{
			adManager.resume();
		}
		
		// While a refresh is still running, paused stays set and firstRun is left unchanged.
		if (refreshing) 
		{
			return;
		}
		
		paused = false;
		firstRun = false;		
	}

	/**
	 * Ends a load: it clears refreshing and enables navigation again. updatePageButtons must run
	 * after enableNavButtons to disable the current page's button again, and every row returns to
	 * uiChange "0".
	 */
	private void onLoadFinished() 
	{
		refreshing = false;
		pendingRetry = 0;
		enableNavButtons();
		updatePageButtons();
		int index = 0;
		while ((index < AppConstants.MAX_STOCKS) && (index < stockItems.size())) 
		{
			Map<String, Object> map = (Map<String, Object>) stockItems.get(index);
			map.put("uiChange", "0");
			index++;
		}
		if (stockAdapter != null) {
			this.stockAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The page choice is stored before anything loads. A page with no stocks only rebuilds the now
	 * empty rows and the page buttons, with no network request; any other page gets a full reload
	 * and refresh.
	 */
	private void switchPage(String page){
		int myStockCount = preferenceStore.countStocks(page);
		preferenceStore.setCurrentPage(page);
		currentPage = page;
		if (myStockCount <= 0) {
			reloadStockList();
			updatePageButtons();
		} else {
			reloadAllStocks();
		}
	}
	
	/**
	 * Second stage for pages with more than CID_BATCH_SIZE stocks: it asks for ids for the stocks
	 * from position CID_BATCH_SIZE up. E.g. with 25 stocks and a batch size of 20, positions 20 to
	 * 24 are sent and remaining is 5. With none left the load simply ends.
	 */
	private void requestCids() {
		int myStockCount = preferenceStore.countStocks(currentPage);
		int startIndex = AppConstants.CID_BATCH_SIZE;
		int remaining = myStockCount - startIndex;
		if (remaining <= 0) {
			hideProgress();
			onLoadFinished();
			return;
		}
		String stocks = "";
		int i = startIndex;
		while ((i < myStockCount) && (i < AppConstants.MAX_STOCKS)) {
			String num = stockData[i][0];
			String type = stockTypes[i];
			// Symbols are normalised for the id lookup: text from "/WS" or "~" on is cut off when
			// it is not at the start, "^" becomes "-" and "/" becomes ".", e.g. "AB/C~1" gives
			// "AB.C".
			int idx = num.indexOf("/WS");
			if (idx > 0) {
				num = num.substring(0, idx);
			}
			idx = num.indexOf("~");
			if (idx > 0) {
				num = num.substring(0, idx);
			}
			num = num.replace("^", "-");
			num = num.replace("/", ".");
			stocks += type + ":" + num;
			if (i < myStockCount - 1) {
				stocks += ",";
			}
			i++;
		}
		// The list is wrapped into a query with JSON output and fetched with the remaining count
		// and an ending flag of true.
		stocks = getStringRes(R.string.str_new_google_get_cid) + stocks + "&output=json";
		new CidFetchTask(quoteHandler, stocks, remaining, true).start();
	}

	/**
	 * Starts a quote load for currentPage. The rows are rebuilt from the store first, so the
	 * request uses the stored list, and an empty page just ends the load. Symbols are joined with
	 * commas as "type:number", or the number alone when CODE_ONLY, e.g. two stocks give
	 * "X:AB,Y:CD".
	 */
	private void refreshQuotes() 
	{
		int myStockCount = preferenceStore.countStocks(currentPage);
		if (myStockCount <= 0) 
		{
			
			reloadStockList();
			onLoadFinished();
			return;
		}
		else
		{
			pendingRetry = 0;
			reloadStockList();
			resetStockChanges();
		}
		String stocks= "";
		//get quotes
		int i = 0;
		// With BLANK_TIME only the first CID_BATCH_SIZE stocks go into this request, and the rest
		// are left to the id stage in requestCids; otherwise every stored stock up to MAX_STOCKS
		// goes in.
		while ((i < myStockCount) && (!AppConstants.BLANK_TIME || (i < AppConstants.CID_BATCH_SIZE)) && (i < AppConstants.MAX_STOCKS))
		{
			String num = stockData[i][0];
			String type = stockTypes[i];
			if (!AppConstants.CODE_ONLY)
			{
				stocks = stocks + type + ":" + num;
				if (i < myStockCount - 1) 
				{
					stocks = stocks + ",";
				}
			}
			else
			{
				stocks += num;
				if (i < myStockCount - 1) 
				{
					stocks += ",";
				}
			}
			i++;
		}		
		// When neither flag is set, the fixed index symbol is put first unless the list already
		// has it; a quote that matches no row is ignored by updateQuoteResults.
		if (!AppConstants.CODE_ONLY && !AppConstants.BLANK_TIME)
		{
			if (stocks.indexOf("INDEXDJX:^DJI") < 0) 
			{
				stocks = "INDEXDJX:^DJI," + stocks;
			}
		}
		startQuoteRequest(stocks, myStockCount);
    }
	
	/**
	 * Sets loading, which blocks item taps and two of the menu entries until hideProgress runs.
	 */
	private void showProgress(String message1, String message2) {
		loading = true;
		ProgressBar pb = (ProgressBar) findViewById(R.id.horizontalProgressBar);
		pb.setVisibility(View.VISIBLE);
		pb.setIndeterminate( true );
	}

	public String getStringRes(int resId){
		return getString(resId);
	}

}
