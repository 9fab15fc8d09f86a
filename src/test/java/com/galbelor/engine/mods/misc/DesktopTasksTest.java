package com.galbelor.engine.mods.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;
import static com.galbelor.testing.StoredTasks.store;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.RunTask;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Robot;
import java.awt.TextArea;
import java.awt.event.WindowEvent;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

/**
 * Message, Key Strokes and Wake Up jobs: each stored task runs by title through RunTask. Their only
 * effect is on the screen (a message window, typed keys, a mouse click), so the tests need a
 * display (they are skipped when headless; under Linux run them with xvfb-run).
 */
public class DesktopTasksTest {

	@Before
	public void needsDisplay() {
		assumeFalse(GraphicsEnvironment.isHeadless());
	}

	@Test
	public void messageTaskShowsMessageUntilClosed() throws Exception {
		store("TaskTypes.MESSAGE", "backupNotice", "Backup finished*EOL*Check the log");
		final int[] exit = { -1 };
		Thread runner = new Thread() {
			public void run() {
				exit[0] = new RunTask().runTaskWait("backupNotice");
			}
		};
		runner.start();

		Frame box = null;
		for (int i = 0; i < 100 && box == null; i++) {
			for (Frame f : Frame.getFrames())
				if (f.isVisible() && Messages.getString("TaskTypes.MESSAGE").equals(f.getTitle()))
					box = f;
			Thread.sleep(100);
		}
		assertNotNull(box);
		assertEquals("Backup finished" + Paths.line + "Check the log", findTextArea(box).getText());
		assertTrue(runner.isAlive());

		box.dispatchEvent(new WindowEvent(box, WindowEvent.WINDOW_CLOSING));
		runner.join(10000);
		assertEquals(0, exit[0]);
	}

	@Test
	public void keyStrokeTaskTypesIntoFocusedWindow() throws Exception {
		final JTextArea area = new JTextArea(5, 20);
		final JFrame frame = new JFrame("target");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame.add(area);
				frame.pack();
				frame.setVisible(true);
				frame.toFront();
				area.requestFocus();
			}
		});
		try {
			for (int i = 0; i < 50 && !area.isFocusOwner(); i++)
				Thread.sleep(100);
			assertTrue(area.isFocusOwner());
			store("TaskTypes.KEY_STROKES", "typeGreeting", "Hello World!*EOL*ok");
			assertEquals(0, new RunTask().runTaskWait("typeGreeting"));
			new Robot().waitForIdle();
			assertEquals("Hello World!\nok", area.getText());
		} finally {
			frame.dispose();
		}
	}

	@Test
	public void wakeupTaskClicksWherePointerIs() throws Exception {
		final AtomicInteger clicks = new AtomicInteger();
		final JButton button = new JButton("press");
		final JFrame frame = new JFrame("wake");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				button.addActionListener(e -> clicks.incrementAndGet());
				frame.add(button);
				frame.setSize(200, 120);
				frame.setVisible(true);
			}
		});
		try {
			Robot robot = new Robot();
			robot.waitForIdle();
			Thread.sleep(300);
			Point p = button.getLocationOnScreen();
			robot.mouseMove(p.x + button.getWidth() / 2, p.y + button.getHeight() / 2);
			robot.waitForIdle();
			store("TaskTypes.WAKE_UP", "keepAwake", "WakeupTask.MOUSE_CLICK");
			assertEquals(0, new RunTask().runTaskWait("keepAwake"));
			robot.waitForIdle();
			Thread.sleep(300);
			assertEquals(1, clicks.get());
		} finally {
			frame.dispose();
		}
	}

	private static TextArea findTextArea(java.awt.Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof TextArea)
				return (TextArea) child;
			if (child instanceof java.awt.Container) {
				TextArea t = findTextArea((java.awt.Container) child);
				if (t != null)
					return t;
			}
		}
		return null;
	}

}
