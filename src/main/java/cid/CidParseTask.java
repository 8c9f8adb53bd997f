/*
 * Fetches one quote list on its own thread, reusing QuoteFetchTask's get, readQuotes and post, and
 * tags the Bundle with the quote query type and the constructor's ending flag.
 */
package cid;

import android.os.Bundle;
import android.os.Handler;

import org.json.JSONException;

import java.io.IOException;

import common.AppConstants;
import quote.QuoteFetchTask;

/**
 * Fetches the quotes of stocks by id and posts what=102 with the same row keys as QuoteFetchTask
 * and "ending"; a failure posts 103.
 */
public class CidParseTask extends Thread {

	private final Handler handler;
	private final String url;
	private final boolean ending;

	public CidParseTask(Handler handler, String url, boolean ending) {
		this.handler = handler;
		this.url = url;
		this.ending = ending;
	}

	@Override
	public void run() {
		try {
			Bundle b = QuoteFetchTask.readQuotes(QuoteFetchTask.get(url));
			b.putInt("QueryType", AppConstants.QUERY_TYPE_QUOTE);
			b.putBoolean("ending", ending);
			QuoteFetchTask.post(handler, 102, b);
		} catch (IOException | JSONException e) {
			// Unlike QuoteFetchTask, there is no alternative URL and no split by cause: every I/O
			// or JSON failure posts 103.
			QuoteFetchTask.post(handler, 103, null);
		}
	}
}
