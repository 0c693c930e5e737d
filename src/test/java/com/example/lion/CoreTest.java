package com.example.lion;

import com.example.lion.dbadapter.DbManage;
import com.example.lion.http.HttpAsyncTask;
import com.example.lion.http.HttpParameter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.yz.tool.StringTool;
import com.yz.tool.Tool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

	@Test
	public void dbManageStoresAndReportsKeys() {
		final List<String> calls = new ArrayList<String>();
		DbManage.Listener listener = new DbManage.Listener() {
			public void success(String msg) { calls.add("success " + msg); }
			public void failure() { calls.add("failure"); }
		};
		DbManage db = new DbManage(RuntimeEnvironment.getApplication(), listener);
		assertEquals("", db.get("username"));
		db.open("username");
		db.update("username", "13800000000");
		db.update("username", "13900000000");
		assertEquals("13900000000", db.get("username"));
		new DbManage(RuntimeEnvironment.getApplication(), listener).open("username");
		assertEquals("[failure, success 13900000000]", calls.toString());
	}

	@Test
	public void loginAndRegisterRules() {
		assertTrue(StringTool.isMobileNO("13800000000"));
		assertFalse(StringTool.isMobileNO("1380000000"));
		assertFalse(StringTool.isMobileNO("23800000000"));
		assertTrue(StringTool.isPass("abc123"));
		assertFalse(StringTool.isPass("ab123"));
		assertFalse(StringTool.isPass("123456"));
		assertTrue(StringTool.isContain("null", ""));
		assertTrue(StringTool.isContain("CX-200", "X-2"));
		assertFalse(StringTool.isContain("CX-200", "Y"));
	}

	@Test
	public void displayFormats() {
		assertEquals("850m", Tool.conversionUnit("850"));
		assertEquals("1.2km", Tool.conversionUnit("1234"));
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			assertEquals("2023-11-14 22:13", Tool.getTime("1700000000000"));
			assertEquals("昨天", Tool.getTime("昨天"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/** Answers each request with its method, query and body. */
	private HttpServer echoServer() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				InputStream in = ex.getRequestBody();
				int b;
				while ((b = in.read()) >= 0) body.write(b);
				byte[] out = (ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " "
						+ ex.getRequestHeaders().getFirst("Content-Type") + "\n" + body.toString("UTF-8")).getBytes("UTF-8");
				ex.sendResponseHeaders(200, out.length);
				OutputStream os = ex.getResponseBody();
				os.write(out);
				os.close();
			}
		});
		server.start();
		return server;
	}

	private static class Recorder implements HttpAsyncTask.Listener {
		final List<String> calls = new ArrayList<String>();
		final String file;
		String body;
		Recorder(String file) { this.file = file; }
		public void onPreExecute(int id) { calls.add("pre " + id); }
		public HttpParameter doInBackground(HttpParameter p, int id, Object... params) {
			calls.add("background " + params[2]);
			p.add("userId", "7");
			p.add("name", "张 三");
			if (file != null) p.addFile("file", file);
			return p;
		}
		public boolean isPost(int id) { return file != null; }
		public void onPostExecute(String body, int id) { calls.add("post " + id); this.body = body; }
		public void fail(int id) { calls.add("fail " + id); }
	}

	@Test
	public void getSendsQueryAndReportsInOrder() throws Exception {
		HttpServer server = echoServer();
		try {
			final Recorder r = new Recorder(null);
			new HttpAsyncTask(r).execute("http://127.0.0.1:" + server.getAddress().getPort() + "/api", 3, "x");
			Wait.until(() -> r.body != null);
			assertEquals("[pre 3, background x, post 3]", r.calls.toString());
			assertTrue(r.body, r.body.startsWith("GET userId=7&name=%E5%BC%A0+%E4%B8%89 "));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void postWithFileIsMultipart() throws Exception {
		HttpServer server = echoServer();
		File file = File.createTempFile("logo", ".png");
		FileOutputStream out = new FileOutputStream(file);
		out.write("PNGDATA".getBytes("UTF-8"));
		out.close();
		try {
			final Recorder r = new Recorder(file.getPath());
			new HttpAsyncTask(r).execute("http://127.0.0.1:" + server.getAddress().getPort() + "/api", 1, "y");
			Wait.until(() -> r.body != null);
			assertTrue(r.body, r.body.startsWith("POST null multipart/form-data; boundary="));
			assertTrue(r.body, r.body.contains("name=\"name\"\r\n\r\n张 三\r\n"));
			assertTrue(r.body, r.body.contains("filename=\"" + file.getName() + "\"") && r.body.contains("PNGDATA"));
		} finally {
			server.stop(0);
			file.delete();
		}
	}

	@Test
	public void refusedConnectionCallsFail() throws Exception {
		HttpServer server = echoServer();
		int port = server.getAddress().getPort();
		server.stop(0);
		final Recorder r = new Recorder(null);
		new HttpAsyncTask(r).execute("http://127.0.0.1:" + port + "/api", 2, "z");
		Wait.until(() -> r.calls.size() == 3);
		assertEquals("[pre 2, background z, fail 2]", r.calls.toString());
	}
}
