/*
 * Checks the prompt and web screens: the rate prompt and its postpone, dismiss and rate paths, the
 * reminder screen, the generic web view, the blog and the list of stock web sites. Prompt state is
 * read back through prefs().canShowRate(), and one step writes the "rateAfter" time straight into
 * the "stock_settings" preferences to skip the postpone delay. Store links are checked both when
 * they can open directly and, with checkActivities(true), when no store app resolves them and the
 * screens fall back to WebViewActivity. Started screens are seen through the application shadow's
 * queue of started intents.
 */
package com.lorrilix.yourstock;

import static com.lorrilix.yourstock.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.lorrilix.yourstock.blog.BlogActivity;
import com.lorrilix.yourstock.webview.WebViewActivity;
import com.lorrilix.yourthailandstock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import common.AppConstants;

@RunWith(RobolectricTestRunner.class)
public class PromptAndWebScreensTest {

	/**
	 * Pops the oldest started intent from the application's queue, or returns null when nothing
	 * was started since the last pop.
	 */
	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static <T extends Activity> T start(Class<T> activity, String... extras) {
		return Robolectric.buildActivity(activity, intent(activity, extras)).setup().get();
	}

	@Test
	public void rateScreenRatesPostponesOrStopsThePrompt() throws Exception {
		RateActivity rate = start(RateActivity.class);
		// Back is swallowed, so the prompt can be left only through one of its buttons.
		rate.onBackPressed();
		assertFalse(rate.isFinishing());
		// Later closes the prompt and blocks it until the stored "rateAfter" time; writing a time
		// one millisecond in the past makes it allowed again.
		rate.onLater(null);
		assertTrue(rate.isFinishing());
		assertFalse(prefs().canShowRate());
		RuntimeEnvironment.getApplication().getSharedPreferences("stock_settings", 0).edit()
				.putLong("rateAfter", System.currentTimeMillis() - 1).commit();
		assertTrue(prefs().canShowRate());
		// Never blocks the prompt with no time limit, and setRateDismissed(false) lifts that block
		// so the rate path can be checked next.
		start(RateActivity.class).onNever(null);
		assertFalse(prefs().canShowRate());
		prefs().setRateDismissed(false);
		rate = start(RateActivity.class);
		rate.onRate(null);
		// Rating sends the store link as the intent data, closes the prompt and blocks it from
		// then on.
		assertEquals("market://details?id=" + rate.getPackageName(), nextStarted().getDataString());
		assertTrue(rate.isFinishing());
		assertFalse(prefs().canShowRate());
	}

	@Test
	public void blackThemeAndNoStoreAppShowTheBlackLayoutsAndTheWebPage() throws Exception {
		prefs().setTheme(AppConstants.THEME_BLACK);
		// From here startActivity throws when nothing resolves an intent, so the store link fails
		// and both screens fall back to WebViewActivity with an https store page in the "url"
		// extra.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		RateActivity rate = start(RateActivity.class);
		View root = ((ViewGroup) rate.findViewById(android.R.id.content)).getChildAt(0);
		// With the black theme the root view's background is opaque black.
		assertEquals(0xff000000, ((ColorDrawable) root.getBackground()).getColor());
		rate.onRate(null);
		assertEquals("https://play.google.com/store/apps/details?id=" + rate.getPackageName(),
				nextStarted().getStringExtra("url"));
		assertFalse(prefs().canShowRate());
		RemindingActivity reminding = start(RemindingActivity.class);
		root = ((ViewGroup) reminding.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(0xff000000, ((ColorDrawable) root.getBackground()).getColor());
		reminding.findViewById(R.id.btnApp).performClick();
		Intent web = nextStarted();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("https://play.google.com/store/apps/details?id=com.example.xwstock", web.getStringExtra("url"));
		// The fallback page is opened with its button row shown, so it can be closed.
		assertTrue(web.getBooleanExtra("buttonLayoutVisibility", false));
		assertTrue(reminding.isFinishing());
	}

	@Test
	public void remindingShowsThanksAndClosesOrOpensTheStore() {
		RemindingActivity reminding = start(RemindingActivity.class);
		// The fourth message line holds the thanks string; OK then closes the screen without
		// starting anything.
		assertEquals(reminding.getString(R.string.str_reminding_thanksgiving1),
				((android.widget.TextView) reminding.findViewById(R.id.tvMsg4)).getText().toString());
		reminding.findViewById(R.id.btnOK).performClick();
		assertTrue(reminding.isFinishing());
		assertNull(nextStarted());
		reminding = start(RemindingActivity.class);
		reminding.findViewById(R.id.btnApp).performClick();
		assertEquals("market://details?id=com.example.xwstock", nextStarted().getDataString());
		assertTrue(reminding.isFinishing());
	}

	@Test
	public void webViewShowsThePageOfItsExtras() {
		// "url" is loaded, "company" becomes the title and "isJavaScript" turns on JavaScript in
		// the web view's settings.
		Intent i = intent(WebViewActivity.class, "url", "http://localhost:18765/page", "company", "Yahoo");
		i.putExtra("isJavaScript", true);
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
		WebView view = web.findViewById(R.id.webView);
		assertEquals("http://localhost:18765/page", shadowOf(view).getLastLoadedUrl());
		assertTrue(view.getSettings().getJavaScriptEnabled());
		assertEquals("Yahoo", web.getTitle());
		// With no "buttonLayoutVisibility" extra the button row is gone; the second build reuses
		// the same intent with that extra set to true.
		assertEquals(View.GONE, web.findViewById(R.id.llWebButtons).getVisibility());
		i.putExtra("buttonLayoutVisibility", true);
		web = Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
		assertEquals(View.VISIBLE, web.findViewById(R.id.llWebButtons).getVisibility());
		web.findViewById(R.id.btnClose).performClick();
		assertTrue(web.isFinishing());
	}

	@Test
	public void blogAndWebSitesOpenTheirPages() {
		BlogActivity blog = start(BlogActivity.class);
		assertEquals(AppConstants.BLOG_URL, shadowOf((WebView) blog.findViewById(R.id.webView)).getLastLoadedUrl());
		StockWebSiteActivity sites = start(StockWebSiteActivity.class);
		ListView list = sites.getListView();
		// Three rows are expected in the list; the row at position 1 opens WebViewActivity with
		// the URL at the same index of the stock_web_site_urls array.
		assertEquals(3, list.getCount());
		shadowOf(list).performItemClick(1);
		Intent web = nextStarted();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(sites.getResources().getStringArray(R.array.stock_web_site_urls)[1], web.getStringExtra("url"));
	}
}
