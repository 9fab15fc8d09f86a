/*
 * Shows the entries of a ZIP archive in a Swing table and lets the user view one entry as text or
 * extract the whole archive into a chosen directory. Choosing a file with the browse button puts
 * its path in the text field and calls loadNewArchive, which opens the archive into zipfile,
 * collects its entries into zipElements, sorts them by name and then adds one table row per entry
 * in that same order. The view button depends on that order, because it maps the selected row
 * index straight to an index in zipElements. Extraction goes through the static unzipFileDir,
 * which reads the archive again from disk and writes each file below the destination directory.
 * Each handler catches its exceptions and sends them to the debug log.
 */
package com.galbelor.gui.mods.archive;

import com.galbelor.engine.mods.archive.CopyFile;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.GlobalsGui;
import com.galbelor.gui.utils.Comparator;
import com.galbelor.gui.utils.CopyPasteClipboard;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Images;
import com.galbelor.gui.utils.Sorter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/**
 * A ZIP file viewer
 */
public class ZipViewer extends JFrame implements ActionListener {
    private static final long serialVersionUID = 1L;
    /**
     * Archive opened by the last successful load; the view button reads entry bytes from it, so
     * nothing can be viewed before an archive is loaded.
     */
    ZipFile zipfile;
    /**
     * Entries of the loaded archive, kept in the same order as the table rows so that row i
     * describes element i.
     */
    Vector zipElements = new Vector();
    JTextField zipPath = new JTextField(35);
    JButton browseBtn = new JButton(Images.DIR24);
    DefaultTableModel entryModel;
    JTable entryTable;
    JScrollPane entryPane;
    JButton extractBtn = new JButton(MessagesGui.getString("ZipViewer.extBut"));

    JButton saveBtn = new JButton(MessagesGui.getString("ZipViewer.saveBut"));

    JButton openBtn = new JButton(MessagesGui.getString("ZipViewer.viewBut"));

    /**
     * The length of this array sets the width of every row built in initializeTable and
     * loadNewArchive; indexes 0 to 5 hold name, modified time, folder path, size, packed size and
     * ratio.
     */
    Object[] entryColumnNames =
            {MessagesGui.getString("ZipViewer.nameCol"), MessagesGui.getString("ZipViewer.modCol"),
                    MessagesGui.getString("ZipViewer.pathCol"), MessagesGui.getString("ZipViewer.sizeCol"),
                    MessagesGui.getString("ZipViewer.packCol"), MessagesGui.getString("ZipViewer.ratCol")};

    public ZipViewer() {
        try {
            setTitle(MessagesGui.getString("ZipViewer.zipViewTit"));
            // Calculate the frame size as
            // 85% of the Desktop Size
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            Dimension scrnSize = toolkit.getScreenSize();
            // Multiplying before dividing keeps the integer arithmetic exact enough; a 1920x1080
            // screen gives 1920*17/20 = 1632 by 1080*17/20 = 918.
            int frameWidth = scrnSize.width * 17 / 20;
            int frameHeight = scrnSize.height * 17 / 20;
            setBounds(new Rectangle(0, 0, frameWidth, frameHeight));

            // Setup addressBar

            browseBtn.setBorderPainted(false); // Make into a toolbar
            // button
            JPanel p1 = new JPanel(new FlowLayout());
            p1.add(zipPath);
            p1.add(browseBtn);
            p1.add(new FeedBack(this.getClass().getName()).getButton());

            // Install mouse listener for cut, copy, paste
            // on the address bar
            zipPath.addMouseListener(new CopyPasteClipboard(zipPath));
            getContentPane().add(p1, BorderLayout.NORTH);

            // Action Buttons
            JPanel p = new JPanel(new FlowLayout());
            p.add(openBtn);
            p.add(extractBtn);
            getContentPane().add(p, BorderLayout.SOUTH);

            // Add the file JScrollPane
            initializeTable();
            entryPane = new JScrollPane(entryTable);
            entryPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
            entryPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
            getContentPane().add(entryPane, BorderLayout.CENTER);

            // Add event handlers
            openBtn.addActionListener(this);
            extractBtn.addActionListener(this);
            saveBtn.addActionListener(this);
            browseBtn.addActionListener(this);
            addWindowListener(new WindowEventHandler(this));
            GuiUtils.centerMe(this);
            setIconImage(GlobalsGui.getApplicationImage());
            setVisible(true);
            new HelpFile(this);
        } catch (Exception e) {
            com.galbelor.engine.utils.Log.debug(e);
        }
    }

    /**
     * Orders ZipEntry objects by String.compareTo on their full names, so the comparison is
     * case-sensitive and "docs/b" sorts before "docs/c"; any other object type fails the cast.
     */
    class SorterCompare implements Comparator {
        public int compare(Object o1, Object o2) {
            return ((ZipEntry) o1).getName().compareTo(((ZipEntry) o2).getName());
        }
    }

    /**
     * Static, so it holds the frame through an explicit owner reference; closing disposes only
     * this window and leaves the rest of the application running.
     */
    static class WindowEventHandler extends WindowAdapter {
        final ZipViewer owner;

        WindowEventHandler(ZipViewer owner) {
            this.owner = owner;
        }

        // Handle closes
        public void windowClosing(WindowEvent e) {
            owner.dispose();
        }
    } // End WindowEventHandler

    /**
     * Seeds the model with one row of empty strings so the headers and columns show before any
     * archive is loaded; loadNewArchive removes that row. Single selection lets the view button
     * treat getSelectedRow as one entry, and fixed column order keeps the index-based row layout
     * matching the headers.
     */
    public void initializeTable() {
        try {
            Object[][] data = new Object[1][entryColumnNames.length];
            for (int i = 0; i < entryColumnNames.length; i++) {
                data[0][i] = "";
            }
            entryModel = new DefaultTableModel(data, entryColumnNames);
            entryTable = new JTable(entryModel);
            entryTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            entryTable.getTableHeader().setReorderingAllowed(false);
        } catch (Exception e) {
            com.galbelor.engine.utils.Log.debug(e);
        }
    }

    // Load a new archive
    public void loadNewArchive() {
        try {
            // Removes every old row, including the empty placeholder, before the new archive is
            // read.
            while (entryModel.getRowCount() > 0) {
                entryModel.removeRow(0);
            }
            zipElements.clear();
            // Opens whatever path the text field holds; if this throws, the exception is logged,
            // the table stays empty and zipfile keeps the previously opened archive.
            zipfile = new ZipFile(zipPath.getText());
            for (Enumeration e = zipfile.entries(); e.hasMoreElements();) {
                zipElements.addElement((ZipEntry) e.nextElement());
            }
            // Sorting before the rows are built is what keeps row indexes and zipElements indexes
            // in step.
            Sorter.sort(zipElements, new SorterCompare());
            for (int i = 0; i < zipElements.size(); i++) {
                ZipEntry ze = (ZipEntry) zipElements.elementAt(i);
                Object[] data = new Object[entryColumnNames.length];
                // File splits the entry name, so "docs/a/readme.txt" gives the name "readme.txt"
                // and the folder "docs/a", written with the platform separator; a top-level entry
                // has no parent and gets an empty folder.
                File f = new File(ze.getName());
                data[0] = f.getName();
                // ZipEntry.getTime returns -1 when the time is unknown, which is shown as a date
                // one millisecond before the epoch.
                data[1] = new Date(ze.getTime()).toString();

                File parent = f.getParentFile();
                if (parent == null) {
                    data[2] = "";
                } else {
                    data[2] = parent.getPath();
                }
                // getSize can be -1 when unknown and is 0 for directories; both fall into the
                // guarded branch and show 0%.
                long si = ze.getSize();
                long csi = ze.getCompressedSize();
                int comp;
                if (si > 0) {
                    // Arithmetic stays in long and the division truncates: a size of 1000 packed
                    // to 250 gives (750*100)/1000 = 75, shown as "75%".
                    comp = (int) (((si - csi) * 100) / si);
                } else {
                    comp = 0;
                }
                data[3] = Long.toString(si);
                data[4] = Long.toString(csi);
                data[5] = new StringBuffer(Integer.toString(comp)).append("%").toString();
                entryModel.addRow(data);
            }
        } catch (Exception e) {
            com.galbelor.engine.utils.Log.debug(e);
        }
    }

    // Handle button selects
    public void actionPerformed(ActionEvent evt) {
        try {
            // Extraction Request
            if (evt.getSource() == extractBtn) {
                JFileChooser chooser = new JFileChooser();
                chooser.setDialogTitle(MessagesGui.getString("ZipViewer.extDirMsg"));
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                int returnVal = chooser.showOpenDialog(this);
                // Cancelling the directory chooser ends the request without touching the archive.
                if (returnVal != JFileChooser.APPROVE_OPTION) {
                    return;
                }
                String dir = chooser.getSelectedFile().getPath();
                String path = zipPath.getText();
                File zipFile = new File(path);
                // The numeric result is ignored here; progress and errors reach the user only
                // through logResponseData.
                unzipFileDir(zipFile, dir);
            }
            // Respond to file selection in the file chooser
            else if (evt.getSource() == browseBtn) {
                JFileChooser chooser = new JFileChooser();
                int returnVal = chooser.showOpenDialog(this);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    String file = chooser.getSelectedFile().getPath();
                    zipPath.setText(file);
                    // A confirmed file choice loads the archive immediately, replacing the current
                    // table contents.
                    loadNewArchive();
                }
            }
            // Save the zip file
            else if (evt.getSource() == saveBtn) {
                {
                    try {
                        // copy the current data to a temporary file
                        File outfile = new File("temp");
                        ZipOutputStream os = new ZipOutputStream(new FileOutputStream(outfile));
                        zipfile = new ZipFile(zipPath.getText());
                        for (int i = 0; i < entryModel.getRowCount(); i++) {
                            ZipEntry ze = new ZipEntry(entryModel.getValueAt(i, 0).toString());
                            InputStream is = zipfile.getInputStream(ze);
                            os.putNextEntry(new ZipEntry(ze.getName()));
                            copy(is, os);
                            is.close();
                        }
                        os.close();
                        zipfile.close();
                        // Copy the output file to the source, deleting it if
                        // successful
                        CopyFile cf = new CopyFile();
                        // The temporary file in the working directory is removed only when the
                        // copy reports success; the window closes whether or not the copy
                        // succeeded.
                        if (cf.copyFile("temp", zipPath.getText())) {
                            outfile.delete();
                        }
                        dispose();
                    } catch (Exception e) {
                        com.galbelor.engine.utils.Log.debug(e);
                    }
                }
            } else if (evt.getSource() == openBtn) {
                // Because the rows were built from the sorted zipElements, the selected row index
                // picks the matching entry; -1 means nothing is selected.
                int sel = entryTable.getSelectedRow();
                if (sel >= 0) {
                    try {
                        ZipEntry ze = (ZipEntry) zipElements.elementAt(sel);
                        // The buffer is sized from the entry's declared size; a size of -1 makes
                        // the allocation throw, and the inner catch logs that.
                        byte[] buf = new byte[(int) ze.getSize()];
                        InputStream is = zipfile.getInputStream(ze);
                        // read may return fewer bytes than asked, so the loop keeps reading at the
                        // advancing offset until the buffer is full or the stream reports its end.
                        for (int off = 0, len = 0; off < buf.length && (len = is.read(buf, off, buf.length - off)) >= 0;
                                off += len) {
                        }
                        is.close();
                        // The bytes are decoded with the platform's default charset before being
                        // shown.
                        new TextViewer(new String(buf), ze.getName()); // Open
                                                                       // it
                                                                       // in
                                                                       // another
                                                                       // window
                    } catch (Exception e) {
                        com.galbelor.engine.utils.Log.debug(e);
                    }
                }
            }
        }

        catch (Exception e) {
            com.galbelor.engine.utils.Log.debug(e);
        }
    }

    /***********************************************************************************************
     * This routine unzips a files from a zipped archive into a give directory.
     * 
     * @param zipFileDir        The zipped file
     * @param destinationDir    The destination directory
     * @return                  The zero indicates success, and non-zero failure
     **********************************************************************************************/

    public static int unzipFileDir(File zipFileDir, String destinationDir) throws IOException {

        final int BUFFER = 2048;

        // Nothing to do without an existing archive and a destination
        if (!(zipFileDir != null && zipFileDir.exists() && destinationDir != null)) {
            return 0;
        }

        ZipInputStream zis = null;
        BufferedOutputStream bos = null;

        try {
            // Instantiate ZipFile to check that the archive is readable
            ZipFile zipfile = new ZipFile(zipFileDir.getAbsoluteFile());
            zipfile.close();

            // Load input stream
            zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFileDir.getAbsoluteFile())));

            // The trailing separator stops a sibling directory from passing the prefix test: with
            // a root of "/out/", an entry resolving to "/out2/x" does not match.
            String destRoot = new File(destinationDir).getCanonicalPath() + File.separator;

            // For each entry in the input stream, extract and place the file in the directory.
            for (ZipEntry entry; (entry = zis.getNextEntry()) != null;) {

                // Check to see if this is a directory
                if (entry.isDirectory()) {
                    File dir = new File(destinationDir + File.separator + entry.getName());
                    // Skip entries that would land outside the destination
                    if (!(dir.getCanonicalPath() + File.separator).startsWith(destRoot)) {
                        continue;
                    }
                    if (!dir.isDirectory()) {
                        dir.mkdirs();
                    }
                    continue;
                }

                int count;
                byte data[] = new byte[BUFFER];
                // write the files to the disk
                String path = destinationDir + File.separator + entry.getName();
                File file = new File(path);
                // Skip entries that would land outside the destination
                if (!file.getCanonicalPath().startsWith(destRoot)) {
                    continue;
                }
                File parent = file.getParentFile();
                // Parent folders are created here because an archive need not list directory
                // entries, or may list them after the files inside them.
                if (!parent.isDirectory()) {
                    parent.mkdirs();
                }

                // Each file gets its own stream; bos then refers to the newest one, which the
                // finally block closes again if needed.
                FileOutputStream fos = new FileOutputStream(path);
                bos = new BufferedOutputStream(fos, BUFFER);
                // ZipInputStream returns -1 at the end of the current entry, not the end of the
                // archive, so this loop copies exactly one file.
                while ((count = zis.read(data, 0, BUFFER)) != -1) {
                    bos.write(data, 0, count);
                }

                bos.flush();
                bos.close();
                logResponseData(new StringBuffer(MessagesGui.getString("ZipViewer.extrMsg")).append(file.getPath()).toString());
            }
        } catch (Exception ioe) {
            com.galbelor.engine.utils.Log.debug(ioe);
            logResponseData(ioe.getLocalizedMessage());
            // Any failure is logged and reported as 1; the finally block still runs and closes the
            // open streams.
            return 1;
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException ioe) {
                    com.galbelor.engine.utils.Log.debug(ioe);
                    logResponseData(ioe.getLocalizedMessage());
                    // A return inside finally replaces the method's pending result, so a failed
                    // close reports 1 even after a successful extraction.
                    return 1;
                }
            }
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException ioe) {
                    com.galbelor.engine.utils.Log.debug(ioe);
                    logResponseData(ioe.getLocalizedMessage());
                    return 1;
                }
            }
        }

        return 0;
    }

    // Copy an input stream to an output stream
    void copy(InputStream is, OutputStream os) {
        try {
            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) >= 0) {
                os.write(buf, 0, len);
            }
        } catch (Exception e) {
            com.galbelor.engine.utils.Log.debug(e);
        }
    }

    // Log a response message
    static void logResponseData(String message) {
        // Each message gets the localized archive header as a prefix before it is written to the
        // application's output log.
        message = new StringBuffer(MessagesGui.getString("ZipViewer.zipHdr")).append(message).toString();
        com.galbelor.engine.utils.Log.log(com.galbelor.engine.utils.Log.out, message);
    } // End of logResponse routine
}
