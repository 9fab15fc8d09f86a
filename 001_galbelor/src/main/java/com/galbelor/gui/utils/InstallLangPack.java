/*
 * Shows a window with the size and last-modified date of a remote help archive, and downloads and
 * extracts it when the install button is pressed. The constructor opens one URLConnection and
 * keeps it in a field. That connection serves both the header query shown at start-up and the
 * later body download, so the download reads from whatever the constructor managed to open.
 * install runs download and then unzip, and reports success only when both return true. Closing
 * the window ends the whole JVM.
 */
package com.galbelor.gui.utils;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.mods.archive.ZipViewer;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * 
 * <p>
 * Title: InstallLangPack
 * </p>
 * 
 * <p>
 * Description: Downloads and installs HTML-Based Online Help
 * </p>
 */

class InstallLangPack extends JFrame implements ActionListener {

    private static final long serialVersionUID = 1L;
    private JButton installButton;
    /**
     * Page address shown in the read-only URL bar and appended to both failure messages, so the
     * user can fetch the pack by hand.
     */
    private String helpPackPageUrl = "http://www.vendor.example/installs/language";
    /**
     * Archive that is actually queried and downloaded; the size and date labels come from this
     * address, not the page address.
     */
    private String helpPackZipUrl = "http://www.vendor.example/installs/language/help7.zip";
    /**
     * Download target in the temp folder; unzip reads the same path, so the two must stay in step.
     */
    private String localFile = Paths.TEMP_FOLDER + File.separator + "help7.zip";

    /**
     * The URL bar
     */
    private JTextField urlText = new JTextField(helpPackPageUrl);

    /**
     * URL of the help pack archive
     */
    private URL url;

    /**
     * Connection
     */
    private URLConnection connection;

    /**
     * Label to display status of load
     */
    private JLabel statusLabel = new JLabel();

    /**
     * Main method. Opens the installer window.
     */
    public static void main(final String[] args) {
        new InstallLangPack();

    }

    /**
     * Builds the window and reads the size and date of the help pack.
     */
    public InstallLangPack() {
        // Each step sits in one try, and setVisible comes last, so any exception before it, such
        // as a failed connection, leaves the window unshown and only logged.
        try {
            setTitle(MessagesGui.getString("SetLanguage.langPackBut"));
            setBounds(new Rectangle(0, 0, 500, 500));
            getContentPane().setLayout(new BorderLayout(10, 0));
            installButton = new JButton(MessagesGui
                    .getString("SetLanguage.langPackBut"));
            final JPanel p1 = new JPanel();
            p1.add(installButton);
            final JPanel p2 = new JPanel();
            p2.add(new JLabel(MessagesGui.getString("SetLanguage.langPackURL")));
            p2.add(urlText);
            installButton.addActionListener(this);
            urlText.addMouseListener(new CopyPasteClipboard(urlText));
            urlText.setEditable(false);
            final JPanel p3 = new JPanel(new GridLayout(3, 1));
            final JLabel sizeLabel = new JLabel();
            final JLabel dateLabel = new JLabel();
            p3.add(sizeLabel);
            p3.add(dateLabel);
            p3.add(statusLabel);
            addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(final WindowEvent e) {
                    // Exits the process rather than disposing the frame, because main creates this
                    // window as the whole program.
                    System.exit(0);
                }
            });
            // The connection is opened here and kept; download later calls getInputStream on this
            // same object instead of reconnecting.
            url = new URL(helpPackZipUrl);
            connection = url.openConnection();
            // getContentLength gives -1 when the server sends no length, and that -1 is shown as
            // is.
            final int size = connection.getContentLength();
            // getLastModified gives 0 when the header is absent, so the label would then show the
            // epoch date.
            final long modified = connection.getLastModified();
            sizeLabel.setText(new StringBuffer("Size = ").append(
                    Integer.toString(size)).toString());
            dateLabel.setText(new StringBuffer("Date = ").append(
                    DateFormat.getDateInstance().format(new Date(modified)))
                    .toString());
            getContentPane().add(p1, BorderLayout.NORTH);
            getContentPane().add(p2, BorderLayout.CENTER);
            getContentPane().add(p3, BorderLayout.SOUTH);
            GuiUtils.centerMe(this);
            pack();
            setVisible(true);
        } catch (final Exception e) {
            Log.debug(e);
        }
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        if (e.getSource() == installButton) {// Handle installButton
            statusLabel.setText(MessagesGui
                    .getString("SetLanguage.plsWaitDownMsg"));
            // install is queued to run later on the event dispatch thread, after this handler
            // returns, so the wait message is set before the download begins.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    install();
                }
            });
        }
    }

    /**
     * The status label shows the same failure text for a failed download and a failed extraction;
     * only a full success shows the success text.
     */
    private void install() {
        if (!download()) {
            statusLabel.setText(MessagesGui.getString("SetLanguage.instFailMsg")
                    + helpPackPageUrl);
        } else if (unzip()) {
            statusLabel.setText(MessagesGui
                    .getString("SetLanguage.instSuccMsg"));
        } else {
            statusLabel.setText(MessagesGui.getString("SetLanguage.instFailMsg")
                    + helpPackPageUrl);
        }
    }

    /**
     * Copies the connection's body to localFile in chunks of up to 1,000,000 bytes. It returns
     * true once the stream ends and false after logging any exception.
     */
    private boolean download() {
        try {
            final InputStream in = connection.getInputStream();
            final OutputStream out = new FileOutputStream(localFile);
            final byte[] buffer = new byte[1000000];
            int totalbytes = 0;
            int bytes_read;
            // read returns -1 at end of stream. Each pass writes only bytes_read bytes, so a final
            // read of 300 bytes writes 300, not the whole buffer.
            while ((bytes_read = in.read(buffer)) != -1) {
                totalbytes += bytes_read;
                out.write(buffer, 0, bytes_read);
            }
            out.close();
            in.close();
            return true;
        } catch (final Exception e) {
            Log.debug(e);
            return false;
        }
    }

    private boolean unzip() {
        try {
            // Extracts the downloaded archive into "help". Only a return of 0 counts as success;
            // any other value or an IOException gives false.
            final int result = ZipViewer.unzipFileDir(new File(localFile), "help");
            if (result == 0) {
                return true;
            }
            return false;
        } catch (final IOException e) {
            Log.debug(e);
            return false;
        }
    }
}
