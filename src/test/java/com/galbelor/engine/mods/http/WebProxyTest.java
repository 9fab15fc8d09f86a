package com.galbelor.engine.mods.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static com.galbelor.testing.StoredTasks.storeUnique;

import com.galbelor.engine.core.RunTask;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

/**
 * A web download task with its proxy enabled fetches the page through the stored proxy (a JDK
 * HTTP server on 127.0.0.1 answering proxied requests); with the proxy off the proxy is cleared.
 */
public class WebProxyTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private HttpServer proxy;

	@After
	public void stop() {
		if (proxy != null) proxy.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test(timeout = 60000)
	public void webTaskDownloadsThroughTheStoredProxy() throws Exception {
		List<String> requests = new CopyOnWriteArrayList<String>();
		byte[] page = "<html><body>via proxy</body></html>".getBytes(StandardCharsets.UTF_8);
		proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		proxy.createContext("/", ex -> {
			requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
			ex.getResponseHeaders().set("Content-Type", "text/html");
			ex.sendResponseHeaders(200, page.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(page);
			}
			ex.close();
		});
		proxy.start();
		String port = Integer.toString(proxy.getAddress().getPort());

		File dir = tmp.newFolder("proxied");
		String title = storeUnique("TaskTypes.WEB", "Proxied", "http://proxied.invalid/page.html", dir.getPath(), "",
				"AppendFilenameCode.APPEND_NONE", "true", "127.0.0.1", port, "", "", "false", "", "false",
				"UtilityMethods.NEWER", "", "UtilityMethods.DAYS", "false", WebTask.DOWNLOAD_ALWAYS);
		assertEquals(0, new RunTask().runTaskWait(title));
		assertEquals("[GET http://proxied.invalid/page.html]", requests.toString());
		assertEquals("<html><body>via proxy</body></html>",
				new String(Files.readAllBytes(new File(dir, title + ".htm").toPath()), StandardCharsets.UTF_8));

		// the same kind of task with its proxy off goes straight to the server and clears the proxy
		File direct = tmp.newFolder("direct");
		title = storeUnique("TaskTypes.WEB", "Direct", "http://127.0.0.1:" + port + "/page.html", direct.getPath(), "",
				"AppendFilenameCode.APPEND_NONE", "false", "", "", "", "", "false", "", "false",
				"UtilityMethods.NEWER", "", "UtilityMethods.DAYS", "false", WebTask.DOWNLOAD_ALWAYS);
		assertEquals(0, new RunTask().runTaskWait(title));
		assertEquals("GET /page.html", requests.get(1));
		assertNull(System.getProperty("http.proxyHost"));
	}
}
