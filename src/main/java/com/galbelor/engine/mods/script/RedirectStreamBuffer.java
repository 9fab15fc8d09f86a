package com.galbelor.engine.mods.script;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A stream buffer for script tasks. This allows the capture of the standard
 * output stream during task execution, writing it line by line to the task log.
 *
 */
class RedirectStreamBuffer extends OutputStream {
	private StringBuffer sb;

	public RedirectStreamBuffer(StringBuffer output) {
		sb = output;
	}

	/**
	 * Collects characters until a line break, then logs the collected line.
	 */
	public void write(int x) throws IOException {
		try {
			/**
			 * Check for special character and if not found concatenate with
			 * output
			 */
			String ch = String.valueOf((char) x);
			// Only single characters can match; a two-character separator such as "\r\n" is caught
			// through its "\r" and "\n" parts.
			if (!(ch.equals(Paths.line) || ch.equals("\n") || ch.equals("\r") || ch
					.equals("\r\n"))) {
				// not found, add
				sb.append(ch);
			} else {
				// Special char found. Add phrase to task log if it is
				// longer than one character
				if (sb.length() > 1)
					ScriptTask.logResponseData("Standard out/err: "+sb.toString());
				sb.delete(0, sb.length());
			}
		} catch (RuntimeException e) {
			Log.debug(e);
		}

	}

}
