package com.galbelor.gui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galbelor.engine.core.Paths;
import com.galbelor.gui.MessagesGui;
import com.galbelor.testing.WorkFiles;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The language pack installer (SetLanguage's "language pack" button starts its main) downloads
 * the help pack zip and unpacks it into the help folder. Its download address is fixed in the
 * code with no setting, so the test keeps it on this machine through the JVM's standard HTTP
 * proxy properties: a local server on 127.0.0.1 answers as the proxy with a zip made here.
 * Needs a display (xvfb-run).
 */
public class InstallLangPackTest {

	private HttpServer server;
	private InstallLangPack window;

	@After
	public void stop() throws Exception {
		if (window != null) SwingUtilities.invokeAndWait(() -> window.dispose());
		if (server != null) server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void languagePackIsDownloadedAndUnpackedIntoTheHelpFolder() throws Exception {
		String lang = "junitLangPack" + System.nanoTime();
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry(lang + "/index.htm"));
			out.write("<html>pack page</html>".getBytes(StandardCharsets.UTF_8));
			out.closeEntry();
		}
		final byte[] body = zip.toByteArray();
		final List<String> asked = new ArrayList<String>();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			synchronized (asked) {
				asked.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			}
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(body);
			}
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));

		File installed = new File(Paths.HELP_FOLDER, lang + File.separator + "index.htm");
		boolean helpFolderThere = new File(Paths.HELP_FOLDER).exists();
		try {
			SwingUtilities.invokeAndWait(() -> window = new InstallLangPack());
			final JLabel status = (JLabel) field(window, "statusLabel");
			final AbstractButton install = (AbstractButton) field(window, "installButton");
			final List<String> labels = new ArrayList<String>();
			SwingUtilities.invokeAndWait(() -> {
				assertTrue(window.isShowing());
				for (java.awt.Component c : ((java.awt.Container) window.getContentPane().getComponent(2)).getComponents())
					labels.add(((JLabel) c).getText());
				install.doClick();
			});
			assertEquals("Size = " + body.length, labels.get(0));

			String done = MessagesGui.getString("SetLanguage.instSuccMsg");
			long end = System.currentTimeMillis() + 5000;
			final String[] text = { "" };
			while (System.currentTimeMillis() < end && !text[0].equals(done)) {
				Thread.sleep(50);
				SwingUtilities.invokeAndWait(() -> text[0] = status.getText());
			}
			assertEquals(done, text[0]);
			assertEquals("<html>pack page</html>", WorkFiles.read(installed));
			synchronized (asked) {
				assertTrue(asked.toString(), asked.contains("GET http://www.downloads.example/installs/language/help7.zip"));
			}
		} finally {
			installed.delete();
			installed.getParentFile().delete();
			if (!helpFolderThere) new File(Paths.HELP_FOLDER).delete();
		}
	}
}
