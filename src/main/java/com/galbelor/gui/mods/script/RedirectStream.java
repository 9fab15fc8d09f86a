/*
 * Appends each written byte, cast to a char, to the given JTextArea, so printed text appears
 * there.
 */
package com.galbelor.gui.mods.script;

import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JTextArea;

class RedirectStream extends OutputStream {

	private JTextArea ta;

	public RedirectStream(JTextArea output) {
		ta = output;
	}

	public void write(int x) throws IOException {
		ta.append(String.valueOf((char) x));
	}
}
