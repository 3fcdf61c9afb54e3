/*
 * Performs a blocking HTTP GET with ten-second connect and read timeouts. The outcome is reported
 * once through the listener, after the connection has been closed.
 */
package com.lansalix.check;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET, answered on the calling thread.
 */
public class YhHttpHelper {

	/**
	 * code 0 with the body as text for HTTP 200; the HTTP status for any other answer, or -1 when
	 * no answer came, with an empty body.
	 */
	public interface OnHttpResponseListener {
		void OnResponse(int code, String body);
	}

	private static final int TIMEOUT_MS = 10000;

	public void Get(String url, OnHttpResponseListener listener) {
		int code = -1;
		String body = "";
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			int status = conn.getResponseCode();
			if (status == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				// Copies the body 4 KB at a time until read gives -1 at end of stream. The whole
				// buffer is decoded as UTF-8 afterwards, so a multibyte character split across two
				// chunks stays intact.
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				in.close();
				body = out.toString("UTF-8");
				code = 0;
			} else {
				code = status;
			}
		} catch (Exception e) {
			MyLog.e("YhHttpHelper.Get " + url + ": " + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Runs on the calling thread after disconnect, on success and on failure alike.
		listener.OnResponse(code, body);
	}
}
