/*
 * Runs the quote and id background tasks as threads and checks the single message each posts to a
 * main-looper handler: its what code and the Bundle it carries. One group runs with no server or
 * with startServer(false), the other checks the fallbacks used when the quote answer is an error,
 * which go through id look-ups or a detail URL.
 */
package com.lorrilix.yourstock;

import static com.lorrilix.yourstock.TestSupport.*;
import static common.AppConstants.*;
import static org.junit.Assert.*;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cid.CidFetchTask;
import cid.CidParseTask;
import quote.QuoteFetchTask;

@RunWith(RobolectricTestRunner.class)
public class QuoteTasksTest {

	private Message posted;
	/**
	 * Message.obtain copies the message because the looper recycles the original once
	 * handleMessage returns, which would clear what and the data before the test reads them.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			posted = Message.obtain(msg);
		}
	};

	@After
	public void tearDown() {
		stopServer();
	}

	private Message run(Thread task) throws Exception {
		// Cleared first so a message left from the previous task can't end the wait; the first
		// message posted by the new task is returned.
		posted = null;
		task.start();
		waitFor(() -> posted != null);
		return posted;
	}

	@Test
	public void failuresPostTheirCodes() throws Exception {
		// No server is running, so each task posts its own failure code; after startServer(false)
		// the quote and history URLs fail with 5 and 8.
		assertEquals(3, run(new QuoteFetchTask(handler, QUOTE_URL_PREFIX + "SET:PTT", 0, QUERY_TYPE_QUOTE, null)).what);
		assertEquals(101, run(new CidFetchTask(handler, CID_URL_PREFIX + "SET:PTT", 5, true)).what);
		assertEquals(103, run(new CidParseTask(handler, SERVER + "quoteid?q=700145", true)).what);
		startServer(false);
		assertEquals(5, run(new QuoteFetchTask(handler, QUOTE_URL_PREFIX + "SET:PTT", 0, QUERY_TYPE_QUOTE, null)).what);
		assertEquals(8, run(new QuoteFetchTask(handler, HISTORY_URL + "SET:PTT", 0, QUERY_TYPE_QUOTE, null)).what);
	}

	@Test
	public void errorAnswersFallBackToIdsOrTheDetailUrl() throws Exception {
		startServer(false);
		Message m = run(new QuoteFetchTask(handler, QUOTE_URL_PREFIX + "SET:PTT", 0, QUERY_TYPE_QUOTE,
				CID_URL_PREFIX + "SET:PTT,SET:NOPE,SET:AOT"));
		// The error answer makes the task look up ids for the three fallback symbols; only two ids
		// come back (CidSize 2), and "ending" is false, which marks that this is not the last
		// batch.
		assertEquals(100, m.what);
		assertEquals(2, m.getData().getInt("CidSize"));
		assertEquals("700251", m.getData().getString("1"));
		assertFalse(m.getData().getBoolean("ending"));
		Bundle b = run(new QuoteFetchTask(handler, QUOTE_URL_BASE + "AOT", 0, QUOTE_KEY, QUOTE_DETAIL_URL_BASE + "AOT")).getData();
		// The detail fallback gives two stocks, keyed by index prefixes such as "1_t", and a stock
		// with no EPS in the answer gets an empty string instead of no key.
		assertEquals(2, b.getInt("StockSize"));
		assertEquals("AOT", b.getString("1_t"));
		assertEquals("1.10", b.getString("1_eps"));
		assertEquals("", b.getString("0_eps"));
		m = run(new CidFetchTask(handler, CID_URL_PREFIX + "SET:PTT,SET:AOT", 1, true));
		assertEquals(1, m.getData().getInt("CidSize"));
		// The look-up for a single id posts 102 with "ending" true and fills the first stock's
		// last price under "0_l".
		m = run(new CidParseTask(handler, SERVER + "quoteid?q=700145,", true));
		assertEquals(102, m.what);
		assertTrue(m.getData().getBoolean("ending"));
		assertEquals("29.00", m.getData().getString("0_l"));
	}
}
