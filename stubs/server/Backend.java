/*
 * Stand-in for the app's backend, whose valuation can't be rebuilt: it answers what the app sends
 * to its strings serverUrl (/api) and uploadUrl (/upload) on 127.0.0.1, keeping all in memory.
 *   evaluationInfo  prices from data.price: market the price, used 70% of it, impawn 50% of it
 *   impawnInfo      keeps the pawn request; each data.media[].mediaId must be an upload's id
 *   getImpawnInfo   a kept request's result, written from its name and its number of files
 *   upload          keeps the file of the multipart part "uploadedfile" and answers its id
 * Run: java stubs/server/Backend.java [port]   (18080, the port the app's strings name, by default)
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Backend {
	public static final int PORT = 18080;

	/** The uploaded files and the kept pawn requests, by the ids they were given. */
	public final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();
	public final Map<String, Map<String, Object>> requests = new ConcurrentHashMap<String, Map<String, Object>>();

	private final AtomicInteger lastId = new AtomicInteger();
	private final HttpServer server;

	public Backend(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api", exchange -> reply(exchange, api(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))));
		server.createContext("/upload", exchange -> reply(exchange, upload(exchange)));
		server.start();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		new Backend(port);
		System.out.println("backend stand-in on http://127.0.0.1:" + port);
	}

	public void stop() {
		server.stop(0);
	}

	/** The body is a form: "cmd=" and the command's JSON, form-encoded. */
	@SuppressWarnings("unchecked")
	private String api(String body) {
		Map<String, Object> cmd;
		try {
			cmd = (Map<String, Object>) new Json(URLDecoder.decode(body.substring(body.indexOf('=') + 1), StandardCharsets.UTF_8)).value();
		} catch (RuntimeException e) {
			return error("无法解析的请求");
		}
		Map<String, Object> data = cmd.get("data") instanceof Map ? (Map<String, Object>) cmd.get("data") : Collections.<String, Object>emptyMap();
		switch (String.valueOf(cmd.get("route"))) {
		case "evaluationInfo":
			return evaluation(data);
		case "impawnInfo":
			return impawn(data);
		case "getImpawnInfo":
			return impawnResult(data);
		default:
			return error("未知的请求：" + cmd.get("route"));
		}
	}

	private String evaluation(Map<String, Object> data) {
		BigDecimal price;
		try {
			price = new BigDecimal(decode(data.get("price")).trim());
		} catch (RuntimeException e) {
			return error("请填写正确的购买价格");
		}
		if (price.signum() <= 0) {
			return error("请填写正确的购买价格");
		}
		return "{\"errcode\":0,\"result\":{\"id\":\"" + newId("A") + "\",\"marketPrice\":\"" + plain(price)
				+ "\",\"usedPrice\":\"" + plain(price.multiply(new BigDecimal("0.7"))) + "\",\"impawnPrice\":\""
				+ plain(price.multiply(new BigDecimal("0.5"))) + "\",\"imgurl\":\"\",\"htmlurl\":\"\"}}";
	}

	private String impawn(Map<String, Object> data) {
		for (Object media : media(data)) {
			if (!(media instanceof Map) || !uploads.containsKey(String.valueOf(((Map<?, ?>) media).get("mediaId")))) {
				return error("文件没有上传");
			}
		}
		String id = newId("P");
		requests.put(id, data);
		return "{\"errcode\":0,\"result\":{\"id\":\"" + id + "\"}}";
	}

	private String impawnResult(Map<String, Object> data) {
		Map<String, Object> request = requests.get(String.valueOf(data.get("id")));
		if (request == null) {
			return error("没有这个典当申请");
		}
		String result = "已收到“" + decode(request.get("name")) + "”的典当申请和" + media(request).size() + "个文件，请带上物品到店评估。";
		return "{\"errcode\":0,\"result\":{\"pgresult\":\"" + result.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}}";
	}

	/** The part's bytes lie between the blank line after its headers and the closing boundary. */
	private String upload(HttpExchange exchange) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		String boundary = "\r\n--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
		byte[] body = exchange.getRequestBody().readAllBytes();
		int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0) + 4;
		int end = indexOf(body, boundary.getBytes(StandardCharsets.ISO_8859_1), start);
		if (start < 4 || end < 0) {
			return error("没有文件");
		}
		String id = newId("M");
		uploads.put(id, Arrays.copyOfRange(body, start, end));
		return "{\"errcode\":0,\"result\":{\"Id\":\"" + id + "\"}}";
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		for (int i = from; i <= data.length - part.length; i++) {
			if (Arrays.equals(data, i, i + part.length, part, 0, part.length)) {
				return i;
			}
		}
		return -1;
	}

	private static List<?> media(Map<String, Object> data) {
		return data.get("media") instanceof List ? (List<?>) data.get("media") : Collections.emptyList();
	}

	/** The form pages send their values URL-encoded. */
	private static String decode(Object value) {
		return URLDecoder.decode(String.valueOf(value), StandardCharsets.UTF_8);
	}

	private static String plain(BigDecimal value) {
		return value.stripTrailingZeros().toPlainString();
	}

	private String newId(String kind) {
		return kind + lastId.incrementAndGet();
	}

	private static String error(String message) {
		return "{\"errcode\":1,\"errmsg\":\"" + message + "\"}";
	}

	private static void reply(HttpExchange exchange, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** Just enough JSON for the app's commands: objects, arrays, strings, numbers, true, false, null. */
	private static final class Json {
		private final String text;
		private int at;

		Json(String text) {
			this.text = text;
		}

		Object value() {
			skipSpace();
			char c = text.charAt(at);
			if (c == '{') {
				Map<String, Object> object = new LinkedHashMap<String, Object>();
				if (!closes('}')) {
					do {
						String key = (String) value();
						skipSpace();
						at++;// ':'
						object.put(key, value());
						skipSpace();
					} while (text.charAt(at++) == ',');
				}
				return object;
			}
			if (c == '[') {
				List<Object> array = new ArrayList<Object>();
				if (!closes(']')) {
					do {
						array.add(value());
						skipSpace();
					} while (text.charAt(at++) == ',');
				}
				return array;
			}
			if (c == '"') {
				StringBuilder string = new StringBuilder();
				while ((c = text.charAt(++at)) != '"') {
					if (c == '\\') {
						c = text.charAt(++at);
						if (c == 'u') {
							c = (char) Integer.parseInt(text.substring(at + 1, at + 5), 16);
							at += 4;
						} else if ("bfnrt".indexOf(c) >= 0) {
							c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
						}
					}
					string.append(c);
				}
				at++;
				return string.toString();
			}
			int start = at;
			while (at < text.length() && ",]} \t\r\n".indexOf(text.charAt(at)) < 0) {
				at++;
			}
			String word = text.substring(start, at);
			return word.equals("null") ? null : word.equals("true") || word.equals("false") ? Boolean.valueOf(word) : new BigDecimal(word);
		}

		/** Steps over the opening bracket, and over the closing one too if it follows at once. */
		private boolean closes(char close) {
			at++;
			skipSpace();
			if (text.charAt(at) == close) {
				at++;
				return true;
			}
			return false;
		}

		private void skipSpace() {
			while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
				at++;
			}
		}
	}
}
