/*
 * Checks the single-stock screen opened on the second of three stocks saved on page 2: the fields
 * it fills from the served quote, the price colours, next and previous moves, the refresh button,
 * the chart menu, the news button and the back key. Each load is treated as done once the
 * horizontal progress bar is GONE, so every step that starts a load is followed by waitForLoad. A
 * failing server is used to count how many requests a failed load makes before it gives up.
 */
package com.lorrilix.yourstock;

import static com.lorrilix.yourstock.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lorrilix.yourstock.combinechart.CombineChartActivity;
import com.lorrilix.yourstock.rss.StockNewsActivity;
import com.lorrilix.yourstock.webview.WebViewActivity;
import com.lorrilix.yourthailandstock.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import common.AppConstants;

@RunWith(RobolectricTestRunner.class)
public class SingleStockActivityTest {

	@Before
	public void setUp() throws Exception {
		// Every test starts with the server up and page 2 holding PTT, AOT and KBANK in that
		// order; next and previous move within that order.
		startServer(true);
		savePage("2", "SET;PTT;PTT", "SET;AOT;Airports", "SET;KBANK;Kasikornbank");
	}

	@After
	public void tearDown() {
		stopServer();
	}

	private static SingleStockActivity open(String number) throws Exception {
		// The "page" extra is "2" so the screen walks the stocks saved by setUp, and it returns
		// only after the first load has ended.
		SingleStockActivity activity = Robolectric.buildActivity(SingleStockActivity.class,
				intent(SingleStockActivity.class, "stockNumber", number, "stockType", "SET", "stockName", number, "page", "2"))
				.setup().get();
		waitForLoad(activity);
		return activity;
	}

	private static void waitForLoad(SingleStockActivity activity) throws Exception {
		// The progress bar being GONE is the only signal of a finished load used here, whether the
		// load succeeded or failed.
		waitFor(() -> activity.findViewById(R.id.horizontalProgressBar).getVisibility() == View.GONE);
	}

	private static TextView text(SingleStockActivity activity, int id) {
		return (TextView) activity.findViewById(id);
	}

	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void showsTheQuoteColouredByTheChange() throws Exception {
		SingleStockActivity activity = open("PTT");
		// Each expected string lines up with the view id at the same index in ids below.
		String[] expected = { "SET:PTT", "PTT", "29.00", "-0.50", "-1.69%", "32000000", "29.50", "28.71~29.80",
			"28.71~41.50", "2026-12-14", "2.50", "11.60", "0.85", "828.33B" };
		int[] ids = { R.id.tvStockSymbol, R.id.tvStockCompany, R.id.tvStockPrice, R.id.tvStockChange,
			R.id.tvStockChangePercent, R.id.tvStockVolumn, R.id.tvStockOpen, R.id.tvStockDayRange, R.id.tvStockWeekRange,
			R.id.tvStockDateTime, R.id.tvStockEps, R.id.tvStockPeRatio, R.id.tvStockBeta, R.id.tvStockＭarketCap };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(expected[i], text(activity, ids[i]).getText().toString());
		}
		// A falling price is shown in red; after switching to the black theme, KBANK's rise is
		// shown in green.
		assertEquals(0xffff0000, text(activity, R.id.tvStockPrice).getCurrentTextColor());
		prefs().setTheme(AppConstants.THEME_BLACK);
		activity = open("KBANK");
		assertEquals("+2.50", text(activity, R.id.tvStockChange).getText().toString());
		assertEquals(0xff00ff00, text(activity, R.id.tvStockChangePercent).getCurrentTextColor());
		prefs().setViewMode(AppConstants.MODE_SIMPLE);
		// In simple view mode the next-stock button is still enabled once the load ends.
		assertTrue(open("AOT").findViewById(R.id.btnNextStock).isEnabled());
	}

	@Test
	public void nextPreviousWrapAndRefreshReloads() throws Exception {
		SingleStockActivity activity = open("KBANK");
		// KBANK is last on page 2, so next wraps to PTT; previous from PTT wraps back to KBANK at
		// 153.50, and previous again lands on AOT.
		activity.findViewById(R.id.btnNextStock).performClick();
		waitForLoad(activity);
		assertEquals("SET:PTT", text(activity, R.id.tvStockSymbol).getText().toString());
		assertEquals("29.00", text(activity, R.id.tvStockPrice).getText().toString());
		activity.findViewById(R.id.btnLastStock).performClick();
		waitForLoad(activity);
		assertEquals("153.50", text(activity, R.id.tvStockPrice).getText().toString());
		activity.findViewById(R.id.btnLastStock).performClick();
		waitForLoad(activity);
		assertEquals("Airports", text(activity, R.id.tvStockCompany).getText().toString());
		// The price is cleared by hand so that a new value proves refresh really loaded again; the
		// button is disabled while that load runs.
		text(activity, R.id.tvStockPrice).setText("");
		activity.findViewById(R.id.btnGetStockInfo).performClick();
		assertFalse(activity.findViewById(R.id.btnGetStockInfo).isEnabled());
		waitForLoad(activity);
		assertEquals("60.50", text(activity, R.id.tvStockPrice).getText().toString());
	}

	@Test
	public void chartMenuAndNewsOpenTheirScreens() throws Exception {
		SingleStockActivity activity = open("PTT");
		String[][] items = { { "menu_bloomberg_finance", "https://www.bloomberg.com/quote/PTT:TB" },
			{ "menu_yahoo_chart", AppConstants.YAHOO_CHART_URL + "PTT" },
			{ "menu_yahoo_finance", AppConstants.YAHOO_FINANCE_URL + "PTT" }, { "menu_app_chart", null } };
		// Each pair is a menu item name and the URL it should open in WebViewActivity; the app
		// chart item has no URL and must open the chart screen for PTT instead.
		for (String[] item : items) {
			activity.findViewById(R.id.btnSwitchMode).performClick();
			PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
			popup.getMenu().performIdentifierAction(
					activity.getResources().getIdentifier(item[0], "id", activity.getPackageName()), 0);
			Intent started = nextStarted();
			if (item[1] != null) {
				assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
				assertEquals(item[1], started.getStringExtra("url"));
			} else {
				assertEquals(CombineChartActivity.class.getName(), started.getComponent().getClassName());
				assertEquals("PTT", started.getStringExtra("stockNumber"));
			}
		}
		activity.findViewById(R.id.btnNews).performClick();
		Intent news = nextStarted();
		assertEquals(StockNewsActivity.class.getName(), news.getComponent().getClassName());
		assertEquals("SET", news.getStringExtra("stockType"));
	}

	@Test
	public void backIsRefusedWhileLoading() throws Exception {
		SingleStockActivity activity = open("PTT");
		// A load is running when back is pressed, so back is refused with the reading-quote toast;
		// after the load it finishes with RESULT_EXIT.
		activity.findViewById(R.id.btnGetStockInfo).performClick();
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		assertEquals(activity.getString(R.string.str_read_stock_quote), ShadowToast.getTextOfLatestToast());
		waitForLoad(activity);
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals(AppConstants.RESULT_EXIT, shadowOf(activity).getResultCode());
	}

	@Test
	public void failedLoadsStopAfterNineRetries() throws Exception {
		stopServer();
		AtomicInteger requests = startFailingServer();
		SingleStockActivity activity = open("PTT");
		// Each try asks the quote URL, then the detail URL.
		waitFor(() -> requests.get() >= 20);
		// The pause gives any extra retry time to arrive, so the count of 20 also shows that
		// nothing came after it.
		Thread.sleep(300);
		waitFor(() -> true);
		assertEquals(20, requests.get());
		// After giving up, the next button is enabled again and the price stays empty.
		assertTrue(activity.findViewById(R.id.btnNextStock).isEnabled());
		assertEquals("", text(activity, R.id.tvStockPrice).getText().toString());
	}
}
