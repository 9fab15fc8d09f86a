package com.galbelor.gui.utils;

import com.galbelor.engine.utils.Log;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;

/**
 * Shows a web address or a local file in the system's browser.
 */
public class OpenBrowser {

	public static void displayURL(String url) {
		try {
			URI uri;
			// Plain paths (the help files are handed over without "file:") open as files.
			if (url.indexOf("://") > -1 || url.startsWith("file:") || url.startsWith("mailto:"))
				uri = new URI(url);
			else
				uri = new File(url).toURI();
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(uri);
			} else {
				String os = System.getProperty("os.name").toLowerCase();
				String[] cmd;
				if (os.startsWith("windows"))
					cmd = new String[] { "rundll32", "url.dll,FileProtocolHandler", uri.toString() };
				else if (os.startsWith("mac"))
					cmd = new String[] { "open", uri.toString() };
				else
					cmd = new String[] { "xdg-open", uri.toString() };
				Runtime.getRuntime().exec(cmd);
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}
}
