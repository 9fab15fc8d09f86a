/*
 * Shows HTML pages in a read-only JTextPane inside a frame with back, forward, home, print and
 * save buttons, and keeps a browsing history for back and forward. Link clicks and toolbar buttons
 * each start a new thread that calls showPageAdd, showPage, printPage or savePage. showPageAdd
 * records the page being left in the MyCompoundEditor history before loading. Back and forward
 * move that history's cursor and swap the current URL into it. currentUrl is the state all these
 * paths share, and updateButtons re-derives the back and forward button states from the history
 * after each move; the constructor also sets JVM-wide proxy properties and the default
 * authenticator.
 */
package com.galbelor.gui.utils;

import com.galbelor.engine.Engine;
import com.galbelor.engine.core.Programs;
import com.galbelor.engine.mods.archive.CopyFile;
import com.galbelor.engine.mods.http.WebTask;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.GlobalsGui;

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

import javax.swing.Action;
import javax.swing.AbstractAction;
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
     * Static, so it is shared by all viewers and rebuilt by every constructor call; the home
     * action and savePage read it.
     */
    public static String homePage;
    /**
     * URL being shown; showPage sets it before loading, so it changes even when loading fails, and
     * history entries are built from it.
     */
    protected String currentUrl;
    protected JTextPane htmlPane;
    protected JToolBar toolBar;
    protected JButton homeButton, backButton, forwardButton, reloadButton, printButton, saveButton;
    /**
     * Back and forward history; its cursor splits the pages behind the current one from the pages
     * ahead of it.
     */
    protected MyCompoundEditor undoEditor = new MyCompoundEditor(this);
    /**
     * "external" makes closing the window end the JVM; main switches to it and other callers keep
     * "internal". Being static, it applies to every open viewer.
     */
    public static String startupMode = "internal";

    public static void main(String args[]) {
        try {
            Programs.setProgram("Automize");
            startupMode = "external";
            // The argument is used both as window title and as first URL, because run() loads
            // currentUrl, which the constructor takes from the title. A missing args[0] throws and
            // is only logged.
            Thread t1 = new Thread(new Online(args[0]));
            t1.start();
        } catch (Exception e) {
            Log.debug(e);
        }
    }

    @Override
    public void run() {
        try {
            // Loads the URL given to the constructor; until then the pane holds the wait message.
            showPage(currentUrl);
            this.setVisible(true);
        } catch (Exception e) {
            Log.debug(e);
        }
    }

    public Online(String title) {
        super(title);

        // With "/" as separator and a language code lang this yields "file:help/lang/index.htm", a
        // URL relative to the working directory.
        homePage = new StringBuffer("file:help").append(File.separator).append(Engine.getLanguage())
                .append(File.separator).append("index.htm").toString();

        currentUrl = title;

        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        // Screens up to 640 wide get a full-screen window; otherwise 90% of each side, centred,
        // e.g. 1920x1080 gives 1728x972 at (96, 54).
        if (dim.width <= 640) {
            this.setSize(dim.width, dim.height);
        } else {
            final int initWidth = dim.width - (dim.width / 10);
            final int initHeight = dim.height - (dim.height / 10);
            this.setSize(initWidth, initHeight);
            setLocation((dim.width / 2 - initWidth / 2), ((dim.height / 2) - initHeight / 2));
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

        // Replaces the JVM-wide default authenticator, so every password prompt of the configured
        // proxy in the process gets the HTTP proxy credentials, not only those for this viewer.
        Authenticator.setDefault(new onlineAuth(this));
        // These are JVM-wide system properties, so every HTTP and HTTPS connection in the process
        // goes through the configured proxy, not just this viewer's.
        if (WebTask.isHttpProxyEnabled()) {
            System.getProperties().put("proxySet", "true");
            System.getProperties().put("http.proxyHost", WebTask.getHttpProxyHost());
            System.getProperties().put("http.proxyPort", Integer.toString(WebTask.getHttpProxyPort()));
            System.getProperties().put("https.proxyHost", WebTask.getHttpProxyHost());
            System.getProperties().put("https.proxyPort", Integer.toString(WebTask.getHttpProxyPort()));
        } else {
            // Only the host keys are removed; the port keys keep any value set earlier, which has
            // no effect without a host.
            System.getProperties().remove("http.proxyHost");
            System.getProperties().remove("https.proxyHost");
        }

        // Placeholder until run() or a button loads a real page.
        htmlPane.setText(MessagesGui.getString("Online.plsWaitMsg")); //$NON-NLS-1$

        setIconImage(GlobalsGui.getApplicationImage());

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // For an internal viewer closing only hides the frame (the JFrame default),
                // leaving the host application running.
                if (startupMode.equals("external")) {
                    System.exit(0);
                }
            }
        });
        this.setVisible(true);
    }

    /**
     * Create a Jtoolbar with a bunch of buttons.
     */
    protected void createToolBar() {
        Action actionBack = new AbstractAction(MessagesGui.getString("Online.backBut")) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                // The work runs on a new thread so the click handler returns at once instead of
                // waiting for the page to load.
                Thread runner = new Thread() {
                    @Override
                    public void run() {
                        try {
                            // Trace: history [A], cursor 1, showing B; swapURL stores B at index 0
                            // and returns A, undo moves the cursor to 0, and A is shown, leaving B
                            // as the forward entry.
                            String gotoURL = undoEditor.swapURL(currentUrl);
                            undoEditor.undo();
                            showPage(gotoURL);
                        } catch (CannotUndoException cue) {
                        } finally {
                            // Runs whether or not the undo succeeded, so the button states always
                            // match the cursor.
                            updateButtons();
                        }
                    }
                };
                runner.start();
            }
        };

        Action actionForward = new AbstractAction(MessagesGui.getString("Online.forwardBut")) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                Thread runner = new Thread() {
                    @Override
                    public void run() {
                        try {
                            // Reverse of back: redo moves the cursor past the entry (B), then
                            // swapURL puts the current page A in its place and returns B to show.
                            undoEditor.redo();
                            showPage(undoEditor.swapURL(currentUrl));
                        } catch (CannotRedoException cre) {
                        } finally {
                            updateButtons();
                        }
                    }
                };
                runner.start();
            }
        };

        Action actionHome = new AbstractAction(MessagesGui.getString("Online.homeBut")) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                Thread runner = new Thread() {
                    @Override
                    public void run() {
                        // Goes through showPageAdd so the page being left enters the history.
                        showPageAdd(homePage);
                    }
                };
                runner.start();
            }
        };

        Action actionPrint = new AbstractAction(MessagesGui.getString("Online.printBut")) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                Thread runner = new Thread() {
                    @Override
                    public void run() {
                        // Interactive, so the print dialog is shown and a cancel prints nothing.
                        printPage(htmlPane, true);
                    }
                };
                runner.start();
            }
        };

        Action actionSave = new AbstractAction(MessagesGui.getString("Online.saveBut")) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                Thread runner = new Thread() {
                    @Override
                    public void run() {
                        savePage();
                    }
                };
                runner.start();
            }
        };

        toolBar = new JToolBar();
        backButton = toolBar.add(actionBack);
        // Back and forward start disabled because the history is empty; updateButtons enables them
        // later.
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
     * Opens an activated link on a separate thread.
     */
    @Override
    public void hyperlinkUpdate(HyperlinkEvent e) {
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            // Only activation (a click) navigates; entered and exited events are ignored.
            final String dest = e.getURL().toString();
            Thread runner = new Thread() {
                @Override
                public void run() {
                    showPageAdd(dest);
                }
            };
            runner.start();
        }
    }

    public void savePage() {
        final JFileChooser chooser = new JFileChooser();
        final int returnVal = chooser.showDialog(this, MessagesGui.getString("Online.saveBut")); //$NON-NLS-1$

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            try {
                // Nothing is copied unless the user approves a target in the chooser.
                String targetFile = chooser.getSelectedFile().getPath();
                URL url = new URL(currentUrl);
                if (url == null) {
                    url = new URL(homePage);
                }
                // The URL's path part is used as a local file path, e.g. "file:/docs/a.htm" gives
                // "/docs/a.htm", so the copy reads a file on this machine.
                String sourceFile = url.getPath();
                new CopyFile().copyFile(sourceFile, targetFile);
            } catch (MalformedURLException mue) {
                Log.debug(mue);
            } catch (Exception e1) {
                Log.debug(e1);
            }
        }

    }

    /**
     * Prints the Online display.
     *
     * @return false if printing failed
     */
    public static boolean printPage(final JTextPane pane, boolean interactive) {
        try {
            // The wait cursor is reset only after printing finishes normally; on an exception it
            // stays set.
            pane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            PrinterJob job = PrinterJob.getPrinterJob();

            job.setPrintable(new Printable() {

                @Override
                public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
                    Graphics2D g2 = (Graphics2D) g;
                    g2.setColor(Color.black);

                    Dimension d = pane.getSize();
                    double panelWidth = d.width;
                    double panelHeight = d.height;

                    double pageHeight = pf.getImageableHeight();
                    double pageWidth = pf.getImageableWidth();

                    // Scales the pane to the page width and splits its height into pages, e.g.
                    // pane 800x3000 on a 400x600 printable area: scale 0.5, scaled height 1500,
                    // ceil(1500/600) = 3 pages.
                    double scale = pageWidth / panelWidth;
                    int totalNumPages = (int) Math.ceil(scale * panelHeight / pageHeight);

                    if (pageIndex >= totalNumPages) {
                        return NO_SUCH_PAGE;
                    } else {
                        g2.translate(pf.getImageableX(), pf.getImageableY());
                        // Shifts up by whole printable page heights before scaling, so page 1
                        // starts 600 points into the scaled image in the example.
                        g2.translate(0f, -pageIndex * pageHeight);
                        g2.scale(scale, scale);
                        pane.paint(g2);
                        return PAGE_EXISTS;
                    }
                } // print
            }); // printable

            // In interactive mode a failed print or a cancelled dialog still returns true; only
            // non-interactive printing reports failure.
            if (interactive) {
                if (job.printDialog()) {
                    try {
                        job.print();
                    } catch (Exception pe) {
                        Log.debug(pe);
                    }
                }
            } else {
                try {
                    job.print();
                } catch (Exception pe) {
                    Log.debug(pe);
                    return false;
                }
            }
            pane.setCursor(Cursor.getDefaultCursor());
        } catch (Exception e) {
            Log.debug(e);
            return false;
        }
        return true;
    }

    /**
     * Decides whether buttons should be available based on editor state.
     */
    public void updateButtons() {
        // The tooltips show the URL that back or forward would load, taken from the history entry
        // on either side of the cursor.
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
     * Two switches to the same page in a row are ignored to prevent duplicate pages.
     *
     * @param strURL String
     */
    public void showPageAdd(String strURL) {
        // The interned string is compared by reference with currentUrl, so the request is skipped
        // only when currentUrl holds that same interned instance.
        String mCompareURL = strURL.intern();

        if (currentUrl != mCompareURL) {
            // The page being left is pushed, not the new one; the new one lives only in currentUrl
            // until the user moves away again.
            undoEditor.addURL(currentUrl);
            updateButtons();
            showPage(mCompareURL);
        }
    }

    /**
     * Loads the given URL into the pane.
     */
    public void showPage(String strURL) {
        // Set before loading so later history moves record the requested URL even if setPage
        // throws.
        currentUrl = strURL;
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            htmlPane.setPage(strURL);
            setTitle(strURL);
        } catch (Exception e) {
            Log.debug(e);
            // A load failure is shown as the exception text in the pane instead of leaving the
            // previous page.
            htmlPane.setText(e.toString());
        } finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Answers proxy requests with the configured proxy credentials; other requests get none.
     */
    static class onlineAuth extends Authenticator {
        final Online online;

        onlineAuth(Online online) {
            this.online = online;
        }

        @Override
        protected PasswordAuthentication getPasswordAuthentication() {
            // Returning null gives no credentials, so only proxy requests whose host matches the
            // configured proxy host, ignoring case, get the username and password.
            if (getRequestorType() != Authenticator.RequestorType.PROXY
                    || !WebTask.getHttpProxyHost().equalsIgnoreCase(getRequestingHost())) {
                return null;
            }
            return new PasswordAuthentication(WebTask.getHttpProxyUsername(), WebTask.getHttpProxyPassword().toCharArray());
        }
    }

    /**
     * Keeps track of a url.
     */
    static class MyUndoableEditor extends AbstractUndoableEdit {

        private static final long serialVersionUID = 1L;
        private String url;
        final Online online;

        /**
         * Each entry stores only a URL; the undone or done flag inherited from
         * AbstractUndoableEdit is what canUndo and canRedo on the compound check.
         */
        public MyUndoableEditor(Online online, String url) {
            this.online = online;
            this.url = url;
        }

        @Override
        public String getPresentationName() {
            return url;
        }
    }

    /**
     * Holds a vector of the list of pages viewed.
     */
    static class MyCompoundEditor extends CompoundEdit {

        private static final long serialVersionUID = 1L;
        /**
         * Cursor into edits: indexes below it are back entries and indexes from it up are forward
         * entries; it stays between 0 and edits.size().
         */
        int numUrlsInMemory;
        final Online online;

        MyCompoundEditor(Online online) {
            this.online = online;
            numUrlsInMemory = 0;
        }

        @Override
        public String getUndoPresentationName() {
            // Requires a cursor above 0, else elementAt throws; updateButtons only calls it after
            // canUndo returned true.
            return ((MyUndoableEditor) edits.elementAt(numUrlsInMemory - 1)).getPresentationName();
        }

        @Override
        public String getRedoPresentationName() {
            return ((MyUndoableEditor) edits.elementAt(numUrlsInMemory)).getPresentationName();
        }

        public void addURL(String newURL) {
            // When forward entries exist, the new URL overwrites the one at the cursor and the
            // rest are dropped, e.g. [A, B, C] at cursor 1 plus D gives [A, D] at cursor 2.
            if (edits.size() > numUrlsInMemory) {
                edits.setElementAt(new MyUndoableEditor(online, newURL), numUrlsInMemory++);
                // drop the forward history beyond the new entry
                while (edits.size() > numUrlsInMemory) {
                    edits.removeElementAt(numUrlsInMemory);
                }
            } else {
                edits.addElement(new MyUndoableEditor(online, newURL));
                numUrlsInMemory++;
            }
        }

        public String swapURL(String newURL) {
            String previousUrl = getUndoPresentationName();
            // Replaces the entry just behind the cursor with the page being left, so the back and
            // forward actions never grow the list.
            edits.setElementAt(new MyUndoableEditor(online, newURL), numUrlsInMemory - 1);
            return previousUrl;
        }

        @Override
        public synchronized boolean canUndo() {
            if (numUrlsInMemory > 0) {
                MyUndoableEditor edit = (MyUndoableEditor) edits.elementAt(numUrlsInMemory - 1);
                // A freshly added entry counts as done, so it can be undone; one already undone
                // cannot be undone again.
                if (edit != null && edit.canUndo()) {
                    return true;
                }
                return false;
            }
            return false;
        }

        @Override
        public synchronized boolean canRedo() {
            // Only an entry at the cursor that has been undone counts as forward history; new
            // entries added by addURL are done, so they do not.
            if (edits.size() > numUrlsInMemory) {
                MyUndoableEditor edit = (MyUndoableEditor) edits.elementAt(numUrlsInMemory);
                if (edit != null && edit.canRedo()) {
                    return true;
                }
                return false;
            }
            return false;
        }

        /**
         * Moves the cursor back first and then marks that entry undone, so canRedo sees it; the
         * stored URL is left as it is.
         */
        @Override
        public synchronized void undo() throws CannotUndoException {
            ((MyUndoableEditor) edits.elementAt(--numUrlsInMemory)).undo();
        }

        /**
         * Marks the entry at the cursor redone and then moves the cursor past it, restoring it as
         * back history.
         */
        @Override
        public synchronized void redo() throws CannotRedoException {
            ((MyUndoableEditor) edits.elementAt(numUrlsInMemory++)).redo();
        }
    }
}
