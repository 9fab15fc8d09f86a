/*
 * Appends each byte written to it to the given JTextArea as one char, so printed text shows there.
 */
package com.galbelor.gui.mods.script;

import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JTextArea;

class RedirectDebugStream extends OutputStream {

	private JTextArea ta;

	public RedirectDebugStream(JTextArea output) {
		ta = output;
	}

	public void write(int x) throws IOException {
		ta.append(String.valueOf((char) x));
	}
}
