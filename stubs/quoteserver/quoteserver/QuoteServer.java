// Stand-in for the quote server the app asks (quotes, id look-up, quotes by id, daily history, news
// feeds, and the blog and article pages they link to), which cannot be had here. Every answer is computed from the data files beside it:
// bars.csv (daily bars), stocks.csv (id, EPS, beta, shares) and news.csv. Unknown symbols are left
// out of an answer. Start: java stubs/quoteserver/quoteserver/QuoteServer.java [port] [--no-quote]
// from the project folder; --no-quote leaves out the main quote endpoint, so the app's fallback runs.
package quoteserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class QuoteServer {

	public static final int PORT = 18765;

	/**
	 * Rows are symbol, date, open, high, low, close, volume, kept in file order, and the last row
	 * of a symbol is taken as its latest day.
	 */
	private final Map<String, List<String[]>> bars = new LinkedHashMap<>();
	/**
	 * Rows are symbol, id, EPS, beta, shares; a later row for the same symbol replaces an earlier
	 * one.
	 */
	private final Map<String, String[]> stocks = new LinkedHashMap<>();
	/**
	 * Rows are symbol, publication date, title, link.
	 */
	private final List<String[]> news = new ArrayList<>();
	private final HttpServer server;

	public QuoteServer(int port, boolean withQuote, Path data) throws IOException {
		for (String[] bar : read(data.resolve("bars.csv"), ",")) {
			bars.computeIfAbsent(bar[0], k -> new ArrayList<>()).add(bar);
		}
		for (String[] stock : read(data.resolve("stocks.csv"), ",")) {
			stocks.put(stock[0], stock);
		}
		news.addAll(read(data.resolve("news.csv"), "\\|"));
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		// HttpServer picks the longest matching context prefix, so /quoteid still reaches its own
		// handler, and without this context a /quote request gets 404.
		if (withQuote) {
			server.createContext("/quote", ex -> answer(ex, quotes(symbols(ex))));
		}
		server.createContext("/detail", ex -> answer(ex, quotes(symbols(ex))));
		server.createContext("/quoteid", ex -> answer(ex, quotes(symbols(ex))));
		server.createContext("/cid", ex -> answer(ex, ids(symbols(ex))));
		server.createContext("/history", ex -> answer(ex, history(symbols(ex))));
		server.createContext("/news", ex -> answer(ex, rss(symbols(ex))));
		server.createContext("/blog", ex -> answer(ex, page(ex.getRequestURI().getPath())));
		server.createContext("/articles/", ex -> answer(ex, page(ex.getRequestURI().getPath())));
		// With no executor set, handlers run one at a time on the server's own thread.
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		// Only the second argument is checked, so --no-quote needs a port before it.
		boolean withQuote = !(args.length > 1 && args[1].equals("--no-quote"));
		new QuoteServer(port, withQuote, Paths.get("stubs/quoteserver/data"));
		System.out.println("Quote server on http://localhost:" + port + "/");
	}

	private static List<String[]> read(Path file, String separator) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			if (!line.isEmpty() && !line.startsWith("#")) {
				// The -1 limit keeps trailing empty fields, so a stocks row ending in ",," still
				// has index 4.
				rows.add(line.split(separator, -1));
			}
		}
		return rows;
	}

	private static void answer(HttpExchange ex, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		// Every answer is 200 with a fixed length, even an empty list.
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The known symbols ("TYPE:NUMBER") of the q parameter, whose items are TYPE:NUMBER, NUMBER or ids. */
	private List<String> symbols(HttpExchange ex) {
		List<String> found = new ArrayList<>();
		String query = ex.getRequestURI().getRawQuery();
		for (String param : query == null ? new String[0] : query.split("&")) {
			if (!param.startsWith("q=")) {
				continue;
			}
			// Decoding before splitting means an encoded comma also separates items. Each item
			// takes the first bars symbol it equals, ends with as ":item", or whose stocks id it
			// equals. With X:100 having id 7, "X:100,100,7" yields X:100 three times, since
			// duplicates are kept. Unmatched items are dropped, and symbols without bars never
			// match.
			for (String item : URLDecoder.decode(param.substring(2), StandardCharsets.UTF_8).split(",")) {
				for (String symbol : bars.keySet()) {
					String[] stock = stocks.get(symbol);
					if (symbol.equals(item) || symbol.endsWith(":" + item) || (stock != null && stock[1].equals(item))) {
						found.add(symbol);
						break;
					}
				}
			}
		}
		return found;
	}

	private String quotes(List<String> symbols) {
		StringBuilder json = new StringBuilder("[");
		for (String symbol : symbols) {
			List<String[]> days = bars.get(symbol);
			String[] last = days.get(days.size() - 1);
			double price = Double.parseDouble(last[5]);
			// With a single bar, previous equals price and the change is 0.
			double previous = days.size() > 1 ? Double.parseDouble(days.get(days.size() - 2)[5]) : price;
			double change = price - previous;
			LocalDate yearAgo = LocalDate.parse(last[1]).minusYears(1);
			// The window holds days strictly after one year before the latest date, and the latest
			// day is always inside it, so both bounds get set.
			double low52 = Double.MAX_VALUE, high52 = 0;
			for (String[] day : days) {
				if (LocalDate.parse(day[1]).isAfter(yearAgo)) {
					low52 = Math.min(low52, Double.parseDouble(day[4]));
					high52 = Math.max(high52, Double.parseDouble(day[3]));
				}
			}
			// A symbol without a stocks row gets blank EPS, P/E, beta and cap.
			String[] stock = stocks.getOrDefault(symbol, new String[] { symbol, "", "", "", "" });
			String eps = stock[2], pe = "", cap = "";
			if (!eps.isEmpty() && Double.parseDouble(eps) > 0) {
				// Only a positive EPS gives a P/E: price 50 and EPS 2.5 give "20.00".
				pe = money(price / Double.parseDouble(eps));
			}
			if (!stock[4].isEmpty()) {
				// Cap is in billions: price 50 times 2e9 shares gives "100.00B".
				cap = money(price * Double.parseDouble(stock[4]) / 1e9) + "B";
			}
			// Every bars symbol must contain a colon, since type[1] is read.
			String[] type = symbol.split(":", 2);
			// The length is above 1 only after an object, so the first gets no comma.
			json.append(json.length() > 1 ? "," : "").append('{');
			field(json, "t", type[1]).append(',');
			field(json, "e", type[0]).append(',');
			field(json, "l", money(price)).append(',');
			// Negatives carry their own minus from the format. A close of 50 after 48 gives c
			// "+2.00" and cp "+4.17".
			field(json, "c", (change >= 0 ? "+" : "") + money(change)).append(',');
			// A previous close of 0 gives "+0.00" rather than dividing by zero.
			field(json, "cp", (change >= 0 ? "+" : "") + money(previous == 0 ? 0 : change * 100 / previous)).append(',');
			// Both ltt and lt carry the bare date, and every value, numbers included, is written
			// as a JSON string.
			field(json, "ltt", last[1]).append(',');
			field(json, "lt", last[1]).append(',');
			field(json, "vo", last[6]).append(',');
			field(json, "op", last[2]).append(',');
			field(json, "lo", last[4]).append(',');
			field(json, "hi", last[3]).append(',');
			field(json, "lo52", money(low52)).append(',');
			field(json, "hi52", money(high52)).append(',');
			field(json, "eps", eps).append(',');
			field(json, "pe", pe).append(',');
			field(json, "beta", stock[3]).append(',');
			field(json, "mc", cap);
			json.append('}');
		}
		return json.append(']').toString();
	}

	private String ids(List<String> symbols) {
		StringBuilder json = new StringBuilder("[");
		for (String symbol : symbols) {
			// Symbols without a stocks row are left out, so the array can be shorter than the
			// request.
			if (stocks.containsKey(symbol)) {
				json.append(json.length() > 1 ? "," : "").append('"').append(stocks.get(symbol)[1]).append('"');
			}
		}
		return json.append(']').toString();
	}

	/** Lines "date,close,volume", oldest first. */
	private String history(List<String> symbols) {
		StringBuilder csv = new StringBuilder();
		// Only the first matched symbol is used, and its rows come out in file order.
		for (String[] day : symbols.isEmpty() ? List.<String[]>of() : bars.get(symbols.get(0))) {
			csv.append(day[1]).append(',').append(day[5]).append(',').append(day[6]).append('\n');
		}
		return csv.toString();
	}

	private String rss(List<String> symbols) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel><title>News</title>");
		for (String[] item : news) {
			// Items come in file order, filtered by symbol, and a repeated symbol does not repeat
			// them.
			if (symbols.contains(item[0])) {
				xml.append("<item><title>").append(escape(item[2])).append("</title><link>").append(escape(item[3]))
						.append("</link><pubDate>").append(item[1]).append("</pubDate></item>");
			}
		}
		return xml.append("</channel></rss>").toString();
	}

	/** The blog: every news item as a link; an article: the item whose link ends with the path. */
	private String page(String path) {
		StringBuilder html = new StringBuilder("<html><body>");
		for (String[] item : news) {
			// The blog lists every item whatever its symbol. An article path matching no link
			// gives an empty page, still with 200.
			if (path.equals("/blog")) {
				html.append("<p><a href=\"").append(escape(item[3])).append("\">").append(escape(item[2])).append("</a> ")
						.append(item[1]).append("</p>");
			} else if (item[3].endsWith(path)) {
				html.append("<h1>").append(escape(item[2])).append("</h1><p>").append(item[1]).append("</p>");
			}
		}
		return html.append("</body></html>").toString();
	}

	private static String money(double value) {
		// Locale.US keeps the decimal point a dot whatever the default locale.
		return String.format(Locale.US, "%.2f", value);
	}

	private static StringBuilder field(StringBuilder json, String name, String value) {
		// Backslashes are escaped before quotes, so the backslashes added for quotes are not
		// doubled.
		return json.append('"').append(name).append("\":\"").append(value.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
	}

	private static String escape(String text) {
		// The ampersand is replaced first, so the entities added after it are not escaped again.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
