package com.galbelor.engine.mods.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.galbelor.testing.StoredTasks.storeUnique;
import static com.galbelor.testing.StoredTasks.var;

import com.galbelor.engine.core.RunTask;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.core.WriteData;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

/**
 * The web download, URL monitor and web robot jobs: each task is stored the way its wizard stores
 * it and run by title through RunTask against the JDK's HTTP server on 127.0.0.1.
 */
public class WebJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private HttpServer server;
	private String base;
	/** path -> served bytes; path + "|type" -> content type; path + "|mod" -> last modified ms */
	private final Map<String, Object> site = new ConcurrentHashMap<String, Object>();
	private final Map<String, String> submitted = new ConcurrentHashMap<String, String>();

	private static final byte[] LOGO = new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 1, 2, 3 };
	private static final String PAGE = "<html><body><h1>Price list</h1>\n<img src=\"img/logo.png\">\n"
			+ "<a href=\"prices.txt\">prices</a>\n</body></html>\n";

	@Before
	public void start() throws Exception {
		put("/site/index.html", PAGE.getBytes(StandardCharsets.UTF_8), "text/html", 1500000000000L);
		put("/site/img/logo.png", LOGO, "image/png", 1500000000000L);
		put("/site/prices.txt", "tea 3\n".getBytes(StandardCharsets.UTF_8), "text/plain", 1500000000000L);
		put("/form.html", ("<html><body><form action=\"/submit\" method=\"get\">"
				+ "<input type=\"text\" name=\"q\" id=\"q\"><input type=\"submit\" id=\"go\" value=\"Go\">"
				+ "</form></body></html>").getBytes(StandardCharsets.UTF_8), "text/html", 1500000000000L);

		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			if (path.equals("/submit")) {
				submitted.put("query", ex.getRequestURI().getQuery());
				put("/submit", "<html><body>thanks</body></html>".getBytes(StandardCharsets.UTF_8), "text/html", 0);
			}
			byte[] body = (byte[]) site.get(path);
			if (body == null) {
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
			}
			SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
			http.setTimeZone(TimeZone.getTimeZone("GMT"));
			ex.getResponseHeaders().set("Content-Type", (String) site.get(path + "|type"));
			ex.getResponseHeaders().set("Last-Modified", http.format(new Date((Long) site.get(path + "|mod"))));
			ex.sendResponseHeaders(site.remove(path + "|fail") != null ? 500 : 200,
					ex.getRequestMethod().equals("HEAD") ? -1 : body.length);
			if (!ex.getRequestMethod().equals("HEAD"))
				try (OutputStream out = ex.getResponseBody()) {
					out.write(body);
				}
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		if (server != null) server.stop(0);
	}

	private void put(String path, byte[] body, String type, long modified) {
		site.put(path, body);
		site.put(path + "|type", type);
		site.put(path + "|mod", modified);
	}

	@Test
	public void webTaskDownloadsThePageAndItsImagesOnlyWhenChanged() throws Exception {
		File dir = tmp.newFolder("web");
		String title = storeUnique("TaskTypes.WEB", "Prices", base + "/site/index.html", dir.getPath(), "",
				"AppendFilenameCode.APPEND_NONE", "false", "", "", "", "", "true", "", "false",
				"UtilityMethods.NEWER", "", "UtilityMethods.DAYS", "true", WebTask.DOWNLOAD_REMOTE_TIMESTAMP);

		assertEquals(0, new RunTask().runTaskWait(title));
		File page = new File(dir, title + ".htm");
		assertEquals(PAGE, new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8));
		assertEquals(1500000000000L, page.lastModified());
		assertArrayEquals(LOGO, Files.readAllBytes(new File(dir, "img" + File.separator + "logo.png").toPath()));
		assertEquals("1", var(title, "FilesDownloaded"));

		// unchanged on the server: not downloaded again
		assertTrue(page.delete());
		assertEquals(0, new RunTask().runTaskWait(title));
		assertFalse(page.exists());
		assertEquals("0", var(title, "FilesDownloaded"));

		// changed on the server: downloaded again
		put("/site/index.html", PAGE.getBytes(StandardCharsets.UTF_8), "text/html", 1600000000000L);
		assertEquals(0, new RunTask().runTaskWait(title));
		assertTrue(page.isFile());
	}

	@Test
	public void webTaskDownloadsAgainAfterAFailedDownload() throws Exception {
		String path = "/retry" + System.nanoTime() + ".txt";
		put(path, "v1\n".getBytes(StandardCharsets.UTF_8), "text/plain", 1500000000000L);
		site.put(path + "|fail", true);
		File dir = tmp.newFolder("retry");
		String title = storeUnique("TaskTypes.WEB", "Retry", base + path, dir.getPath(), "", "AppendFilenameCode.APPEND_NONE",
				"false", "", "", "", "", "false", "", "false", "UtilityMethods.NEWER", "", "UtilityMethods.DAYS", "false",
				WebTask.DOWNLOAD_REMOTE_TIMESTAMP);
		assertEquals(1, new RunTask().runTaskWait(title));
		assertEquals(0, new RunTask().runTaskWait(title));
		assertTrue(new File(dir, title + ".htm").isFile());
	}

	@Test
	public void urlMonitorFailsWhenItsLocalFolderIsMissing() throws Exception {
		String title = storeUnique("TaskTypes.URL_MONITOR", "Watch", base + "/site/index.html", "2",
				new File(tmp.getRoot(), "missing").getPath(), "AppendFilenameCode.APPEND_NONE", "false", "", "", "", "",
				"*.txt", WebTask.DOWNLOAD_REMOTE_TIMESTAMP, "true");
		assertEquals(1, new RunTask().runTaskWait(title));
	}

	@Test
	public void urlMonitorDownloadsTheLinkedFilesThatChanged() throws Exception {
		File dir = tmp.newFolder("monitor");
		String title = storeUnique("TaskTypes.URL_MONITOR", "Watch", base + "/site/index.html", "2", dir.getPath(),
				"AppendFilenameCode.APPEND_NONE", "false", "", "", "", "", "*.txt^*.png",
				WebTask.DOWNLOAD_REMOTE_TIMESTAMP, "true");

		// -100: files were downloaded
		assertEquals(-100, new RunTask().runTaskWait(title));
		File prices = new File(dir, "site" + File.separator + "prices.txt");
		assertEquals("tea 3\n", new String(Files.readAllBytes(prices.toPath()), StandardCharsets.UTF_8));
		assertEquals(1500000000000L, prices.lastModified());
		assertArrayEquals(LOGO,
				Files.readAllBytes(new File(dir, "site" + File.separator + "img" + File.separator + "logo.png").toPath()));
		assertEquals("2", var(title, "FilesDownloaded"));

		// nothing changed: nothing downloaded
		assertEquals(0, new RunTask().runTaskWait(title));
		assertEquals("0", var(title, "FilesDownloaded"));

		// one linked file changed: only it is downloaded
		put("/site/prices.txt", "tea 4\n".getBytes(StandardCharsets.UTF_8), "text/plain", 1600000000000L);
		assertEquals(-100, new RunTask().runTaskWait(title));
		assertEquals("1", var(title, "FilesDownloaded"));
		assertEquals("tea 4\n", new String(Files.readAllBytes(prices.toPath()), StandardCharsets.UTF_8));
	}

	@Test(timeout = 120000)
	public void webRobotFillsInAndSubmitsAForm() throws Exception {
		// Selenium's FirefoxDriver starts the program named by webdriver.gecko.driver: here the
		// stand-in in stubs/, which hands the session on to chromedriver.
		if (System.getProperty("webdriver.gecko.driver") == null)
			System.setProperty("webdriver.gecko.driver",
					new File(System.getProperty("basedir", "../.."), "stubs/geckodriver").getAbsolutePath());

		// as the web robot panel stores it: the step count, then each step's command, target, value
		String title = "Robot" + System.nanoTime();
		Properties props = new Properties();
		props.setProperty("Task.TASK_TYPE", "TaskTypes.WEB_ROBOT");
		props.setProperty("Task.TASK_TITLE", title);
		props.setProperty(Task.PARAMETERS[0], title);
		props.setProperty(Task.PARAMETERS[1], "4");
		String[][] steps = { { "openURL", base + "/form.html", "" }, { "getElementByName", "q", "" },
				{ "typeText", "", "green tea" }, { "submit", "", "" } };
		for (int i = 0; i < steps.length; i++) {
			props.setProperty("step_" + i + "_command", steps[i][0]);
			props.setProperty("step_" + i + "_target", steps[i][1]);
			props.setProperty("step_" + i + "_value", steps[i][2]);
		}
		WriteData.writeTaskData("", props);

		assertEquals(0, new RunTask().runTaskWait(title));
		assertEquals("q=green+tea", submitted.get("query"));
	}
}
