/*
 * Checks the main stock list: loading quotes for the current saved page, saving them back with a
 * change signature, retrying failed loads, falling back through id look-ups, switching pages,
 * editing, menus, the theme dialog, taps on rows during a load, and the reminder and rate prompts.
 * Each start waits until the refresh button is enabled again, which marks the end of a load, and
 * rows are read by rendering them from the list's adapter. Stored pages and the theme are set
 * through savePage and prefs() before start, so the activity reads them in onCreate. Started
 * screens are popped one at a time from the application's queue of started intents.
 */
package com.lorrilix.yourstock;

import static com.lorrilix.yourstock.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrilix.yourstock.edit.StockEditActivity;
import com.lorrilix.yourstock.portfolios.StockPortfoliosActivity;
import com.lorrilix.yourthailandstock.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;

import common.AppConstants;
import quoteserver.QuoteServer;

@RunWith(RobolectricTestRunner.class)
public class StockMainActivityTest {

	@After
	public void tearDown() {
		stopServer();
	}

	/**
	 * Creates the activity with no extras, so it uses the current page from prefs(), and returns
	 * only after its first load has ended.
	 */
	private static StockMainActivity start() throws Exception {
		StockMainActivity activity = Robolectric.buildActivity(StockMainActivity.class).setup().get();
		waitForLoad(activity);
		return activity;
	}

	private static void waitForLoad(StockMainActivity activity) throws Exception {
		// The refresh button is enabled again only when a load ends, whether it succeeded or
		// failed.
		waitFor(() -> activity.findViewById(R.id.btnGetStockInfo).isEnabled());
	}

	/**
	 * Renders the row through the adapter with no view to reuse, so the text read is what the row
	 * would show even when the list hasn't laid it out.
	 */
	private static String cell(Activity activity, int row, int id) {
		ListView list = activity.findViewById(R.id.stockList);
		View view = list.getAdapter().getView(row, null, list);
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Shared by several tests: PTT falling, KBANK rising in row 1, and the unknown NOPE in row 2
	 * left as dashes.
	 */
	private static void assertQuotes(Activity activity) {
		assertEquals("SET:PTT", cell(activity, 0, R.id.tvStockNumber));
		assertEquals("29.00", cell(activity, 0, R.id.tvStrikePrice));
		assertEquals("-0.50", cell(activity, 0, R.id.tvChange));
		assertEquals("-1.69", cell(activity, 0, R.id.tvChangePercent));
		assertEquals("2026-12-14", cell(activity, 0, R.id.tvTime));
		assertEquals("+2.50", cell(activity, 1, R.id.tvChange));
		assertEquals("-", cell(activity, 2, R.id.tvStrikePrice));
		assertEquals("-", cell(activity, 2, R.id.tvChangePercent));
	}

	@Test
	public void startShowsSavedStocksThenTheirQuotesAndSavesThem() throws Exception {
		startServer(true);
		savePage("1", "SET;PTT;PTT", "SET;KBANK;Kasikornbank", "SET;NOPE;Unknown");
		StockMainActivity activity = start();
		assertQuotes(activity);
		// The list has a height after loading, so its rows are laid out on screen.
		assertTrue(activity.findViewById(R.id.stockList).getHeight() > 0);
		// Quoted stocks are saved with price and change appended; the signature joins each row's
		// change percent with "_" and uses "-" for NOPE, giving "-1.69_+1.66_-_".
		assertTrue(prefs().getStockData("1").startsWith("SET;PTT;PTT;29.00;-0.50@@SET;KBANK;Kasikornbank;153.50;+2.50@@"));
		assertEquals("-1.69_+1.66_-_", prefs().getStockSignature("1"));
	}

	@Test
	public void refreshRetriesFailedLoadsNineTimesThenShowsQuotes() throws Exception {
		// Every request fails, so start() returns only after all retries: ten tries of two
		// requests each make 20.
		AtomicInteger requests = startFailingServer();
		savePage("1", "SET;PTT;PTT", "SET;KBANK;Kasikornbank", "SET;NOPE;Unknown");
		StockMainActivity activity = start();
		// Each try asks the quote URL, then the id look-up.
		assertEquals(20, requests.get());
		assertEquals("-", cell(activity, 0, R.id.tvStrikePrice));
		assertEquals(View.GONE, activity.findViewById(R.id.horizontalProgressBar).getVisibility());
		startServer(true);
		activity.findViewById(R.id.btnGetStockInfo).performClick();
		// Refresh disables its button straight away, and this time the load meets the working
		// server and fills the rows.
		assertFalse(activity.findViewById(R.id.btnGetStockInfo).isEnabled());
		waitForLoad(activity);
		assertQuotes(activity);
	}

	@Test
	public void fallbackThroughIdsFillsTheRows() throws Exception {
		// With startServer(false) the quote answers are errors, so rows are filled through id
		// look-ups; the signature ends with eight AOT entries, eleven in all.
		startServer(false);
		// Eleven stocks, so the last one comes in a second batch of ids.
		savePage("1", "SET;PTT;PTT", "SET;KBANK;Kasikornbank", "SET;NOPE;Unknown", "SET;AOT;A", "SET;AOT;A",
				"SET;AOT;A", "SET;AOT;A", "SET;AOT;A", "SET;AOT;A", "SET;AOT;A", "SET;AOT;A");
		assertQuotes(start());
		assertEquals("-1.69_+1.66_-_" + "-1.22_".repeat(8), prefs().getStockSignature("1"));
	}

	@Test
	public void failedQuotesByIdEndTheLoadWithAToast() throws Exception {
		// Only the id path answers here, so ids are found but the quotes fetched by id fail, and
		// the load ends with the network-error toast and dashes.
		startFailingServer("/cid", "[\"700145\"]");
		savePage("1", "SET;PTT;PTT");
		StockMainActivity activity = start();
		assertEquals(activity.getString(R.string.str_netwrok_error), ShadowToast.getTextOfLatestToast());
		assertEquals("-", cell(activity, 0, R.id.tvStrikePrice));
	}

	@Test
	public void pageButtonsSaveSwitchAndLoad() throws Exception {
		startServer(true);
		savePage("1", "SET;PTT;PTT");
		savePage("2", "SET;AOT;Airports");
		StockMainActivity activity = start();
		// The current page's button is disabled; pressing page 2 stores it as current, loads AOT
		// and swaps which button is disabled.
		assertFalse(activity.findViewById(R.id.btnPage1).isEnabled());
		activity.findViewById(R.id.btnPage2).performClick();
		waitForLoad(activity);
		assertEquals("2", prefs().getCurrentPage());
		assertEquals("SET:AOT", cell(activity, 0, R.id.tvStockNumber));
		assertEquals("60.50", cell(activity, 0, R.id.tvStrikePrice));
		assertFalse(activity.findViewById(R.id.btnPage2).isEnabled());
		assertTrue(activity.findViewById(R.id.btnPage1).isEnabled());
		// Page 1 was saved with its loaded quotes before the switch.
		assertTrue(prefs().getStockData("1").startsWith("SET;PTT;PTT;29.00;"));
	}

	@Test
	public void editAddsStocksThatTheListThenShows() throws Exception {
		startServer(true);
		StockMainActivity activity = start();
		activity.findViewById(R.id.btnEditStock).performClick();
		Intent edit = nextStarted();
		assertEquals(StockEditActivity.class.getName(), edit.getComponent().getClassName());
		// The editor is opened for the current page; its RESULT_OK is handed back through
		// receiveResult, which makes the list load the new stocks.
		assertEquals("1", edit.getStringExtra("page"));
		StockEditActivity editor = Robolectric.buildActivity(StockEditActivity.class, edit).setup().get();
		for (String[] stock : new String[][] { { "SET", "PTT", "PTT" }, { "SET", "KBANK", "Kasikornbank" } }) {
			((TextView) editor.findViewById(R.id.etType)).setText(stock[0]);
			((TextView) editor.findViewById(R.id.etNumber)).setText(stock[1]);
			((TextView) editor.findViewById(R.id.etName)).setText(stock[2]);
			editor.findViewById(R.id.btnAdd).performClick();
		}
		editor.findViewById(R.id.btnSave).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, null);
		waitForLoad(activity);
		assertEquals("29.00", cell(activity, 0, R.id.tvStrikePrice));
		assertEquals("153.50", cell(activity, 1, R.id.tvStrikePrice));
	}

	@Test
	public void portfoliosButtonAndSettingsItemsOpenTheirScreens() throws Exception {
		StockMainActivity activity = start();
		// Discards the reminder screen that the first start opens, so the next pop sees the
		// portfolios screen.
		nextStarted();
		activity.findViewById(R.id.btnPortfolios).performClick();
		assertEquals(StockPortfoliosActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Each pair is a menu item name and the class it opens, relative to the
		// com.lorrilix.yourstock package.
		String[][] items = { { "menu_blog", "blog.BlogActivity" },
			{ "menu_stock_indices", "internationalindices.StockIndicesMainActivity" },
			{ "menu_news", "StockWebSiteActivity" }, { "menu_exchange_rate", "currency.ExchangeRateActivity" },
			{ "menu_revision_settings", "RemindingActivity" } };
		for (String[] item : items) {
			activity.findViewById(R.id.btnMainSetting).performClick();
			PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
			int id = activity.getResources().getIdentifier(item[0], "id", activity.getPackageName());
			popup.getMenu().performIdentifierAction(id, 0);
			assertEquals("com.lorrilix.yourstock." + item[1], nextStarted().getComponent().getClassName());
		}
	}

	/**
	 * The theme item shows its dialog as a PopupWindow, and the latest one is returned so its
	 * radio buttons and buttons can be used.
	 */
	private static PopupWindow openThemeDialog(Activity activity) {
		activity.findViewById(R.id.btnMainSetting).performClick();
		ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_theme_settings, 0);
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void themeDialogSavesOrRestoresTheTheme() throws Exception {
		savePage("1", "SET;PTT;PTT");
		StockMainActivity activity = start();
		View dialog = openThemeDialog(activity).getContentView();
		((android.widget.RadioButton) dialog.findViewById(R.id.rbWhiteBlack)).setChecked(true);
		dialog.findViewById(R.id.btnOK).performClick();
		assertEquals(AppConstants.THEME_BLACK, prefs().getTheme());
		// OK stores the black theme and repaints at once: a black main background and white stock
		// names.
		assertEquals(0xff000000, ((ColorDrawable) activity.findViewById(R.id.llMain).getBackground()).getColor());
		ListView list = activity.findViewById(R.id.stockList);
		TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.tvStockName);
		assertEquals(0xffffffff, name.getCurrentTextColor());
		dialog = openThemeDialog(activity).getContentView();
		((android.widget.RadioButton) dialog.findViewById(R.id.rbWhiteTheme)).setChecked(true);
		// Cancel drops the white choice; pressing OK in the reopened dialog with nothing changed
		// keeps black.
		dialog.findViewById(R.id.btnCancel).performClick();
		openThemeDialog(activity).getContentView().findViewById(R.id.btnOK).performClick();
		assertEquals(AppConstants.THEME_BLACK, prefs().getTheme());
	}

	@Test
	public void rowTapOpensTheStockButIsRefusedWhileLoading() throws Exception {
		savePage("3", "SET;PTT;PTT", "SET;AOT;Airports");
		prefs().setCurrentPage("3");
		StockMainActivity activity;
		ListView list;
		// A server that never answers keeps the load running.
		try (ServerSocket silent = new ServerSocket(QuoteServer.PORT)) {
			activity = Robolectric.buildActivity(StockMainActivity.class).setup().get();
			list = activity.findViewById(R.id.stockList);
			list.performItemClick(null, 1, 1);
			assertEquals(activity.getString(R.string.str_read_stock_quote), ShadowToast.getTextOfLatestToast());
			assertNull(nextStarted());
		}
		waitForLoad(activity);
		// Once loaded, tapping row 1 opens AOT with its type and the current page "3".
		list.performItemClick(null, 1, 1);
		Intent single = nextStarted();
		assertEquals(SingleStockActivity.class.getName(), single.getComponent().getClassName());
		assertEquals("AOT", single.getStringExtra("stockNumber"));
		assertEquals("SET", single.getStringExtra("stockType"));
		assertEquals("3", single.getStringExtra("page"));
	}

	@Test
	public void reminderOpensOncePerVersionThenRateWhenAllowed() throws Exception {
		startServer(true);
		savePage("1", "SET;PTT;PTT");
		StockMainActivity activity = start();
		// The first start opens the reminder screen once and stores the reminder count; the second
		// load opens the rate prompt, and after setRateDismissed(true) a third load starts
		// nothing.
		assertEquals(RemindingActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(118, prefs().getReminderCount());
		activity.findViewById(R.id.btnGetStockInfo).performClick();
		waitForLoad(activity);
		assertEquals(RateActivity.class.getName(), nextStarted().getComponent().getClassName());
		prefs().setRateDismissed(true);
		activity.findViewById(R.id.btnGetStockInfo).performClick();
		waitForLoad(activity);
		assertNull(nextStarted());
	}
}
