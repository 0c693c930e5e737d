/*
 * Runs one HTTP request for a Listener and sends the result back on the main thread. execute calls
 * onPreExecute on the calling thread, then queues work on one shared worker thread. There,
 * doInBackground fills an HttpParameter, and request sends a GET with a query string, a
 * URL-encoded POST, or a multipart POST when files were added. Any exception or any status other
 * than 200 leads to fail, and otherwise the UTF-8 body goes to onPostExecute. The id is handed
 * back unchanged, so one listener can serve several kinds of request.
 */
package com.example.lion.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求：execute(url, id, 其他参数...)，onPreExecute 在界面线程，
 * doInBackground 在后台线程填参数（请求在一个后台线程上按发出的顺序逐个执行），结果回到界面线程 onPostExecute 或 fail。
 */
public class HttpAsyncTask {

	/**
	 * Shared by every instance, so requests from all screens run one after another and a slow one
	 * delays those queued behind it.
	 */
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Bound to the main looper so callbacks can touch views.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Fixed multipart boundary. Under the multipart format, no part's content may contain this
	 * text.
	 */
	private static final String BOUNDARY = "----LionFormBoundary";

	private Listener listener;

	public HttpAsyncTask(Listener listener) {
		this.listener = listener;
	}

	public void execute(final Object... params) {
		// params must start with a String URL and an Integer id. Wrong types throw
		// ClassCastException on the caller's thread before anything is queued.
		final String url = (String) params[0];
		final int id = (Integer) params[1];
		listener.onPreExecute(id);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				String body = null;
				try {
					// The whole params array, URL and id included, is passed on as the varargs.
					HttpParameter p = listener.doInBackground(new HttpParameter(), id, params);
					body = request(url, p, listener.isPost(id));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Copied into a final local so the posted Runnable can read it.
				final String result = body;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// null stands for both an exception and a non-200 response, so fail cannot
						// tell them apart.
						if (result == null) {
							listener.fail(id);
						} else {
							listener.onPostExecute(result, id);
						}
					}
				});
			}
		});
	}

	private static String request(String url, HttpParameter p, boolean post) throws Exception {
		StringBuilder query = new StringBuilder();
		for (String[] kv : p.params) {
			if (query.length() > 0) {
				query.append('&');
			}
			// For example, token "a b" and userId "7" give token=a+b&userId=7. String.valueOf
			// turns a null value into "null".
			query.append(URLEncoder.encode(kv[0], "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(kv[1]), "UTF-8"));
		}
		if (!post && query.length() > 0) {
			// For GET the query is added with ? or &, depending on whether the URL already has
			// one.
			url += (url.contains("?") ? "&" : "?") + query;
		}
		HttpURLConnection conn = (HttpURLConnection) new java.net.URL(url).openConnection();
		// 10 s to connect and 30 s per read. A timeout throws and ends as fail.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		if (post) {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			// Without files, the same encoded query string becomes the body.
			if (p.files.isEmpty()) {
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(query.toString().getBytes("UTF-8"));
				out.close();
			} else {
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
				DataOutputStream out = new DataOutputStream(conn.getOutputStream());
				for (String[] kv : p.params) {
					// Multipart text parts are written as they are, not URL-encoded.
					out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + kv[0]
							+ "\"\r\n\r\n" + kv[1] + "\r\n").getBytes("UTF-8"));
				}
				for (String[] kv : p.files) {
					File file = new File(kv[1]);
					out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + kv[0]
							+ "\"; filename=\"" + file.getName()
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					// copy closes the file stream once it has been written into the body.
					copy(new FileInputStream(file), out);
					out.write("\r\n".getBytes("UTF-8"));
				}
				out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
				out.close();
			}
		}
		// Any other status, such as 201 or 404, returns null and ends as fail.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		copy(conn.getInputStream(), bytes);
		return bytes.toString("UTF-8");
	}

	/**
	 * Closes only the input stream. The caller owns out and closes it.
	 */
	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
	}

	public interface Listener {
		void onPreExecute(int id);

		/**
		 * Runs on the worker thread, so implementations must not touch views. It returns the
		 * parameters to send.
		 */
		HttpParameter doInBackground(HttpParameter p, int id, Object... params);

		/**
		 * false sends a GET and true a POST.
		 */
		boolean isPost(int id);

		void onPostExecute(String body, int id);

		void fail(int id);
	}
}
