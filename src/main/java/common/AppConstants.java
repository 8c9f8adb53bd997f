/*
 * Compile-time settings plus shared constants: URLs built on SERVER, the quote field names that
 * QuoteFetchTask.readQuotes stores, indexes into those names, and the symbol lists of the indices
 * and exchange-rate screens. The one mutable field, REFRESH_PENDING, is static, so every screen in
 * the process shares it and it starts false again whenever the process restarts.
 */
package common;

/**
 * Settings of this variant of the app, and the server addresses and quote field names it uses.
 */
public class AppConstants {

	public static final boolean USE_WEB_VIEW = true;
	public static final boolean NEWS_IN_APP = true;
	public static final boolean EXTENDED_MODE = true;
	public static final boolean ADS_ENABLED = true;
	public static final boolean CHART_ENABLED = true;
	public static final boolean BLANK_TIME = false;
	public static final boolean CODE_ONLY = false;
	public static final boolean DEBUG_MODE = false;

	// Set when the stored quotes need a refresh; assigned by the main screen.
	public static boolean REFRESH_PENDING = false;

	public static final int THEME_WHITE = 0;
	/**
	 * An alias of THEME_WHITE, so comparing with either gives the same result.
	 */
	public static final int THEME_LIGHT = THEME_WHITE;
	public static final int THEME_BLACK = 1;

	public static final int MODE_DETAILED = 0;
	public static final int MODE_SIMPLE = 1;

	public static final int RESULT_EXIT = 2;

	/**
	 * Caps a page's stocks on the edit screen and the number of ids QuoteFetchTask keeps from its
	 * fallback look-up.
	 */
	public static final int MAX_STOCKS = 20;
	public static final int CID_BATCH_SIZE = 10;

	// Columns of the main screen's stock data: number and name.
	public static final int NUMBER_COLUMN = 0;
	public static final int NAME_COLUMN = 1;

	public static final int QUERY_TYPE_QUOTE = 0;
	public static final int QUOTE_KEY = 1;
	public static final int QUOTE_SOURCE = 0;

	// The stand-in quote server on this machine.
	public static final String SERVER = "http://localhost:18765/";
	/**
	 * Followed by comma-joined "type:number" pairs, as the indices screen builds them.
	 */
	public static final String QUOTE_URL_PREFIX = SERVER + "quote?q=";
	public static final String CID_URL_PREFIX = SERVER + "cid?q=";
	// A single stock is asked for after the Dow, as the main list does, so it is row 1.
	public static final String QUOTE_URL_BASE = QUOTE_URL_PREFIX + "INDEXDJX:^DJI,";
	/**
	 * Starts with the same Dow entry as QUOTE_URL_BASE, so a stock appended here is the second
	 * symbol asked for.
	 */
	public static final String QUOTE_DETAIL_URL_BASE = SERVER + "detail?q=INDEXDJX:^DJI,";
	public static final String HISTORY_URL = SERVER + "history?q=";
	public static final String NEWS_URL = SERVER + "news?q=";
	public static final String BLOG_URL = SERVER + "blog";
	public static final String YAHOO_CHART_URL = "https://finance.yahoo.com/chart/";
	public static final String YAHOO_FINANCE_URL = "https://finance.yahoo.com/quote/";
	public static final String[] STRIP_SUFFIXES = { ".BK", "/WS", "-R", "-F" };

	/**
	 * Quote fields as the server names them. A fetched row i is stored under "i_" + name, with ""
	 * for a field the answer lacks.
	 */
	public static final String[][] QUOTE_FIELDS = {
		{ "t" }, { "l" }, { "c" }, { "cp" }, { "ltt" }, { "mc" }, { "vo" }, { "op" }, { "lo" },
		{ "hi" }, { "lo52" }, { "hi52" }, { "lt" }, { "eps" }, { "pe" }, { "beta" } };
	/**
	 * The same array object as QUOTE_FIELDS, not a copy.
	 */
	public static final String[][] QUOTE_FIELD_KEYS = QUOTE_FIELDS;
	public static final int QUOTE_ROW_INDEX = 0;

	/**
	 * Indexes into QUOTE_FIELDS: FIELD_PRICE picks "l", so the price of row 2 is stored under
	 * "2_l".
	 */
	public static final int FIELD_SYMBOL = 0;
	public static final int FIELD_PRICE = 1;
	public static final int FIELD_CHANGE = 2;
	public static final int FIELD_PERCENT = 3;
	public static final int FIELD_TIME = 4;
	public static final int FIELD_EXTRA = 5;

	/**
	 * Other names for the same indexes. VOLUME_INDEX to BETA_INDEX continue the list: 6 is "vo"
	 * and 15 is "beta".
	 */
	public static final int PRICE_INDEX = FIELD_PRICE;
	public static final int CHANGE_INDEX = FIELD_CHANGE;
	public static final int CHANGE_PERCENT_INDEX = FIELD_PERCENT;
	public static final int MARKET_CAP_INDEX = FIELD_EXTRA;
	public static final int VOLUME_INDEX = 6;
	public static final int OPEN_INDEX = 7;
	public static final int DAY_LOW_INDEX = 8;
	public static final int DAY_HIGH_INDEX = 9;
	public static final int WEEK_LOW_INDEX = 10;
	public static final int WEEK_HIGH_INDEX = 11;
	public static final int DATE_TIME_INDEX = 12;
	public static final int EPS_INDEX = 13;
	public static final int PE_RATIO_INDEX = 14;
	public static final int BETA_INDEX = 15;

	// Records "type;number;name", as the stored stocks of a page.
	public static final String[] WORLD_INDICES = { "INDEXDJX;^DJI;Dow Jones", "INDEXSP;.INX;S&P 500",
		"INDEXNASDAQ;.IXIC;Nasdaq", "INDEXNIKKEI;NI225;Nikkei 225", "INDEXBKK;SET;SET Index" };
	/**
	 * Uses the same "type;number;name" format; a number such as "USDTHB" must match the "t" field
	 * of an answer row for that row to be filled.
	 */
	public static final String[] EXCHANGE_RATES = { "CURRENCY;USDTHB;US Dollar", "CURRENCY;EURTHB;Euro",
		"CURRENCY;JPYTHB;Japanese Yen" };
}
