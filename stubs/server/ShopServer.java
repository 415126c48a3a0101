// Stand-in for the shop API server: HTTP on 127.0.0.1 (API, uploads, log upload, files); the endpoint logic is in ShopApi.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.parser.JSONParser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class ShopServer {
	static final String API = "/paashopapi/rest/api";
	private final HttpServer http;
	private final ExecutorService pool;
	private final ShopApi api;

	private ShopServer(int port, String dataPath) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		api = new ShopApi(dataPath, "http://127.0.0.1:" + http.getAddress().getPort());
		api.reset();
		http.createContext("/", x -> reply(x, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain"));
		http.createContext(API + "/", this::handleApi);
		http.createContext("/log/upload", x -> handleUpload(x, true));
		http.createContext("/files/", this::handleFile);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "shop-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.start();
	}

	public static ShopServer start(int port) {
		return start(port, "stubs/server/data.json");
	}

	public static ShopServer start(int port, String dataPath) {
		try {
			return new ShopServer(port, dataPath);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String apiUrl() {
		return api.base + API;
	}

	public String logUrl() {
		return api.base + "/log/upload";
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** Reloads the seeded data and forgets tokens, codes and uploads. */
	public void reset() {
		try {
			api.reset();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The last SMS code issued for that shop and type (1 password, 2 shop cash-out, 3 reward withdrawal), or null. */
	public String lastCode(String shopId, int type) {
		return api.lastCode(shopId, type);
	}

	/** The push device token the shop's app bound last (devicetoken/update), or null. */
	public String deviceToken(String shopId) {
		return api.deviceToken(shopId);
	}

	public static void main(String[] args) throws InterruptedException {
		ShopServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : "stubs/server/data.json");
		System.out.println("Shop API stand-in running. Start the app with:");
		System.out.println("  -Dshop.api.url=" + s.apiUrl());
		System.out.println("  -Dshop.log.url=" + s.logUrl());
		Thread.currentThread().join();
	}

	private void handleApi(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath().substring(API.length());
		if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
		if (path.equals("/fileupload")) {
			handleUpload(x, false);
			return;
		}
		String out;
		try {
			Object body = new JSONParser(JSONParser.MODE_RFC4627).parse(new String(read(x), StandardCharsets.UTF_8));
			out = body instanceof JSONObject ? api.call(path, (JSONObject) body) : "";
		} catch (Exception e) {
			out = "";
		}
		if (out == null) reply(x, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
		else if (out.isEmpty()) reply(x, 400, "bad request".getBytes(StandardCharsets.UTF_8), "text/plain");
		else reply(x, 200, out.getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
	}

	/** Multipart upload: /fileupload stores the first file part, the log upload its "filename" part. */
	private void handleUpload(HttpExchange x, boolean log) throws IOException {
		if (log && !x.getRequestURI().getPath().matches("/log/upload/?")) {
			reply(x, 404, new byte[0], "text/plain");
			return;
		}
		String type = x.getRequestHeaders().getFirst("Content-Type");
		Part file = null;
		for (Part p : parts(read(x), type == null ? "" : type)) {
			if (file == null && p.fileName != null && (!log || p.name.equals("filename"))) file = p;
		}
		JSONObject r = new JSONObject();
		JSONArray urls = new JSONArray();
		if (file == null) {
			r.put("rc", 1);
			r.put("error", "没有上传文件");
		} else {
			int dot = file.fileName.lastIndexOf('.');
			String ext = dot >= 0 ? file.fileName.substring(dot + 1) : file.name;
			urls.add(api.store(log ? "log" : "up", log ? file.fileName : "." + ext, file.data));
			r.put("rc", 0);
		}
		r.put("url", urls);
		reply(x, 200, r.toJSONString().getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
	}

	private void handleFile(HttpExchange x) throws IOException {
		String name = x.getRequestURI().getPath().substring("/files/".length());
		byte[] data = api.file(name);
		if (data == null) {
			reply(x, 404, new byte[0], "text/plain");
			return;
		}
		String t = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg"
				: name.endsWith(".html") ? "text/html; charset=UTF-8" : name.endsWith(".txt") ? "text/plain; charset=UTF-8"
				: name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
		reply(x, 200, x.getRequestMethod().equals("HEAD") ? null : data, t);
	}

	private static byte[] read(HttpExchange x) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = x.getRequestBody();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static void reply(HttpExchange x, int status, byte[] data, String type) throws IOException {
		try {
			x.getResponseHeaders().set("Content-Type", type);
			x.sendResponseHeaders(status, data == null ? -1 : data.length == 0 ? -1 : data.length);
			if (data != null && data.length > 0) {
				OutputStream o = x.getResponseBody();
				o.write(data);
			}
		} finally {
			x.close();
		}
	}

	static class Part {
		String name, fileName;
		byte[] data;
	}

	private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\""), FILE = Pattern.compile("filename=\"([^\"]*)\"");

	static List<Part> parts(byte[] body, String contentType) {
		List<Part> list = new ArrayList<>();
		int b = contentType.indexOf("boundary=");
		if (b < 0) return list;
		String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
		String all = new String(body, StandardCharsets.ISO_8859_1), delim = "--" + boundary;
		int pos = all.indexOf(delim);
		while (pos >= 0 && !all.startsWith("--", pos + delim.length())) {
			int start = all.indexOf("\r\n", pos) + 2, next = all.indexOf("\r\n" + delim, start);
			if (start < 2 || next < 0) break;
			String part = all.substring(start, next);
			int he = part.indexOf("\r\n\r\n");
			if (he >= 0) {
				String head = new String(part.substring(0, he).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
				Part p = new Part();
				Matcher m = NAME.matcher(head);
				p.name = m.find() ? m.group(1) : "";
				m = FILE.matcher(head);
				p.fileName = m.find() ? m.group(1) : null;
				p.data = part.substring(he + 4).getBytes(StandardCharsets.ISO_8859_1);
				list.add(p);
			}
			pos = next + 2;
		}
		return list;
	}

	/** A small PNG in a colour taken from seed (served for the seeded pictures). */
	static byte[] png(int seed) {
		int w = 160, h = 120;
		byte[] raw = new byte[h * (w * 3 + 1)];
		int[] c = {90 + (seed & 0x7f), 90 + (seed >> 8 & 0x7f), 90 + (seed >> 16 & 0x7f)};
		for (int y = 0, i = 0; y < h; y++) {
			raw[i++] = 0;
			for (int x = 0; x < w; x++) {
				int shade = (x / 20 + y / 20) % 2 == 0 ? 0 : 40;
				for (int k = 0; k < 3; k++) raw[i++] = (byte) (c[k] + shade);
			}
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
			chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			DeflaterOutputStream d = new DeflaterOutputStream(z);
			d.write(raw);
			d.close();
			chunk(out, "IDAT", z.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeInt(data.length);
		out.write(t);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}
}
