package com.bravara.isz.androidcockpit.httpcomm;

import android.util.Log;

import com.bravara.isz.androidcockpit.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

public class HttpCommunicator {
	private static final String LOG_TAG = "HttpCommunicator";
	/**
	 * Evaluated once at class load, so a later change of the log level only takes effect after the
	 * process restarts.
	 */
	private static final boolean LOGD = Log.isLoggable(LOG_TAG, Log.DEBUG);
	private static final int BUFFER_SIZE = 5000;

	/**
	 * One client shared by every request of both methods; each request carries this user agent
	 * string.
	 */
	private static final HttpClient client = HttpClientFactory.getThreadSafeClient(new HttpClientFactory.UserAgentProvider() {
		@Override
		public String getUserAgentString() {
			return "DroidCockpit/1.1.5";
		}
	});

	public static ExecutorService executor = Executors.newFixedThreadPool(30);

	/**
	 * Runs entirely on the calling thread and blocks until the body is read. A status other than
	 * 200 reports err_tech_BackendProcessing, and any exception reports err_tech_NetworkAccess.
	 * handleResponse runs only if the whole body was read.
	 */
	static public void async(final HttpUriRequest post, final HttpResponseHandler handler) {
		// sending async request
		if (LOGD) {
			Log.d(LOG_TAG, "Executing async HttpRequest on URI: " + post.getURI());
		}
		StringBuilder theString = null;
		HttpResponse response = null;
		InputStream inputStream = null;
		try {
			response = client.execute(post);

			// evtl. auch pruefen, ob content null ist
			if ((null != response) && (HttpStatus.SC_OK == response.getStatusLine().getStatusCode())) {
				inputStream = response.getEntity().getContent();
				InputStreamReader contentReader = new InputStreamReader(inputStream);
				char[] buffer = new char[BUFFER_SIZE];

				// The body is read in chunks of BUFFER_SIZE chars and decoded with the platform
				// default charset.
				theString = new StringBuilder(BUFFER_SIZE);

				// fill buffer with available data
				int len = contentReader.read(buffer, 0, buffer.length);

				// as long as we have not reached EOF, keep reading
				while (len != -1) {
					// copy the read data into the string
					theString.append(buffer, 0, len);

					// fill buffer again with (next) available data
					len = contentReader.read(buffer, 0, buffer.length);
				}
			} else {
				if (null != response) EntityUtils.consumeQuietly(response.getEntity());
				handler.handleError(R.id.err_tech_BackendProcessing);
			}
		} catch (Exception e) {
			// A body cut off while reading is no answer.
			theString = null;
			handler.handleError(R.id.err_tech_NetworkAccess);
		}
		// async request execution done

		if (theString != null) {
			handler.handleResponse(theString.toString());
		}		
	}

	/**
	 * Blocks the caller and returns the body as one string. It returns null when the status is not
	 * 200 or the request or reading throws.
	 */
	static public String sync(final HttpUriRequest post) {
		if (LOGD) {
			Log.d(LOG_TAG, "Executing sync HttpRequest on URI: " + post.getURI());
		}
		String result = null;
		HttpResponse response = null;
		InputStream inputStream = null;
		HttpEntity entity = null;
		try {
			// send request
			response = client.execute(post);
			entity = response.getEntity();
			if (HttpStatus.SC_OK != response.getStatusLine().getStatusCode()) {
				throw new IllegalStateException("HTTP-Statuscode war nicht OK (200)");
			}
			
			// process response
			final InputStream content = entity.getContent();
			final BufferedReader reader = new BufferedReader(new InputStreamReader(content), 8192);
			final StringBuilder stringBuilder = new StringBuilder();

			String line = null;
			// readLine strips line terminators, so a multi-line body is joined without separators,
			// e.g. "a\nb" becomes "ab".
			while ((line = reader.readLine()) != null) {
				stringBuilder.append(line);
			}
			reader.close();
			result = stringBuilder.toString();
		} catch (Exception ex) {
			new IllegalStateException("HTTP Request konnte nicht verarbeitet werden", ex);
		} finally {
			// Consuming the entity releases the stream so the shared client can reuse the
			// connection. A failure here is rethrown as IllegalStateException.
			if (entity != null) {
				try {
					EntityUtils.consume(entity);
				} catch (IOException ex) {
					throw new IllegalStateException("HttpResponse.Entity.Content konnte nicht consumed werden", ex);
				}
			}
		}
		return result;

	}

}
