/*
 * Wraps the private SharedPreferences file "stock_settings", which every screen opens through its
 * own PreferenceStore instance. Writes use apply, so they reach memory at once and disk in the
 * background. Page data is keyed by appending the page string to a fixed prefix, and several
 * getters simply return what another getter returns.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The app's stored settings and the stocks of each page, kept in SharedPreferences. A page's stocks
 * are records "type;number;name;price;change" joined by "@@".
 */
public class PreferenceStore {

	// The rate prompt waits this long after "later".
	public static final long RATE_POSTPONE_MILLIS = 3L * 24 * 60 * 60 * 1000;

	private final Context context;
	private final SharedPreferences prefs;

	public PreferenceStore(Context context) {
		this.context = context;
		this.prefs = context.getSharedPreferences("stock_settings", Context.MODE_PRIVATE);
	}

	public int getTheme() {
		return prefs.getInt("theme", AppConstants.THEME_WHITE);
	}

	public void setTheme(int theme) {
		prefs.edit().putInt("theme", theme).apply();
	}

	public int getThemeMode() {
		return getTheme();
	}

	public int getViewMode() {
		return prefs.getInt("viewMode", AppConstants.MODE_DETAILED);
	}

	public void setViewMode(int mode) {
		prefs.edit().putInt("viewMode", mode).apply();
	}

	public int getLanguage() {
		return prefs.getInt("language", 0);
	}

	/** The stored language as a locale name: "" for the system's, "en_US" for US English. */
	public String getLocale() {
		// Language 1 gives "en_US"; 0 or any other value gives "".
		return getLanguage() == 1 ? Locale.US.toString() : "";
	}

	/** Applies the stored language to the app's resources. */
	public void applySettings() {
		// Only language 1 changes the configuration; any other value leaves the resources as they
		// are.
		if (getLanguage() == 1) {
			Resources res = context.getResources();
			Configuration config = res.getConfiguration();
			config.setLocale(Locale.US);
			res.updateConfiguration(config, res.getDisplayMetrics());
		}
	}

	public String getCurrentPage() {
		return prefs.getString("currentPage", "1");
	}

	public void setCurrentPage(String page) {
		prefs.edit().putString("currentPage", page).apply();
	}

	public String getLastUpdateTime() {
		return prefs.getString("lastUpdateTime", "");
	}

	public String getStockData(String page) {
		// Page "2" is kept under "stocks2"; a page never saved reads as "", which the counters
		// treat as no stocks.
		return prefs.getString("stocks" + page, "");
	}

	public void saveStockData(String page, String data) {
		prefs.edit().putString("stocks" + page, data).apply();
	}

	public int countStocks(String page) {
		int count = 0;
		// "A;1;n;-;-@@B;2;m;-;-@@" splits into two records, because split drops the trailing empty
		// piece, so the count is 2; "" splits into one empty string, which is not counted, so the
		// count is 0.
		for (String record : getStockData(page).split("@@")) {
			if (record.length() > 0) {
				count++;
			}
		}
		return count;
	}

	public int countFavorites(String page) {
		return countStocks(page);
	}

	public String loadFavoriteData(String page) {
		return getStockData(page);
	}

	public String getStockSignature(String page) {
		return prefs.getString("signature" + page, "");
	}

	public void saveStockSignature(String page, String signature) {
		prefs.edit().putString("signature" + page, signature).apply();
	}

	public int getReminderCount() {
		return prefs.getInt("reminderCount", 0);
	}

	public void setReminderCount(int count) {
		prefs.edit().putInt("reminderCount", count).apply();
	}

	public void setRateDismissed(boolean dismissed) {
		prefs.edit().putBoolean("rateDismissed", dismissed).apply();
	}

	public void postponeRating() {
		// RATE_POSTPONE_MILLIS is 259,200,000 ms, so the prompt is allowed again three days from
		// now.
		prefs.edit().putLong("rateAfter", System.currentTimeMillis() + RATE_POSTPONE_MILLIS).apply();
	}

	public boolean canShowRate() {
		// True when the prompt was never dismissed and rateAfter has passed; an unset rateAfter
		// reads as 0, so on a fresh install the prompt may show.
		return !prefs.getBoolean("rateDismissed", false)
				&& System.currentTimeMillis() >= prefs.getLong("rateAfter", 0);
	}
}
