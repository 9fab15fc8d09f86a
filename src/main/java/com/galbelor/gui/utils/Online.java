/*
 * Shows HTML pages, by default the local help index for the current language, in a frame with
 * Back, Forward, Home, Print and Save buttons. Pages load through showPage, and link clicks and
 * Home go through showPageAdd, which first pushes the current URL onto the MyCompoundEditor
 * history. Back and Forward swap the current URL with a history entry and move its cursor, then
 * updateButtons syncs the buttons. Toolbar actions and link clicks run on new threads. The
 * constructor also sets JVM-wide proxy properties and the default Authenticator from WebTask
 * settings.
 */
package com.galbelor.gui.utils;

import com.galbelor.engine.Engine;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.Programs;
import com.galbelor.engine.mods.archive.CopyFile;
import com.galbelor.engine.mods.http.WebTask;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.MainToolbar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.CompoundEdit;

public class Online extends JFrame implements HyperlinkListener, Runnable {
	private static final long serialVersionUID = 1L;
	/**
	 * Rebuilt by every constructor as a file: URL to index.htm in the help folder under the
	 * current language; being static, it is shared by all instances.
	 */
	public static String homePage;
	protected String currentUrl;
	protected JTextPane htmlPane;
	protected JToolBar toolBar;
	protected JButton homeButton;
	protected JButton backButton;
	protected JButton forwardButton;
	protected JButton reloadButton;
	protected JButton printButton;
	protected JButton saveButton;
	/**
	 * Back/forward history; MyCompoundEditor's cursor splits it into past and forward entries.
	 */
	protected MyCompoundEditor undoEditor = new MyCompoundEditor();
	/**
	 * internal when opened from the GUI; main sets external so that closing the window ends the
	 * process.
	 */
	public static String startupMode = "internal";

	/**
	 * Expects the start URL as args[0]; with no argument the index error is caught and only
	 * logged.
	 */
	public static void main(String[] args) {
		try {
			Programs.setProgram("Automize");
			startupMode = "external";
			// The constructor already shows the frame with a wait message; this thread then loads
			// the page.
			Thread t1 = new Thread( new Online( args[0] ) );
			t1.start();
		} catch (Exception e) {
			Log.debug(e);
		}
	}
	
	/**
	 * Loads currentUrl directly without pushing history, so the first page has no Back entry.
	 */
	@Override	
	public void run() {
		try {
			showPage(currentUrl);
			setVisible(true);
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	public Online(String url) {
		super(url);
		homePage = new StringBuilder()
			.append("file:")
			.append(Paths.HELP_FOLDER)
			.append(File.separator)
			.append(Engine.getLanguage())
			.append(File.separator)
			.append("index.htm")
			.toString();
		
		currentUrl = url;
		
		// A screen up to 640 wide is filled; larger ones get a centred window at 90% size, e.g.
		// 1920x1080 gives 1728x972 at (96,54).
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		
		if (dim.width <= 640) {
			setSize(dim.width, dim.height);
		} else {
			int initWidth = dim.width - (dim.width / 10);
			int initHeight = dim.height - (dim.height / 10);
			setSize(initWidth, initHeight);
			setLocation((dim.width / 2) - (initWidth / 2), (dim.height / 2) - (initHeight / 2));
		}

		createToolBar();
		getContentPane().add(toolBar, BorderLayout.NORTH);

		htmlPane = new JTextPane();
		htmlPane.addMouseListener(new CopyPasteClipboard(htmlPane));
		htmlPane.setEditorKit(new HTMLEditorKit());
		htmlPane.setEditable(false);
		htmlPane.addHyperlinkListener(this);

		JScrollPane mScroller = new JScrollPane();
		mScroller.getViewport().add(htmlPane);
		getContentPane().add(mScroller, BorderLayout.CENTER);

		// This sets the JVM-wide default authenticator, so any password request of the
		// configured proxy in the process gets the proxy user name and password.
		Authenticator.setDefault(new onlineAuth());
		// These properties apply to every connection in the JVM, not just this frame; when the
		// proxy is disabled only the host properties are removed, and port properties set earlier
		// stay.
		if (WebTask.isHttpProxyEnabled()) {
			System.getProperties().put("proxySet", "true");
			System.getProperties().put("http.proxyHost", WebTask.getHttpProxyHost());
			System.getProperties().put("http.proxyPort", Integer.toString(WebTask.getHttpProxyPort()));
			System.getProperties().put("https.proxyHost", WebTask.getHttpProxyHost());
			System.getProperties().put("https.proxyPort", Integer.toString(WebTask.getHttpProxyPort()));
		} else {
			System.getProperties().remove("http.proxyHost");
			System.getProperties().remove("https.proxyHost");
		}

		// Placeholder text stays until run() or another showPage call replaces it.
		htmlPane.setText(MessagesGui.getString("Online.plsWaitMsg"));
		setIconImage(MainToolbar.getApplicationImage());
		
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Only a standalone frame ends the JVM; inside the GUI, closing just hides the
				// frame, the JFrame default.
				if (startupMode.equals("external")) {
					System.exit(0);
				}
			}
		});
		setVisible(true);
	}

	protected void createToolBar() {

		// Back: swapURL stores the current URL where the previous one was and returns the previous
		// one; undo then moves the cursor back, so that slot becomes the first forward entry. E.g.
		// history [A,B] with C shown becomes [A,C], cursor 1, with B shown.
		Action actionBack = new AbstractAction(MessagesGui.getString("Online.backBut")) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				Thread runner1 = new Thread() {
					public void run() {
						try {
							// swapURL must run before undo, since it reads the slot just before
							// the cursor.
							String gotoURL = undoEditor.swapURL(currentUrl);
							undoEditor.undo();
							showPage(gotoURL);
						} catch (CannotUndoException ex) {
							return;
						} finally {
							updateButtons();
						}
					}
				};
				runner1.start();
			}
		};

		// Forward mirrors Back: redo moves the cursor past the next entry, then swapURL stores the
		// current URL there and returns the page to show. From [A,C], cursor 1, with B shown, it
		// gives [A,B], cursor 2, and shows C.
		Action actionForward = new AbstractAction(MessagesGui.getString("Online.forwardBut")) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				Thread runner1 = new Thread() {
					public void run() {
						try {
							// redo must come first so that swapURL reads the entry just passed.
							undoEditor.redo();
							showPage( undoEditor.swapURL(currentUrl) );
						} catch (CannotRedoException ex) {
							return;
						} finally {
							updateButtons();
						}
					}
				};
				runner1.start();
			}
		};

		Action actionHome = new AbstractAction(MessagesGui.getString("Online.homeBut")) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				// Runs off the event dispatch thread so that a slow page load does not block the
				// window.
				Thread runner = new Thread() {
					public void run() {
						// Goes through showPageAdd, so the page left behind becomes a Back entry.
						showPageAdd(homePage);
					}
				};
				runner.start();
			}
		};

		Action actionPrint = new AbstractAction(MessagesGui.getString("Online.printBut")) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				Thread runner = new Thread() {
					public void run() {
						Online.printPage(htmlPane, true);
					}
				};
				runner.start();
			}
		};

		Action actionSave = new AbstractAction(MessagesGui.getString("Online.saveBut")) {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				Thread runner = new Thread() {
					public void run() {
						savePage();
					}
				};
				runner.start();
			}
		};

		toolBar = new JToolBar();

		// Back and Forward start disabled; only updateButtons enables them from the history.
		backButton = toolBar.add(actionBack);
		backButton.setEnabled(false);
		backButton.setBorderPainted(false);
		backButton.setRequestFocusEnabled(false);
		backButton.addMouseListener(new HoverButtonListener());

		toolBar.addSeparator();

		forwardButton = toolBar.add(actionForward);
		forwardButton.setEnabled(false);
		forwardButton.setBorderPainted(false);
		forwardButton.setRequestFocusEnabled(false);
		forwardButton.addMouseListener(new HoverButtonListener());

		toolBar.addSeparator();

		homeButton = toolBar.add(actionHome);
		homeButton.setToolTipText(homePage);
		homeButton.setBorderPainted(false);
		homeButton.setRequestFocusEnabled(false);
		homeButton.addMouseListener(new HoverButtonListener());

		toolBar.addSeparator();
		
		printButton = toolBar.add(actionPrint);
		printButton.setBorderPainted(false);
		printButton.setRequestFocusEnabled(false);
		printButton.addMouseListener(new HoverButtonListener());

		toolBar.addSeparator();

		saveButton = toolBar.add(actionSave);
		saveButton.setBorderPainted(false);
		saveButton.setRequestFocusEnabled(false);
		saveButton.addMouseListener(new HoverButtonListener());

		toolBar.addSeparator();
		
		toolBar.setFloatable(false);
	}

	/**
	 * Only a click (ACTIVATED) navigates, and hover events are ignored; the URL is read here on
	 * the event thread and loaded on a new one.
	 */
	public void hyperlinkUpdate(HyperlinkEvent e) {
		if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			final String dest = e.getURL().toString();
			Thread runner = new Thread() {
				public void run() {
					showPageAdd(dest);
				}
			};
			runner.start();
		}
	}

	/**
	 * Copies the file behind the current page to a chosen target, taking the URL's path part as
	 * the source, so a file: URL names a local file. Without a current URL the home page is used.
	 * Cancelling the chooser does nothing, and errors are only logged.
	 */
	public void savePage() {
		JFileChooser chooser = new JFileChooser();
		int returnVal = chooser.showDialog(this, MessagesGui.getString("Online.saveBut"));
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			try {
				String targetFile = chooser.getSelectedFile().getPath();
				
				URL url = null;
				if (currentUrl == null) {
					url = new URL(homePage);
				} else {
					url = new URL(currentUrl);	// File or URL
				}
				String sourceFile = url.getPath();
				
				CopyFile mFile = new CopyFile();
				mFile.copyFile(sourceFile, targetFile, null);
			} catch (MalformedURLException e) {
				Log.debug(e);
			} catch (Exception e) {
				Log.debug(e);
			}
		}
	}

	/**
	 * Prints the pane scaled to the page width and splits its height across pages. E.g. a 600x2000
	 * pane on a 450x700 imageable area gives scale 0.75, a scaled height of 1500 and
	 * ceil(1500/700)=3 pages.
	 */
	public static boolean printPage(final JTextPane pane, boolean interactive) {
		try {
			pane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			PrinterJob job = PrinterJob.getPrinterJob();
			job.setPrintable(new Printable() {
				public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
					Graphics2D g2 = (Graphics2D) g;
					g2.setColor(Color.black);
					Dimension d = pane.getSize();
					double panelWidth = d.width;
					double panelHeight = d.height;
					double pageHeight = pf.getImageableHeight();
					double pageWidth = pf.getImageableWidth();
					double scale = pageWidth / panelWidth;
					int totalNumPages = (int) Math.ceil(scale * panelHeight / pageHeight);
					if (pageIndex >= totalNumPages) {
						return (Printable.NO_SUCH_PAGE);
					} else {
						// The shift by pageIndex*pageHeight comes before scale, so it is in page
						// units; page 1 shows rows 700 to 1400 of the scaled image.
						g2.translate(pf.getImageableX(), pf.getImageableY());
						g2.translate(0f, -pageIndex * pageHeight);
						g2.scale(scale, scale);
						pane.paint(g2);
						return (Printable.PAGE_EXISTS);
					}
				}
			});
			// Interactive mode prints only if the user confirms the dialog, and a cancel or a
			// print error there still returns true; non-interactive printing returns false on
			// error.
			if (interactive) {
				if (job.printDialog()) {
					try {
						job.print();
					} catch (Exception exx) {
						Log.debug(exx);
					}
				}
			} else {
				try {
					job.print();
				} catch (Exception ex) {
					Log.debug(ex);
					return false;
				}
			}
			pane.setCursor(Cursor.getDefaultCursor());
		} catch (Exception ex) {
			Log.debug(ex);
			return false;
		}
		return true;
	}

	/**
	 * Enables Back and Forward from the history; each tooltip shows the URL that button would
	 * open.
	 */
	public void updateButtons() {
		boolean state = undoEditor.canUndo();
		backButton.setEnabled(state);
		if (state) {
			backButton.setToolTipText(undoEditor.getUndoPresentationName());
		} else {
			backButton.setToolTipText(null);
		}
		state = undoEditor.canRedo();
		forwardButton.setEnabled(state);
		if (state) {
			forwardButton.setToolTipText(undoEditor.getRedoPresentationName());
		} else {
			forwardButton.setToolTipText(null);
		}
	}

	/**
	 * Loads a page as a new navigation: the current URL is pushed, which drops any forward
	 * history, then the page loads. Interning lets the identity test skip a repeat of a page that
	 * was shown through this method.
	 */
	public void showPageAdd(String strURL) {
		String mCompareURL = strURL.intern();
		if (currentUrl != mCompareURL) {
			undoEditor.addURL(currentUrl);
			updateButtons();
			showPage(mCompareURL);
		}
	}

	/**
	 * Sets currentUrl before loading, so even a failed page counts as current; on failure the pane
	 * shows the exception text and the title is left unchanged. Does not touch the history.
	 */
	public void showPage(String strURL) {
		currentUrl = strURL;
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			htmlPane.setPage(strURL);
			setTitle(strURL);
		} catch (Exception e) {
			Log.debug(e);
			htmlPane.setText(e.toString());
			return;
		} finally {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}
	
	/**
	 * Answers only proxy password requests for the configured proxy host, compared ignoring case;
	 * any other request gets null, so the credentials go nowhere else.
	 */
	class onlineAuth extends Authenticator {
		protected PasswordAuthentication getPasswordAuthentication() {
			if (getRequestorType() != RequestorType.PROXY || !WebTask.getHttpProxyHost().equalsIgnoreCase(getRequestingHost())) return null;
			return new PasswordAuthentication(WebTask.getHttpProxyUsername(), WebTask.getHttpProxyPassword().toCharArray());
		}
	}

	/**
	 * One history entry whose presentation name is its URL, read by the tooltips and swapURL; its
	 * done/undone state, kept by AbstractUndoableEdit, decides canUndo and canRedo.
	 */
	class MyUndoableEditor extends AbstractUndoableEdit {
		private static final long serialVersionUID = 1L;
		private String url;

		public MyUndoableEditor(String url) {
			this.url = url;
		}

		public String getPresentationName() {
			return url;
		}
	}

	/**
	 * Keeps the history in the inherited edits vector with numUrlsInMemory as a cursor: entries
	 * before it are Back pages, newest last, and entries from it onward are Forward pages. Every
	 * cursor move assumes the caller checked canUndo or canRedo first.
	 */
	class MyCompoundEditor extends CompoundEdit {
		private static final long serialVersionUID = 1L;
		int numUrlsInMemory = 0;

		public String getUndoPresentationName() {
			return ((MyUndoableEditor) (edits.elementAt(numUrlsInMemory - 1))).getPresentationName();
		}

		public String getRedoPresentationName() {
			return ((MyUndoableEditor) (edits.elementAt(numUrlsInMemory))).getPresentationName();
		}

		/**
		 * With forward entries present, the new URL overwrites the first of them and the rest are
		 * removed; otherwise it is appended. E.g. [A,B,C] at cursor 1, adding D, gives [A,D] at
		 * cursor 2.
		 */
		public void addURL(String newURL) {
			if (edits.size() > numUrlsInMemory) {
				edits.setElementAt(new MyUndoableEditor(newURL), numUrlsInMemory++);
				// Drop the whole forward history, from the end so indices stay valid
				for (int i = edits.size() - 1; i >= numUrlsInMemory; --i) {
					edits.removeElementAt(i);
				}
			} else {
				edits.addElement(new MyUndoableEditor(newURL));
				numUrlsInMemory++;
			}
		}

		/**
		 * Replaces the entry just before the cursor with newURL and returns the URL it held; this
		 * needs a cursor above 0.
		 */
		public String swapURL(String newURL) {
			String previousUrl = getUndoPresentationName();
			edits.setElementAt(new MyUndoableEditor(newURL), numUrlsInMemory - 1);
			return previousUrl;
		}

		/**
		 * Requires the last Back entry to be in its done state, which fresh entries are and undo
		 * clears.
		 */
		public synchronized boolean canUndo() {
			if (numUrlsInMemory > 0) {
				MyUndoableEditor edit = (MyUndoableEditor) (edits.elementAt(numUrlsInMemory - 1));
				if (edit != null && edit.canUndo()) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}

		/**
		 * True only when an entry sits at the cursor and was undone, which holds for entries moved
		 * there by Back.
		 */
		public synchronized boolean canRedo() {
			if (edits.size() > numUrlsInMemory) {
				MyUndoableEditor edit = (MyUndoableEditor) (edits.elementAt(numUrlsInMemory));
				if (edit != null && edit.canRedo()) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}

		/**
		 * Moves the cursor back first, then marks that entry undone; AbstractUndoableEdit throws
		 * CannotUndoException if it was already undone.
		 */
		public synchronized void undo() throws CannotUndoException {
			((MyUndoableEditor) (edits.elementAt(--numUrlsInMemory))).undo();
		}

		/**
		 * Marks the entry at the cursor redone, then moves the cursor past it.
		 */
		public synchronized void redo() throws CannotRedoException {
			((MyUndoableEditor) (edits.elementAt(numUrlsInMemory++))).redo();
		}
	}
}
