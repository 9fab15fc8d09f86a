package com.galbelor.testing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/** What a user sees of the program's windows: their components by type, buttons by text, windows newly shown, message boxes. */
public final class Windows {

	private Windows() {
	}

	private static void collect(Container parent, List<Component> out) {
		for (Component c : parent.getComponents()) {
			out.add(c);
			if (c instanceof Container) collect((Container) c, out);
		}
	}

	/** The components of that type inside w, in depth-first order. */
	@SuppressWarnings("unchecked")
	public static <T> List<T> all(Container w, Class<T> type) {
		List<Component> cs = new ArrayList<Component>();
		collect(w, cs);
		List<T> out = new ArrayList<T>();
		for (Component c : cs) if (type.isInstance(c)) out.add((T) c);
		return out;
	}

	/** The first button inside w showing that text. */
	public static AbstractButton button(Container w, String text) {
		for (AbstractButton b : all(w, AbstractButton.class)) if (text.equals(b.getText())) return b;
		throw new AssertionError("no button " + text + " in " + w);
	}

	/** The windows showing now. */
	public static Set<Window> showing() {
		Set<Window> s = new HashSet<Window>();
		for (Window w : Window.getWindows()) if (w.isShowing()) s.add(w);
		return s;
	}

	/** Waits (at most 5 s) for a showing window that was not in before and matches. */
	public static Window waitFor(Set<Window> before, Predicate<Window> match) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			for (Window w : showing()) if (!before.contains(w) && match.test(w)) return w;
			Thread.sleep(50);
		}
		throw new AssertionError("window did not open");
	}

	/** Closes the message boxes (option pane dialogs) showing now; call on the event thread. */
	public static void closeMessages() {
		for (Window w : Window.getWindows())
			if (w.isShowing() && w instanceof JDialog && !all(w, JOptionPane.class).isEmpty()) w.dispose();
	}
}
