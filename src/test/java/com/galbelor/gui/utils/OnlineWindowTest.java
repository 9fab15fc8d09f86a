package com.galbelor.gui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galbelor.engine.core.Paths;
import com.galbelor.testing.WorkFiles;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

/**
 * The built-in browser (Help > Purchase and the help links open it on a file: URL when the system
 * browser is not used; its main takes the URL) shows the page, follows a link, goes back and
 * forward, and Save copies the shown page to the file chosen. Local pages only. Needs a display
 * (xvfb-run).
 */
public class OnlineWindowTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static void waitUntil(String what, Callable<Boolean> check) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		final boolean[] ok = { false };
		while (!ok[0] && System.currentTimeMillis() < end) {
			SwingUtilities.invokeAndWait(() -> {
				try {
					ok[0] = check.call();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			if (!ok[0]) Thread.sleep(50);
		}
		assertTrue(what, ok[0]);
	}

	private static String shown(Online o) throws Exception {
		return o.htmlPane.getDocument().getText(0, o.htmlPane.getDocument().getLength());
	}

	private static JFileChooser chooser(Container c) {
		for (Component k : c.getComponents()) {
			if (k instanceof JFileChooser) return (JFileChooser) k;
			if (k instanceof Container) {
				JFileChooser f = chooser((Container) k);
				if (f != null) return f;
			}
		}
		return null;
	}

	@Test
	public void browserFollowsLinksGoesBackAndSavesThePage() throws Exception {
		File dir = tmp.newFolder("pages");
		long now = System.currentTimeMillis();
		File first = WorkFiles.write(new File(dir, "first.htm"),
				"<html><body>First page <a href=\"second.htm\">next</a></body></html>", now);
		WorkFiles.write(new File(dir, "second.htm"), "<html><body>Second page</body></html>", now);
		final String firstUrl = first.toURI().toURL().toString();
		final URL secondUrl = new URL(firstUrl.replace("first.htm", "second.htm"));

		final Online[] online = new Online[1];
		SwingUtilities.invokeAndWait(() -> new Thread(online[0] = new Online(firstUrl)).start());
		final Online o = online[0];
		try {
			waitUntil("first page not shown", () -> shown(o).contains("First page") && o.isShowing());

			SwingUtilities.invokeAndWait(() -> o.htmlPane.fireHyperlinkUpdate(
					new HyperlinkEvent(o.htmlPane, HyperlinkEvent.EventType.ACTIVATED, secondUrl)));
			waitUntil("link not followed", () -> shown(o).contains("Second page") && o.backButton.isEnabled());
			assertEquals(secondUrl.toString(), o.getTitle());

			SwingUtilities.invokeAndWait(() -> o.backButton.doClick());
			waitUntil("back did not return", () -> shown(o).contains("First page") && o.forwardButton.isEnabled());
			SwingUtilities.invokeAndWait(() -> o.forwardButton.doClick());
			waitUntil("forward did not return", () -> shown(o).contains("Second page"));
			SwingUtilities.invokeAndWait(() -> o.backButton.doClick());
			waitUntil("back did not return", () -> shown(o).contains("First page") && !o.backButton.isEnabled());

			SwingUtilities.invokeAndWait(() -> o.saveButton.doClick());
			JFileChooser chooser = null;
			long end = System.currentTimeMillis() + 5000;
			while (chooser == null && System.currentTimeMillis() < end) {
				Thread.sleep(50);
				for (Window w : Window.getWindows())
					if (w.isShowing() && chooser == null) chooser = chooser(w);
			}
			assertNotNull("no save dialog", chooser);
			final JFileChooser c = chooser;
			final File saved = new File(tmp.getRoot(), "saved.htm");
			SwingUtilities.invokeAndWait(() -> {
				c.setSelectedFile(saved);
				c.approveSelection();
			});
			waitUntil("page not saved", () -> saved.isFile() && saved.length() == first.length());
			assertEquals(WorkFiles.read(first), WorkFiles.read(saved));
		} finally {
			SwingUtilities.invokeAndWait(o::dispose);
		}
	}

	@Test
	public void pageLoadsThroughTheStoredProxyWhichAloneGetsItsPassword() throws Exception {
		final String auth = "Basic " + Base64.getEncoder().encodeToString("proxyuser:proxypw".getBytes(StandardCharsets.UTF_8));
		HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		proxy.createContext("/", ex -> {
			boolean ok = auth.equals(ex.getRequestHeaders().getFirst("Proxy-Authorization"));
			byte[] body = (ok ? "<html><body>Proxied page</body></html>" : "denied").getBytes(StandardCharsets.UTF_8);
			if (!ok) ex.getResponseHeaders().set("Proxy-Authenticate", "Basic realm=\"proxy\"");
			ex.getResponseHeaders().set("Content-Type", "text/html");
			ex.sendResponseHeaders(ok ? 200 : 407, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
			ex.close();
		});
		proxy.start();
		File settings = new File(Paths.HTTP_PROXY_SETTINGS_FILEPATH);
		Properties p = new Properties();
		p.setProperty("WebTask.PROXY_ENABLED", "true");
		p.setProperty("WebTask.PROXY_HOST", "127.0.0.1");
		p.setProperty("WebTask.PROXY_PORT", Integer.toString(proxy.getAddress().getPort()));
		p.setProperty("WebTask.PROXY_USER", "proxyuser");
		p.setProperty("WebTask.PROXY_PASS", "proxypw");
		WorkFiles.writeProperties(settings, p);

		final Online[] online = new Online[1];
		SwingUtilities.invokeAndWait(() -> new Thread(online[0] = new Online("http://proxied.invalid/page.htm")).start());
		final Online o = online[0];
		try {
			waitUntil("page not shown through the proxy", () -> shown(o).contains("Proxied page"));
			PasswordAuthentication pa = Authenticator.requestPasswordAuthentication("127.0.0.1", null,
					proxy.getAddress().getPort(), "http", "proxy", "basic", null, Authenticator.RequestorType.PROXY);
			assertEquals("proxyuser", pa.getUserName());
			// another proxy of the process is not given the stored proxy's password
			assertNull(Authenticator.requestPasswordAuthentication("other-proxy.invalid", null, 3128, "http",
					"proxy", "basic", null, Authenticator.RequestorType.PROXY));
		} finally {
			SwingUtilities.invokeAndWait(o::dispose);
			proxy.stop(0);
			settings.delete();
			System.clearProperty("http.proxyHost");
			System.clearProperty("https.proxyHost");
		}
	}
}
