/*
 * Holds both the quote thread and the static HTTP and JSON helpers that the id tasks and several
 * screens share. get fetches a body, readQuotes or CidFetchTask.readCids shapes it into a Bundle,
 * and post hands that to a handler; getLater wraps get for screens that want the raw body on the
 * main thread. Each run ends by posting one message.
 */
package quote;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cid.CidFetchTask;
import common.AppConstants;

/**
 * Fetches quotes on its own thread and posts them to the handler: what=1 with "StockSize",
 * "QueryType" and the fields of row i under "i_" + field name. When the quote URL answers with an
 * error, the alternative URL is asked: for a list query it is the id look-up (what=100), otherwise
 * another quote URL. Failures post 3 (no connection), 5 (error answers) or 8 (unreadable answer).
 */
public class QuoteFetchTask extends Thread {

	/** An HTTP answer with an error status. */
	public static class HttpErrorException extends IOException {
		public HttpErrorException(int status) {
			super("HTTP " + status);
		}
	}

	private final Handler handler;
	private final String url;
	private final int source;
	private final int queryType;
	private final String alterUrl;

	public QuoteFetchTask(Handler handler, String url, int source, int queryType, String alterUrl) {
		this.handler = handler;
		this.url = url;
		this.source = source;
		this.queryType = queryType;
		this.alterUrl = alterUrl;
	}

	@Override
	public void run() {
		Bundle b;
		int what = 1;
		try {
			// The inner try catches only HTTP error statuses; a failed connection or bad JSON from
			// the first URL goes straight to the outer handlers without trying alterUrl.
			try {
				b = readQuotes(get(url));
			} catch (HttpErrorException e) {
				if (alterUrl == null) {
					throw e;
				}
				if (queryType == AppConstants.QUERY_TYPE_QUOTE) {
					// For quote queries the fallback is the id look-up, capped at MAX_STOCKS and
					// with ending false.
					b = CidFetchTask.readCids(get(alterUrl), AppConstants.MAX_STOCKS, false);
					what = 100;
				} else {
					b = readQuotes(get(alterUrl));
				}
			}
		} catch (HttpErrorException e) {
			// HttpErrorException is an IOException, so it is caught first to tell error answers
			// apart from a lost connection; errors from alterUrl end here too.
			post(handler, 5, null);
			return;
		} catch (IOException e) {
			post(handler, 3, null);
			return;
		} catch (JSONException e) {
			post(handler, 8, null);
			return;
		}
		// QueryType is added to the id Bundle as well, so the handler also sees it with what=100.
		b.putInt("QueryType", queryType);
		post(handler, what, b);
	}

	public static void post(Handler handler, int what, Bundle data) {
		Message msg = handler.obtainMessage(what);
		// Callers pass null for failures, which leaves the message with no data.
		if (data != null) {
			msg.setData(data);
		}
		handler.sendMessage(msg);
	}

	/** Receives a body fetched by getLater, or null when the fetch failed. */
	public interface BodyReceiver {
		void receive(String body);
	}

	/** GETs the URL on its own thread and hands the body, or null on failure, to the main thread. */
	public static void getLater(final String address, final BodyReceiver receiver) {
		// Created on the calling thread but bound to the main looper, so the receiver always runs
		// on the main thread.
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				String body = null;
				try {
					body = get(address);
				} catch (IOException e) {
				}
				final String result = body;
				main.post(() -> receiver.receive(result));
			}
		}.start();
	}

	/** GETs the URL and returns the body; an error status throws HttpErrorException. */
	public static String get(String address) throws IOException {
		// The symbols may hold '^', which is not allowed in a URL as it stands.
		HttpURLConnection conn = (HttpURLConnection) new URL(address.replace("^", "%5E")).openConnection();
		// Connecting may take up to 5 s and each read up to 10 s; a timeout is an IOException, so
		// run posts 3.
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		try {
			int status = conn.getResponseCode();
			// A status of 400 or above throws; any lower status has its body read.
			if (status >= 400) {
				throw new HttpErrorException(status);
			}
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
				// The body is always decoded as UTF-8, whatever the server declares.
				return out.toString("UTF-8");
			}
		} finally {
			// Runs on every path, including the HTTP error throw.
			conn.disconnect();
		}
	}

	/** Reads a JSON array of quotes into "StockSize" and the "i_" row keys. */
	public static Bundle readQuotes(String json) throws JSONException {
		JSONArray rows = new JSONArray(json);
		Bundle b = new Bundle();
		b.putInt("StockSize", rows.length());
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			for (String[] field : AppConstants.QUOTE_FIELDS) {
				// A field the row lacks is stored as ""; a row that is not a JSON object throws
				// JSONException, which run reports as 8.
				b.putString(i + "_" + field[0], row.optString(field[0], ""));
			}
		}
		return b;
	}
}
