/*
 * Checks two behaviours of HttpAsyncTask against local sockets: that a refused connection reaches
 * the listener's fail callback, and that results come back in the order the tasks were started
 * even when the first answer is slower. Recorder logs each listener callback as a string in a
 * synchronized list, because the callbacks arrive on more than one thread. Each test polls with
 * Wait.until for the expected number of entries, then compares the recorded sequence.
 */
package com.example.lion;

import com.example.lion.http.HttpAsyncTask;
import com.example.lion.http.HttpParameter;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

	private static class Recorder implements HttpAsyncTask.Listener {
		final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
		public void onPreExecute(int id) { calls.add("pre " + id); }
		/**
		 * Logs params[2], the third argument given to execute, so the test can see which task ran
		 * its background step.
		 */
		public HttpParameter doInBackground(HttpParameter p, int id, Object... params) {
			calls.add("background " + params[2]);
			return p;
		}
		public boolean isPost(int id) { return false; }
		public void onPostExecute(String body, int id) { calls.add("post " + id); }
		public void fail(int id) { calls.add("fail " + id); }
	}

	@Test
	public void refusedConnectionCallsFail() throws Exception {
		// Binding port 0 gets a free port, and closing the socket right away leaves nothing
		// listening there, so the connection is refused.
		ServerSocket closed = new ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		final Recorder r = new Recorder();
		new HttpAsyncTask(r).execute("http://127.0.0.1:" + port + "/api", 2, "z");
		// Three entries are expected: pre, background and fail. A successful post would make the
		// comparison below fail.
		Wait.until(() -> r.calls.size() == 3);
		assertEquals("[pre 2, background z, fail 2]", r.calls.toString());
	}

	@Test
	public void requestsAnswerInTheOrderTheyAreSent() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			try {
				// Only /slow waits 300 ms, so the second request's answer is ready well before the
				// first one's.
				Thread.sleep(ex.getRequestURI().getPath().equals("/slow") ? 300 : 0);
			} catch (InterruptedException e) {
			}
			// A length of -1 sends the 200 status with no response body.
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		// A cached pool handles the two exchanges at the same time, so /fast can answer while
		// /slow is still sleeping.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		try {
			final Recorder r = new Recorder();
			String url = "http://127.0.0.1:" + server.getAddress().getPort();
			new HttpAsyncTask(r).execute(url + "/slow", 1, "a");
			new HttpAsyncTask(r).execute(url + "/fast", 2, "b");
			// Six entries means both tasks have logged pre, background and post. Only the post
			// entries are compared, because pre and background entries from the two tasks may
			// interleave.
			Wait.until(() -> r.calls.size() == 6);
			assertEquals("[post 1, post 2]", r.calls.stream().filter(c -> c.startsWith("post")).collect(Collectors.toList()).toString());
		} finally {
			server.stop(0);
		}
	}
}
