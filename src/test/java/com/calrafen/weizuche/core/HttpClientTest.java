package com.calrafen.weizuche.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calrafen.weizuche.MyApplication;
import com.calrafen.weizuche.net.CustomerHttpClient;
import com.calrafen.weizuche.net.NetUtils;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** The app's HTTP helpers against a server of the test's own: query parameters, replies other than 200, the shared client. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
	private HttpServer server;
	private String url;
	private volatile int status = 200;
	private volatile String query;
	/** The shared client's read timeout while a request is in flight. */
	private volatile int soTimeout;

	@Before
	public void startServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			query = ex.getRequestURI().getRawQuery();
			soTimeout = HttpConnectionParams.getSoTimeout(CustomerHttpClient.getHttpClient().getParams());
			ex.getRequestBody().readAllBytes();
			byte[] body = "reply".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(status, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** A GET sends the parameters it is given; a URL without a port goes to 80. */
	@Test
	public void getSendsItsParameters() {
		assertEquals("reply", NetUtils.getResponseForGet(url, Collections.singletonMap("cityId", "1"), RuntimeEnvironment.getApplication()));
		assertEquals("cityId=1", query);
		assertEquals(80, ((DefaultHttpClient) CustomerHttpClient.getHttpClient()).getConnectionManager()
				.getSchemeRegistry().getScheme("http").getDefaultPort());
	}

	/** The short timeout of one post is its own: other requests keep the client's 30 s meanwhile. */
	@Test
	public void timeoutPostLeavesTheSharedClient() {
		assertEquals("reply", CustomerHttpClient.post(url, null, false, 5000));
		assertEquals(30000, soTimeout);
	}

	/** Replies other than 200 give null and return their connections: the pool (two a server) still serves the next post. */
	@Test
	public void refusedPostsReturnTheirConnections() throws Exception {
		String session = MyApplication.sessionid;
		MyApplication.sessionid = "S";
		ExecutorService thread = Executors.newSingleThreadExecutor();
		try {
			for (int variant = 0; variant < 3; variant++) {
				status = 500;
				for (int i = 0; i < 2; i++) {
					assertNull(variant == 0 ? CustomerHttpClient.post(url, null, false)
							: variant == 1 ? CustomerHttpClient.post(url, null, false, 5000) : CustomerHttpClient.post(url));
				}
				status = 200;
				assertEquals("reply", thread.submit(new Callable<String>() {
					public String call() {
						return CustomerHttpClient.post(url, null, false);
					}
				}).get(5, TimeUnit.SECONDS));
			}
		} finally {
			thread.shutdownNow();
			MyApplication.sessionid = session;
		}
	}
}
