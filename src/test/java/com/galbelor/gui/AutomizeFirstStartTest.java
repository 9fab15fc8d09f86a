package com.galbelor.gui;

import static com.galbelor.testing.Windows.all;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galbelor.engine.Engine;
import com.galbelor.engine.core.Programs;
import com.galbelor.engine.utils.Registration;
import com.galbelor.gui.core.EngineSettings;

import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;

import org.junit.Test;

/**
 * The first start of Automize as a new user has it: the licence agreement is accepted, the
 * Professional edition is chosen, the main window opens with its task and schedule tabs while the
 * licence window shows the running trial, and "New task" offers the task types of that edition
 * (scripting, but not the Enterprise XML and JSON tasks). The engine start at GUI start is turned
 * off (Engine settings), since starting the engine is not this test's job. Needs a display.
 */
public class AutomizeFirstStartTest {

	private static AbstractButton button(Container w, String text) {
		for (AbstractButton b : all(w, AbstractButton.class)) if (text.equals(b.getText())) return b;
		return null;
	}

	@Test
	public void firstStartPassesLicenceAndEditionAndOffersTheEditionsTaskTypes() throws Exception {
		// The start reports the install and the accepted agreement to the maker's site: here that
		// request goes to a closed local port, so nothing leaves this machine.
		try (java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			System.setProperty("http.proxyPort", Integer.toString(closed.getLocalPort()));
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		EngineSettings.setStartEngine(false);
		new Registration().setEULA_ACCEPTED_ON_FIRST_USE("");
		Programs.setEdition("");
		Thread main = new Thread(() -> Automize.main(new String[0]));
		main.start();
		final List<String> seen = new ArrayList<String>();
		final List<String> trial = new ArrayList<String>();
		long end = System.currentTimeMillis() + 20000;
		while ((main.isAlive() || Automize.mainframe == null) && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					if (!w.isShowing() || seen.contains(w.getClass().getSimpleName() + w.hashCode())) continue;
					String name = w.getClass().getSimpleName();
					if (name.equals("AcceptEULA")) {
						seen.add(name + w.hashCode());
						SwingUtilities.invokeLater(() -> {
							button(w, "I accept the terms of the License Agreement").doClick();
							button(w, "Agree").doClick();
						});
					} else if (name.equals("SetEdition")) {
						seen.add(name + w.hashCode());
						SwingUtilities.invokeLater(() -> {
							button(w, "Professional").doClick();
							button(w, MessagesGui.getString("All.save")).doClick();
						});
					} else if (name.equals("RegistrationWindow")) {
						seen.add(name + w.hashCode());
						for (JLabel l : all(w, JLabel.class)) if (l.getText() != null && l.getText().contains("Trial")) trial.add(l.getText());
						SwingUtilities.invokeLater(() -> button(w, MessagesGui.getString("All.close")).doClick());
					} else if (w instanceof JDialog && !all(w, JOptionPane.class).isEmpty()) {
						seen.add("message: " + all(w, JOptionPane.class).get(0).getMessage());
						w.dispose();
					}
				}
			});
		}
		assertFalse("start finished " + seen, main.isAlive());
		assertTrue(seen.toString(), seen.stream().anyMatch(s -> s.startsWith("AcceptEULA")) && seen.stream().anyMatch(s -> s.startsWith("SetEdition")));
		assertFalse(seen.toString(), seen.stream().anyMatch(s -> s.startsWith("message")));
		assertEquals(Engine.getVersion(), new Registration().getEULA_ACCEPTED_ON_FIRST_USE());
		assertEquals("Professional", Programs.getStoredEdition());
		assertTrue(new Registration().runPermit());
		assertEquals("", new Registration().getStoredRegistrationKey());
		assertEquals(1, trial.size());

		final List<String> tabs = new ArrayList<String>();
		final List<String> status = new ArrayList<String>();
		SwingUtilities.invokeAndWait(() -> {
			assertTrue(Automize.mainframe.isShowing());
			assertTrue(Automize.mainframe.getTitle(), Automize.mainframe.getTitle().startsWith("Automize "));
			for (JTabbedPane t : all(Automize.mainframe.getContentPane(), JTabbedPane.class))
				for (int i = 0; i < t.getTabCount(); i++) tabs.add(t.getTitleAt(i));
			for (JLabel l : all(Automize.mainframe.getContentPane(), JLabel.class)) status.add(String.valueOf(l.getText()));
			SwingUtilities.invokeLater(() -> button(Automize.mainframe.getContentPane(), "New task").doClick());
		});
		assertTrue(tabs.toString(), tabs.contains(MessagesGui.getString("Automize.allTasksTabTitle")) && tabs.contains(MessagesGui.getString("Automize.scheduleTasksTabTitle")));
		assertTrue(status.toString(), status.stream().anyMatch(s -> s.startsWith("Trial version expires on")));

		// New task shows the task types of the edition
		Window types = waitForClass("NewSimpleTaskWindow");
		final List<String> categories = new ArrayList<String>();
		SwingUtilities.invokeAndWait(() -> {
			TreeModel m = all(types, JTree.class).get(0).getModel();
			for (int i = 0; i < m.getChildCount(m.getRoot()); i++) categories.add(m.getChild(m.getRoot(), i).toString());
			types.dispose();
			Automize.mainframe.dispose();
		});
		assertTrue(categories.toString(), categories.contains("Scripting") && categories.contains("Email") && categories.contains("Database"));
		assertFalse(categories.toString(), categories.contains("XML") || categories.contains("JSON") || categories.contains("SSH2/SFTP"));
	}

	private static Window waitForClass(String simpleName) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows()) if (w.isShowing() && w.getClass().getSimpleName().equals(simpleName)) return w;
			Thread.sleep(50);
		}
		throw new AssertionError(simpleName + " did not open");
	}
}
