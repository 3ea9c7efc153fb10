package com.bravara.isz.androidcockpit.httpcomm;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

/**
 * Builds the HttpClient that all requests share. Its connection pool serves several threads at
 * once.
 */
public class HttpClientFactory {

	public interface UserAgentProvider {
		String getUserAgentString();
	}

	public static HttpClient getThreadSafeClient(UserAgentProvider userAgentProvider) {
		// The registry is given explicitly: the default one needs SSLConnectionSocketFactory, whose
		// class init fails against the older org.apache.http.conn.ssl classes of the Android platform.
		PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory> create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory())
						.register("https", new TlsSocketFactory()).build());
		return HttpClientBuilder.create().setConnectionManager(connectionManager)
				.setUserAgent(userAgentProvider.getUserAgentString()).build();
	}

	/**
	 * TLS over the platform's default SSLSocketFactory; the certificate must match the host name.
	 */
	private static class TlsSocketFactory implements LayeredConnectionSocketFactory {

		@Override
		public Socket createSocket(HttpContext context) {
			return new Socket();
		}

		@Override
		public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
				InetSocketAddress localAddress, HttpContext context) throws IOException {
			socket.connect(remoteAddress, connectTimeout);
			return createLayeredSocket(socket, host.getHostName(), remoteAddress.getPort(), context);
		}

		@Override
		public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
				throws IOException {
			SSLSocket ssl = (SSLSocket) HttpsURLConnection.getDefaultSSLSocketFactory().createSocket(socket, target,
					port, true);
			SSLParameters params = ssl.getSSLParameters();
			params.setEndpointIdentificationAlgorithm("HTTPS");
			ssl.setSSLParameters(params);
			ssl.startHandshake();
			return ssl;
		}
	}
}
