/*
 * Evaluates a script engine over a reader on a SwingWorker background thread once execute is
 * called; done does nothing.
 */
package com.galbelor.gui.mods.script;

import java.io.Reader;
import java.util.Vector;

import javax.script.ScriptEngine;
import javax.swing.SwingWorker;

class ScriptRunner extends SwingWorker<Void, Vector> {

	ScriptEngine engine;

	Reader reader;

	public ScriptRunner(ScriptEngine scriptEngine, Reader scriptReader) {

		engine = scriptEngine;
		reader = scriptReader;

	}

	@Override
	protected Void doInBackground() throws Exception {

		engine.eval(reader);
		return null;
	}

	@Override
	protected void done() {

	}

}
