/*
 * Drives the list-based screens (stock editor, indices and exchange rates, portfolios, news feed
 * and combined chart) under Robolectric and checks what their list adapters hold. Most screens are
 * started once with no quote server running, to see dashes or a network-error toast, and again
 * after startServer(true), to see the served values. Row contents are read from the adapter's
 * per-row maps by view-name keys, and taps are checked through the intent they start. Each test
 * leaves stored pages behind through prefs(), so the stopServer teardown is the only shared
 * cleanup shown.
 */
package com.lorrilix.yourstock;

import static com.lorrilix.yourstock.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lorrilix.yourstock.combinechart.CombineChartActivity;
import com.lorrilix.yourstock.currency.ExchangeRateActivity;
import com.lorrilix.yourstock.edit.StockEditActivity;
import com.lorrilix.yourstock.internationalindices.StockIndicesMainActivity;
import com.lorrilix.yourstock.portfolios.StockPortfoliosActivity;
import com.lorrilix.yourstock.rss.StockNewsActivity;
import com.lorrilix.yourthailandstock.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

	@After
	public void tearDown() {
		// Runs after every test, including those that never started a server, so a later test can
		// start a fresh server on the same port.
		stopServer();
	}

	/**
	 * Extras come as alternating key/value strings for intent(); setup() takes the activity
	 * through create, start, resume and visible, so onCreate work such as starting a load has
	 * already begun when this returns.
	 */
	private static <T extends Activity> T start(Class<T> activity, String... extras) {
		return Robolectric.buildActivity(activity, intent(activity, extras)).setup().get();
	}

	/**
	 * Each adapter item is a map keyed by the row's view names; String.valueOf turns a missing key
	 * into "null" instead of throwing, so a wrong key shows up as a failed comparison.
	 */
	private static String row(ListActivity activity, int position, String key) {
		return String.valueOf(((Map<?, ?>) activity.getListAdapter().getItem(position)).get(key));
	}

	/**
	 * Returns the intent the click started, or null when the row started nothing; each call pops
	 * one started intent, so calls must match clicks.
	 */
	private static Intent tap(ListActivity activity, int position) {
		shadowOf(activity.getListView()).performItemClick(position);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void editorRemovesAndIgnoresAnEmptyNumber() {
		savePage("1", "SET;PTT;PTT", "SET;AOT;Airports");
		StockEditActivity editor = start(StockEditActivity.class, "page", "1");
		// With its input fields left empty, Add adds nothing, so the list keeps the two saved
		// stocks.
		editor.findViewById(R.id.btnAdd).performClick();
		ListAdapter list = ((android.widget.ListView) editor.findViewById(R.id.lvStocks)).getAdapter();
		assertEquals(2, list.getCount());
		// Clicking a row removes it; after saving, only AOT remains, written with "-" for price
		// and change, and page 2 stays empty.
		shadowOf((android.widget.ListView) editor.findViewById(R.id.lvStocks)).performItemClick(0);
		editor.findViewById(R.id.btnSave).performClick();
		assertEquals("SET;AOT;Airports;-;-@@", prefs().getStockData("1"));
		assertEquals("", prefs().getStockData("2"));
		// Removing a row and then finishing without Save must leave the stored page unchanged.
		editor = start(StockEditActivity.class, "page", "1");
		shadowOf((android.widget.ListView) editor.findViewById(R.id.lvStocks)).performItemClick(0);
		editor.finish();
		assertEquals("SET;AOT;Airports;-;-@@", prefs().getStockData("1"));
	}

	@Test
	public void indicesAndRatesShowServerQuotesOrDashes() throws Exception {
		StockIndicesMainActivity indices = start(StockIndicesMainActivity.class);
		// No server is running; the sleep gives the failed load time to finish, and the
		// always-true waitFor only returns, so the rows are read once the load has ended and still
		// hold dashes.
		Thread.sleep(500);
		waitFor(() -> true);
		assertEquals("-", row(indices, 0, "tvStrikePrice"));
		startServer(true);
		indices = start(StockIndicesMainActivity.class);
		StockIndicesMainActivity shown = indices;
		// Row 4 is the last of the five, so once its change is no longer "-" the other rows are
		// taken to be filled too.
		waitFor(() -> !row(shown, 4, "tvChange").equals("-"));
		assertEquals(5, indices.getListAdapter().getCount());
		assertEquals("44250.75", row(indices, 0, "tvStrikePrice"));
		assertEquals("-87.60", row(indices, 2, "tvChange"));
		assertEquals("-0.27", row(indices, 4, "tvChangePercent"));
		ExchangeRateActivity rates = start(ExchangeRateActivity.class);
		waitFor(() -> !row(rates, 2, "tvChange").equals("-"));
		assertEquals(rates.getString(R.string.str_exchange_rate), rates.getActionBar().getTitle());
		assertEquals("34.25", row(rates, 0, "tvStrikePrice"));
		assertEquals("+0.44", row(rates, 2, "tvChangePercent"));
	}

	@Test
	public void portfoliosListPagesAndOpenAStockOnItsPage() {
		// With no saved pages the list is empty; page 1 with two stocks plus page 3 with one makes
		// 5 rows, so each page adds a header row ahead of its stocks and row 3 is the "Page 3"
		// header.
		assertEquals(0, start(StockPortfoliosActivity.class).getListAdapter().getCount());
		savePage("1", "SET;PTT;PTT", "SET;AOT;Airports");
		prefs().saveStockData("3", "SET;KBANK;Kasikornbank;153.50;+2.50@@");
		StockPortfoliosActivity portfolios = start(StockPortfoliosActivity.class);
		assertEquals(5, portfolios.getListAdapter().getCount());
		assertEquals("Page 3", row(portfolios, 3, "tvStockNumber"));
		assertEquals("153.50", row(portfolios, 4, "tvStrikePrice"));
		assertEquals("+2.50", row(portfolios, 4, "tvChange"));
		// A header tap starts nothing, while a stock tap opens that stock with the number of the
		// page it sits on.
		assertNull(tap(portfolios, 3));
		Intent single = tap(portfolios, 4);
		assertEquals("KBANK", single.getStringExtra("stockNumber"));
		assertEquals("3", single.getStringExtra("page"));
	}

	@Test
	public void newsListsTheFeedAndOpensAnArticle() throws Exception {
		StockNewsActivity news = start(StockNewsActivity.class, "stockNumber", "PTT", "stockType", "SET", "stockName", "PTT");
		// Without a server the feed load ends in the network-error toast, which the next assertion
		// matches by its string resource.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(news.getString(R.string.str_netwrok_error), ShadowToast.getTextOfLatestToast());
		startServer(true);
		StockNewsActivity ptt = start(StockNewsActivity.class, "stockNumber", "PTT", "stockType", "SET", "stockName", "PTT");
		waitFor(() -> ptt.getListAdapter() != null);
		assertEquals(3, ptt.getListAdapter().getCount());
		assertEquals("PTT raises its gas output plan", row(ptt, 0, "title"));
		assertEquals("Wed, 09 Dec 2026 10:15:00 +0700", row(ptt, 2, "pubDate"));
		assertEquals("http://localhost:18765/articles/ptt-power", tap(ptt, 2).getStringExtra("url"));
		// A feed with no matching items still sets an adapter, just an empty one, so waiting for a
		// non-null adapter ends.
		StockNewsActivity kbank = start(StockNewsActivity.class, "stockNumber", "KBANK", "stockType", "SET", "stockName", "K");
		waitFor(() -> kbank.getListAdapter() != null);
		assertEquals(0, kbank.getListAdapter().getCount());
	}

	@Test
	public void chartHoldsOneClosePointAndVolumeBarADay() throws Exception {
		start(CombineChartActivity.class, "stockNumber", "PTT", "stockType", "SET", "stockName", "PTT");
		// This first start runs with no server and only waits for its failure toast, so its load
		// has ended before the server is started.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		startServer(true);
		CombineChartActivity activity = start(CombineChartActivity.class, "stockNumber", "PTT", "stockType", "SET", "stockName", "PTT");
		CombineChartActivity.ChartView chart = (CombineChartActivity.ChartView)
				((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// The chart view's arrays stay empty until the load lands; 24 daily entries are then
		// expected, with close and volume checked at both ends.
		waitFor(() -> chart.closes.length > 0);
		assertEquals(24, chart.closes.length);
		assertEquals(31.00f, chart.closes[0], 0.001);
		assertEquals(29.00f, chart.closes[23], 0.001);
		assertEquals(51200000L, chart.volumes[0]);
		assertEquals(32000000L, chart.volumes[23]);
		assertEquals("SET:PTT PTT", activity.getTitle());
	}
}
