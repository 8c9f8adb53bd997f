/*
 * Runs on its own thread. It fetches the URL with QuoteFetchTask.get, turns the JSON array into a
 * Bundle with readCids and posts it to the handler; QuoteFetchTask also calls readCids for its
 * list-query fallback.
 */
package cid;

import android.os.Bundle;
import android.os.Handler;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;

import quote.QuoteFetchTask;

/**
 * Looks up the ids of stocks and posts what=100 with "CidSize", the ids under "0".."n-1" and
 * "ending"; a failure posts 101.
 */
public class CidFetchTask extends Thread {

	private final Handler handler;
	private final String url;
	private final int remaining;
	private final boolean ending;

	public CidFetchTask(Handler handler, String url, int remaining, boolean ending) {
		this.handler = handler;
		this.url = url;
		this.remaining = remaining;
		this.ending = ending;
	}

	@Override
	public void run() {
		try {
			// An HTTP error status, a failed connection and malformed JSON all end in the same
			// 101, with no data.
			QuoteFetchTask.post(handler, 100, readCids(QuoteFetchTask.get(url), remaining, ending));
		} catch (IOException | JSONException e) {
			QuoteFetchTask.post(handler, 101, null);
		}
	}

	/** Reads a JSON array of ids, at most max of them. */
	public static Bundle readCids(String json, int max, boolean ending) throws JSONException {
		JSONArray ids = new JSONArray(json);
		// With 15 ids and max 10, CidSize is 10 and only keys "0" to "9" are filled; with fewer
		// ids than max, all of them are kept.
		int count = Math.min(ids.length(), max);
		Bundle b = new Bundle();
		b.putInt("CidSize", count);
		for (int i = 0; i < count; i++) {
			b.putString(String.valueOf(i), ids.getString(i));
		}
		b.putBoolean("ending", ending);
		return b;
	}
}
