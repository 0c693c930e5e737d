// Stands in for the app's backend server (HttpTool.IP = http://127.0.0.1:18080): the app's /gcs/api requests
// answered from GcsStore's in-memory state, plus the plain pages under /gcs/html/ and /gcs/views/,
// uploaded images under /gcs/upload/ and the APK download, read from stubs/data/ (system property gcs.data).
// The text-message gateway is replaced by printing "captcha <telphone> <code>".
package gcs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GcsServer implements HttpHandler {
	private static GcsServer running;
	private final GcsStore store;
	private final File data;

	private GcsServer() throws Exception {
		data = new File(System.getProperty("gcs.data", "stubs/data"));
		store = new GcsStore(new File(data, "seed.json"));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
		server.createContext("/", this);
		server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "gcs");
				t.setDaemon(true);
				return t;
			}
		}));
		server.start();
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("gcs server listening on http://127.0.0.1:18080/gcs");
		Thread.currentThread().join();
	}

	public static synchronized GcsServer start() {
		if (running == null) {
			try {
				running = new GcsServer();
			} catch (Exception e) {
				throw new IllegalStateException("gcs server cannot start", e);
			}
		}
		return running;
	}

	public String captchaOf(String telphone) {
		synchronized (store) {
			return store.captchaOf(telphone);
		}
	}

	public void moveOrder(String orderId, int status, String price, String accPrice, String serviceInfo, String maintainerUserId) {
		try {
			store.moveOrder(orderId, status, price, accPrice, serviceInfo, maintainerUserId);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public void setAuStatus(String userId, int auStatus, String remark) {
		try {
			store.setAuStatus(userId, auStatus, remark);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public void setVersion(String version) {
		synchronized (store) {
			store.version = version;
		}
	}

	@Override
	public void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = new HashMap<String, String>();
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			form(ex.getRequestURI().getRawQuery(), p);
			byte[] body = read(ex.getRequestBody());
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("multipart/form-data")) {
				multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), p, files);
			} else {
				form(new String(body, StandardCharsets.UTF_8), p);
			}
			if (path.startsWith("/gcs/api/")) {
				send(ex, 200, "application/json; charset=utf-8", store.answer(path.substring(4), p, files).getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/gcs/views/failure")) {
				JSONObject f;
				synchronized (store) {
					f = GcsStore.find(store.failures, "failureId", GcsStore.arg(p, "failureId"));
				}
				page(ex, f == null ? null : "<html><head><meta charset=\"utf-8\"><title>" + f.getString("name") + "</title></head><body><h3>"
						+ f.getString("name") + "</h3><p>" + f.getString("info") + "</p></body></html>");
			} else if (path.equals("/gcs/views/template")) {
				file(ex, new File(data, "html/template.html"));
			} else if (path.equals("/gcs/html") || path.equals("/gcs/html/")) {
				file(ex, new File(data, "html/index.html"));
			} else if (path.matches("/gcs/html/[\\w.-]+")) {
				file(ex, new File(data, "html/" + path.substring(10)));
			} else if (path.matches("/gcs/upload/[\\w.-]+")) {
				byte[] b;
				synchronized (store) {
					b = store.uploads.get(path.substring(12));
				}
				if (b != null) {
					send(ex, 200, image(b), b);
				} else {
					file(ex, new File(data, "upload/" + path.substring(12)));
				}
			} else if (path.equals("/download/android/lion-user.apk")) {
				file(ex, new File(data, "lion-user.apk"));
			} else {
				page(ex, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private static void form(String s, Map<String, String> p) throws Exception {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
			p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	private static void multipart(byte[] b, String boundary, Map<String, String> p, Map<String, byte[]> files) {
		byte[] d = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int i = indexOf(b, d, 0);
		while (i >= 0 && i + d.length + 2 <= b.length && b[i + d.length] != '-') {
			int start = i + d.length + 2, head = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = head < 0 ? -1 : indexOf(b, d, head + 4);
			if (next < 0) {
				return;
			}
			String h = new String(b, start, head - start, StandardCharsets.UTF_8);
			byte[] v = Arrays.copyOfRange(b, head + 4, Math.max(head + 4, next - 2));
			String name = attr(h, "name"), fileName = attr(h, "filename");
			if (name != null && fileName == null) {
				p.put(name, new String(v, StandardCharsets.UTF_8));
			} else if (name != null && v.length > 0) {
				files.put(name, v);
			}
			i = next;
		}
	}

	private static String attr(String head, String key) {
		Matcher m = Pattern.compile("(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] b, byte[] d, int from) {
		outer:
		for (int i = from; i <= b.length - d.length; i++) {
			for (int j = 0; j < d.length; j++) {
				if (b[i + j] != d[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	static String image(byte[] b) {
		return b.length > 1 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 ? "image/jpeg" : "image/png";
	}

	private static void file(HttpExchange ex, File f) throws Exception {
		if (!f.isFile()) {
			page(ex, null);
			return;
		}
		byte[] b = Files.readAllBytes(f.toPath());
		String n = f.getName();
		send(ex, 200, n.endsWith(".html") ? "text/html; charset=utf-8" : n.endsWith(".apk") ? "application/vnd.android.package-archive" : image(b), b);
	}

	private static void page(HttpExchange ex, String html) throws Exception {
		send(ex, html == null ? 404 : 200, "text/html; charset=utf-8", (html == null ? "<html><body>404 页面不存在</body></html>" : html).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length);
		OutputStream out = ex.getResponseBody();
		out.write(b);
		out.close();
	}
}
