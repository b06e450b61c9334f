/*
 * Stand-in for the app's backend, which can't be had here: serves the store catalog, the tweet feed,
 * placeholder images, a billing checkout page that answers unpaid, and keeps the usage (analytics)
 * records it is sent.
 *
 * Run: java stubs/Backend.java [port] [dataDir]   (JDK 17+, no other libraries)
 * Port defaults to 8765 (bound to 127.0.0.1). The data folder (holding catalog.json and tweets.json)
 * is the 2nd argument if given, else "stubs" under the working directory. Data files are re-read at
 * each request.
 *
 * Checkout always answers unpaid (302 to failureUrl) unless POST /checkout/answer-paid armed it, in which
 * case the next checkout alone answers paid (302 to successUrl).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.imageio.ImageIO;

@SuppressWarnings("unchecked")
public class Backend {
	static Path dataDir;
	static final List<Object> usage = Collections.synchronizedList(new ArrayList<>());
	static final AtomicBoolean answerPaidOnce = new AtomicBoolean(false);

	public static void main(String[] args) throws IOException {
		System.setProperty("java.awt.headless", "true");
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		dataDir = findDataDir(args);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", Backend::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("backend stand-in on http://127.0.0.1:" + port);
	}

	static Path findDataDir(String[] args) {
		return Path.of(args.length > 1 ? args[1] : "stubs");
	}

	static class HttpError extends RuntimeException {
		final int status;
		HttpError(int status, String message) { super(message); this.status = status; }
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			if (path.equals("/store/items")) { need(method, "GET"); json(ex, 200, storeItems(q)); }
			else if (path.equals("/store/search")) { need(method, "GET"); json(ex, 200, storeSearch(q)); }
			else if (path.equals("/twitter/timeline")) { need(method, "GET"); json(ex, 200, timeline(q)); }
			else if (path.startsWith("/images/") && path.endsWith(".png") && path.length() > 12) { need(method, "GET"); image(ex, path.substring(8, path.length() - 4)); }
			else if (path.equals("/checkout")) { need(method, "GET"); checkout(ex, q); }
			else if (path.equals("/checkout/answer-paid")) { need(method, "POST"); answerPaidOnce.set(true); json(ex, 200, Map.of("armed", true)); }
			else if (path.equals("/usage") && method.equals("POST")) json(ex, 200, Map.of("received", postUsage(ex)));
			else if (path.equals("/usage")) { need(method, "GET"); List<Object> all; synchronized (usage) { all = new ArrayList<>(usage); } json(ex, 200, all); }
			else throw new HttpError(404, "no such path: " + path);
		} catch (HttpError e) {
			json(ex, e.status, Map.of("error", e.getMessage()));
		} catch (Exception e) {
			json(ex, 500, Map.of("error", String.valueOf(e)));
		} finally {
			ex.close();
		}
	}

	static void need(String method, String wanted) {
		if (!method.equals(wanted)) throw new HttpError(405, "use " + wanted);
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw == null) return q;
		for (String part : raw.split("&")) {
			if (part.isEmpty()) continue;
			int eq = part.indexOf('=');
			String k = eq < 0 ? part : part.substring(0, eq), v = eq < 0 ? "" : part.substring(eq + 1);
			q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return q;
	}

	static String required(Map<String, String> q, String name) {
		String v = q.get(name);
		if (v == null || v.isBlank()) throw new HttpError(400, "missing " + name);
		return v;
	}

	static Object parseJson(String text, String what) {
		try { return new Json(text).parse(); } catch (RuntimeException e) { throw new HttpError(400, what + " is not valid JSON: " + e.getMessage()); }
	}

	static Map<String, Object> jsonObject(String text, String what) {
		Object o = parseJson(text, what);
		if (!(o instanceof Map)) throw new HttpError(400, what + " is not a JSON object");
		return (Map<String, Object>) o;
	}

	static Map<String, Object> readData(String file) throws IOException {
		Path p = dataDir.resolve(file);
		if (!Files.isReadable(p)) throw new HttpError(500, "cannot read " + p.toAbsolutePath());
		return jsonObject(Files.readString(p), file);
	}

	// ---- store ----

	static List<Object> children(Map<String, Object> node) {
		return node.get("items") instanceof List ? (List<Object>) node.get("items") : List.of();
	}

	static Map<String, Object> findCollection(Map<String, Object> node, String id) {
		if (id.equals(String.valueOf(node.get("id"))) && node.get("items") instanceof List) return node;
		for (Object c : children(node))
			if (c instanceof Map) {
				Map<String, Object> found = findCollection((Map<String, Object>) c, id);
				if (found != null) return found;
			}
		return null;
	}

	static Map<String, Object> catalogCollection(Map<String, Object> catalog, String id) {
		if (!(catalog.get("collection") instanceof Map)) throw new HttpError(500, "catalog.json has no collection");
		Map<String, Object> found = findCollection((Map<String, Object>) catalog.get("collection"), id);
		if (found == null) throw new HttpError(404, "no collection " + id);
		return found;
	}

	static Object storeItems(Map<String, String> q) throws IOException {
		String id = required(q, "storeItemId");
		String params = q.getOrDefault("params", "");
		Map<String, Object> sort = params.isBlank() ? Map.of() : jsonObject(params, "params");
		Map<String, Object> catalog = readData("catalog.json");
		Map<String, Object> coll = catalogCollection(catalog, id);
		return answer(catalog, coll, new ArrayList<>(children(coll)), sort);
	}

	static Object storeSearch(Map<String, String> q) throws IOException {
		String id = required(q, "catalogId");
		Map<String, Object> params = jsonObject(required(q, "searchParams"), "searchParams");
		Object term = params.get("term");
		if (term == null || String.valueOf(term).isBlank()) throw new HttpError(400, "blank search term");
		Map<String, Object> catalog = readData("catalog.json");
		Map<String, Object> coll = catalogCollection(catalog, id);
		List<Object> found = new ArrayList<>();
		collectItems(coll, String.valueOf(term).toLowerCase(Locale.ROOT), found);
		return answer(catalog, coll, found, params);
	}

	static void collectItems(Map<String, Object> node, String term, List<Object> out) {
		for (Object c : children(node)) {
			if (!(c instanceof Map)) continue;
			Map<String, Object> e = (Map<String, Object>) c;
			if ("3".equals(String.valueOf(e.get("type"))) && e.get("name") != null
					&& String.valueOf(e.get("name")).toLowerCase(Locale.ROOT).contains(term)) out.add(e);
			collectItems(e, term, out);
		}
	}

	static Map<String, Object> answer(Map<String, Object> catalog, Map<String, Object> coll, List<Object> entries, Map<String, Object> sort) {
		Object field = sort.get("sortField");
		if (field != null && !String.valueOf(field).isBlank()) {
			String f = String.valueOf(field);
			Comparator<Object> cmp = (a, b) -> compareValues(sortValue((Map<String, Object>) a, f), sortValue((Map<String, Object>) b, f));
			Object order = sort.get("sortOrder");
			boolean descending = order instanceof Number ? ((Number) order).intValue() == 1 : "1".equals(String.valueOf(order).trim());
			if (descending) cmp = cmp.reversed();
			entries.sort(cmp);
		}
		List<Object> items = new ArrayList<>();
		for (Object o : entries) {
			Map<String, Object> copy = new LinkedHashMap<>((Map<String, Object>) o);
			copy.remove("items");
			if ("2".equals(String.valueOf(copy.get("type")))) copy.put("totalItems", (long) children((Map<String, Object>) o).size());
			items.add(copy);
		}
		Map<String, Object> out = new LinkedHashMap<>();
		for (String k : List.of("id", "name", "description", "type")) out.put(k, coll.get(k));
		out.put("totalItems", (long) items.size());
		Map<String, Object> root = new LinkedHashMap<>();
		root.put("payment", catalog.get("rootPayment"));
		out.put("root", root);
		out.put("items", items);
		return out;
	}

	static Object sortValue(Map<String, Object> e, String field) {
		if (!field.equals("price")) return e.get(field);
		Object pay = e.get("payment");
		Object price = pay instanceof Map ? ((Map<?, ?>) pay).get("price") : null;
		return price == null ? 0L : price;
	}

	static int compareValues(Object a, Object b) {
		if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
		if (a instanceof Number && b instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		if (a instanceof Number != b instanceof Number) return a instanceof Number ? -1 : 1;
		return String.valueOf(a).compareToIgnoreCase(String.valueOf(b));
	}

	// ---- twitter, images, checkout, usage ----

	static Object timeline(Map<String, String> q) throws IOException {
		String account = required(q, "account").trim().replaceFirst("^@", "");
		Map<String, Object> feed = readData("tweets.json");
		Object user = feed.get("user");
		Object name = user instanceof Map ? ((Map<String, Object>) user).get("accountName") : null;
		if (name == null || !String.valueOf(name).trim().replaceFirst("^@", "").equalsIgnoreCase(account))
			throw new HttpError(404, "no timeline for " + account);
		return feed;
	}

	static void image(HttpExchange ex, String name) throws IOException {
		int h = name.hashCode() * 0x9E3779B9; // spread: names that differ near their end get far-apart hues
		Color c = Color.getHSBColor((h >>> 8) / 16777216f, 0.45f + (h & 0xff) / 1275f, 0.80f);
		BufferedImage img = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(c);
		g.fillRect(0, 0, 320, 200);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		send(ex, 200, "image/png", png.toByteArray());
	}

	static void checkout(HttpExchange ex, Map<String, String> q) throws IOException {
		required(q, "productId");
		Map<String, Object> pp = jsonObject(required(q, "purchaseParams"), "purchaseParams");
		Object success = pp.get("successUrl"), failure = pp.get("failureUrl");
		if (success == null || failure == null || String.valueOf(success).isBlank() || String.valueOf(failure).isBlank())
			throw new HttpError(400, "purchaseParams needs successUrl and failureUrl");
		String to = String.valueOf(answerPaidOnce.getAndSet(false) ? success : failure);
		String safe = to.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
		ex.getResponseHeaders().set("Location", to);
		send(ex, 302, "text/html; charset=utf-8", ("<!doctype html><a href=\"" + safe + "\">continue</a>").getBytes(StandardCharsets.UTF_8));
	}

	static int postUsage(HttpExchange ex) throws IOException {
		Object o = parseJson(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "body");
		if (!(o instanceof List)) throw new HttpError(400, "body must be a JSON array");
		List<?> records = (List<?>) o;
		for (Object r : records) if (!(r instanceof Map)) throw new HttpError(400, "every usage record must be an object");
		usage.addAll(records);
		return records.size();
	}

	// ---- responses ----

	static void json(HttpExchange ex, int status, Object value) throws IOException {
		StringBuilder sb = new StringBuilder();
		Json.write(value, sb);
		send(ex, status, "application/json; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) { out.write(body); }
	}

	// ---- tiny JSON ----

	static class Json {
		final String s;
		int i;
		Json(String s) { this.s = s; }

		Object parse() {
			Object v = value();
			skip();
			if (i < s.length()) throw error("trailing text");
			return v;
		}

		RuntimeException error(String what) { return new IllegalArgumentException(what + " at " + i); }
		void skip() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }
		boolean eat(char c) { skip(); if (i < s.length() && s.charAt(i) == c) { i++; return true; } return false; }
		void expect(char c) { if (!eat(c)) throw error("expected '" + c + "'"); }

		Object value() {
			skip();
			if (i >= s.length()) throw error("unexpected end");
			if (eat('{')) {
				Map<String, Object> m = new LinkedHashMap<>();
				if (eat('}')) return m;
				do {
					skip();
					if (i >= s.length() || s.charAt(i) != '"') throw error("expected key");
					String k = string();
					expect(':');
					m.put(k, value());
				} while (eat(','));
				expect('}');
				return m;
			}
			if (eat('[')) {
				List<Object> l = new ArrayList<>();
				if (eat(']')) return l;
				do l.add(value()); while (eat(','));
				expect(']');
				return l;
			}
			if (s.charAt(i) == '"') return string();
			for (Object lit : new Object[] { true, false, null })
				if (s.startsWith(String.valueOf(lit), i)) { i += String.valueOf(lit).length(); return lit; }
			int start = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
			String n = s.substring(start, i);
			try {
				return n.matches("-?\\d{1,18}") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
			} catch (NumberFormatException e) {
				throw error(n.isEmpty() ? "unexpected '" + s.charAt(i) + "'" : "bad number");
			}
		}

		String string() {
			StringBuilder sb = new StringBuilder();
			i++;
			while (true) {
				if (i >= s.length()) throw error("unterminated string");
				char c = s.charAt(i++);
				if (c == '"') return sb.toString();
				if (c != '\\') { sb.append(c); continue; }
				char e = i < s.length() ? s.charAt(i++) : '?';
				int k = "nrtbf\"\\/".indexOf(e);
				if (k >= 0) sb.append("\n\r\t\b\f\"\\/".charAt(k));
				else if (e == 'u' && i + 4 <= s.length() && s.substring(i, i + 4).matches("[0-9a-fA-F]{4}")) {
					sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
					i += 4;
				} else throw error("bad escape");
			}
		}

		static void write(Object v, StringBuilder sb) {
			if (v == null || v instanceof Boolean) sb.append(v);
			else if (v instanceof Double || v instanceof Float) {
				double d = ((Number) v).doubleValue();
				if (Double.isNaN(d) || Double.isInfinite(d)) sb.append("null");
				else if (d == Math.rint(d) && Math.abs(d) < 1e15) sb.append((long) d);
				else sb.append(d);
			} else if (v instanceof Number) sb.append(((Number) v).longValue());
			else if (v instanceof Map) {
				String sep = "{";
				for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
					sb.append(sep);
					sep = ",";
					quote(String.valueOf(e.getKey()), sb);
					sb.append(':');
					write(e.getValue(), sb);
				}
				sb.append(sep.equals("{") ? "{}" : "}");
			} else if (v instanceof Collection) {
				String sep = "[";
				for (Object o : (Collection<?>) v) { sb.append(sep); sep = ","; write(o, sb); }
				sb.append(sep.equals("[") ? "[]" : "]");
			} else quote(String.valueOf(v), sb);
		}

		static void quote(String str, StringBuilder sb) {
			sb.append('"');
			for (char c : str.toCharArray()) {
				int k = "\"\\\n\r\t".indexOf(c);
				if (k >= 0) sb.append('\\').append("\"\\nrt".charAt(k));
				else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
				else sb.append(c);
			}
			sb.append('"');
		}
	}
}
