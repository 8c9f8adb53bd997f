/*
 * Puts an HTTP server on the fixed port the app queries and then pumps Robolectric's main looper
 * until a test's condition holds. The server is either the data-backed QuoteServer or a bare
 * server with canned answers. Both are kept in the static slots, so startServer first stops
 * whatever is running, and stopServer clears both to free the port for the next test.
 */
package com.lorrilix.yourstock;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import common.PreferenceStore;
import quoteserver.QuoteServer;

/** Starts the stand-in quote server and waits for the app's threads to report back. */
public class TestSupport {

	private static QuoteServer server;
	private static HttpServer failing;

	/** Runs the server on the app's port; withQuote false leaves out the main quote endpoint. */
	public static void startServer(boolean withQuote) throws Exception {
		stopServer();
		server = new QuoteServer(QuoteServer.PORT, withQuote, Paths.get("stubs/quoteserver/data"));
	}

	/** Runs a server on the app's port that answers with an error but at the given path and body pairs. */
	public static AtomicInteger startFailingServer(String... answers) throws Exception {
		// Counts every request, answered or not, so a test can check how often the app asked.
		// Unlike startServer, this stops nothing first, so the port must already be free.
		AtomicInteger requests = new AtomicInteger();
		failing = HttpServer.create(new InetSocketAddress("localhost", QuoteServer.PORT), 0);
		failing.createContext("/", exchange -> {
			requests.incrementAndGet();
			// answers alternates path and body, and the path's body is the entry after it. With
			// ("/cid", "[]"), a request for /cid gets 200 and [], and any other path gets 500.
			int k = java.util.Arrays.asList(answers).indexOf(exchange.getRequestURI().getPath());
			byte[] body = k < 0 ? new byte[0] : answers[k + 1].getBytes();
			// A length of -1 means no body, so the empty write below sends nothing.
			exchange.sendResponseHeaders(k < 0 ? 500 : 200, k < 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		failing.start();
		return requests;
	}

	public static void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
		if (failing != null) {
			failing.stop(0);
			failing = null;
		}
	}

	/** Runs the main looper until the condition holds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// Idling runs what the app's worker threads posted to the main looper, and the sleep
			// gives those threads time between checks.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		assertTrue("timed out", false);
	}

	public static PreferenceStore prefs() {
		return new PreferenceStore(RuntimeEnvironment.getApplication());
	}

	/** Stores records "type;number;name" on a page, as the editor does. */
	public static void savePage(String page, String... stocks) {
		String data = "";
		for (String stock : stocks) {
			// For example, savePage("p", "A;1;n") stores "A;1;n;-;-@@".
			data += stock + ";-;-@@";
		}
		prefs().saveStockData(page, data);
	}

	public static Intent intent(Class<?> activity, String... extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), activity);
		// extras are key, value pairs; an odd count throws on the last key.
		for (int k = 0; k < extras.length; k += 2) {
			i.putExtra(extras[k], extras[k + 1]);
		}
		return i;
	}
}
