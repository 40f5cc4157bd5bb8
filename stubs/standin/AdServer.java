/*
 * Stand-in for the ad wall's ad and goods server (com.dradalio.main's AdManager2.adServerUrl and
 * goodsServerUrl, settings in assets/cha.pro), which can't be had. It listens on 127.0.0.1 at the
 * port given (0: an ephemeral one) and answers from the Base64 JSON that the requests carry in
 * their paths:
 *   /adva/<type>/<b64>     the wall page for the device that was sent, linking an app file
 *   /apps/<name>.apk       the app file (a Range request resumes it)
 *   /adva/install/<b64>    the credit for an install of the sent package: the account earns the
 *                          offer's currency
 *   /adva/currency/<b64>   the account's currency
 *   /adva/spend/<b64>      spends the sent "currency"; refused while the account lacks it
 *   /idva/goodlist/<b64>   the goods and the account's counts
 *   /idva/goodtrad/<b64>   buys vgood_id; refused while the account lacks the currency
 *   /idva/goodsave/<b64>   takes the counts sent to the app ("scnt") off the account
 * It keeps one account, whatever device is sent.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AdServer {
	/** The app that the wall offers. */
	public static final String APP_NAME = "com.example.apkstore.apk";
	/** The currency that an install of the app earns. */
	public static final int APP_CURRENCY = 50;
	public static final byte[] APP = new byte[100000];
	/** Goods on sale: id, name, price. */
	private static final String[][] GOODS = { { "101", "金币x100", "10" }, { "102", "生命药水", "20" } };

	static {
		for (int i = 0; i < APP.length; i++) {
			APP[i] = (byte) (i * 31 + (i >> 8));
		}
	}

	public final String url;
	/** The account's currency, which installs earn and buys cost. */
	public volatile int currency;
	/** When 0 or more, the next app download ends after that many bytes. */
	public volatile int failAfter = -1;
	/** Range headers of the app downloads, in order ("" for none). */
	public final List<String> ranges = new CopyOnWriteArrayList<>();
	/** Each request but the app downloads: its path's prefix and data. */
	public final List<String> requests = new CopyOnWriteArrayList<>();
	/** The data of each install credit. */
	public final List<JSONObject> credits = new CopyOnWriteArrayList<>();
	/** The data of each buy. */
	public final List<JSONObject> buys = new CopyOnWriteArrayList<>();
	/** Bought counts not yet sent to the app, by good id. */
	public final Map<String, Integer> counts = new ConcurrentHashMap<>();
	private final HttpServer server;

	public AdServer() throws IOException {
		this(0);
	}

	public AdServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		try {
			if (path.startsWith("/apps/" + APP_NAME)) {
				sendApp(exchange);
			} else if (path.startsWith("/adva/install/")) {
				credit(data(path, "/adva/install/"));
				send(exchange, 200, "succ");
			} else if (path.startsWith("/adva/currency/")) {
				data(path, "/adva/currency/"); // kept in requests
				send(exchange, 200, String.valueOf(currency));
			} else if (path.startsWith("/adva/spend/")) {
				send(exchange, 200, spend(data(path, "/adva/spend/").getInt("currency")) ? "succ" : "lose");
			} else if (path.startsWith("/adva/")) {
				JSONObject data = data(path, path.substring(0, path.indexOf('/', 6) + 1));
				send(exchange, 200, "<html><body><p>offers for list " + data.optString("app_list_id") + ", device "
						+ data.optString("imei") + "</p><a href=\"/apps/" + APP_NAME + "\">" + APP_NAME + "</a> ("
						+ APP.length + " bytes, earns " + APP_CURRENCY + ")</body></html>");
			} else if (path.startsWith("/idva/goodlist/")) {
				JSONArray goods = new JSONArray();
				for (String[] good : GOODS) {
					goods.put(new JSONObject().put("vgood_id", good[0]).put("name", good[1]).put("price", good[2])
							.put("cnt", String.valueOf(counts.getOrDefault(good[0], 0))).put("state", "0"));
				}
				send(exchange, 200, encode(new JSONObject().put("code", "000").put("goods", goods)));
			} else if (path.startsWith("/idva/goodtrad/")) {
				send(exchange, 200, encode(buy(data(path, "/idva/goodtrad/"))));
			} else if (path.startsWith("/idva/goodsave/")) {
				JSONArray sent = data(path, "/idva/goodsave/").getJSONArray("goods");
				for (int i = 0; i < sent.length(); i++) {
					JSONObject good = sent.getJSONObject(i);
					counts.computeIfPresent(good.getString("vgood_id"), (id, n) -> Math.max(0, n - good.optInt("scnt")));
				}
				send(exchange, 200, "succ");
			} else {
				send(exchange, 404, "not found");
			}
		} catch (JSONException | IllegalArgumentException e) {
			send(exchange, 400, "bad request: " + e.getMessage());
		}
	}

	private synchronized void credit(JSONObject data) throws JSONException {
		credits.add(data);
		if ((data.getString("package") + ".apk").equals(APP_NAME)) {
			currency += APP_CURRENCY;
		}
	}

	private synchronized boolean spend(int amount) {
		if (currency < amount) {
			return false;
		}
		currency -= amount;
		return true;
	}

	private synchronized JSONObject buy(JSONObject data) throws JSONException {
		buys.add(data);
		String id = data.optString("vgood_id");
		for (String[] good : GOODS) {
			if (good[0].equals(id)) {
				int price = Integer.parseInt(good[2]);
				if (currency < price) {
					return new JSONObject().put("code", "002").put("message", "余额不足，请先赚取积分");
				}
				currency -= price;
				counts.merge(id, 1, Integer::sum);
				return new JSONObject().put("code", "000").put("message", "购买成功：" + good[1]);
			}
		}
		return new JSONObject().put("code", "001").put("message", "没有这个商品");
	}

	/** The "data" object of the Base64 JSON that follows the prefix in the path, kept with the prefix in requests. */
	private JSONObject data(String path, String prefix) throws JSONException {
		String b64 = path.substring(prefix.length());
		JSONObject data = new JSONObject(new String(Base64.getDecoder().decode(b64), StandardCharsets.UTF_8)).getJSONObject("data");
		requests.add(prefix + " " + data);
		return data;
	}

	private static String encode(JSONObject json) {
		return Base64.getEncoder().encodeToString(json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void sendApp(HttpExchange exchange) throws IOException {
		String range = exchange.getRequestHeaders().getFirst("Range");
		ranges.add(range == null ? "" : range);
		int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
		int end = failAfter >= 0 ? Math.min(APP.length, from + failAfter) : APP.length;
		failAfter = -1;
		exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		if (range != null) {
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (APP.length - 1) + "/" + APP.length);
		}
		exchange.sendResponseHeaders(range == null ? 200 : 206, end - from);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(APP, from, end - from);
		}
	}

	private static void send(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
