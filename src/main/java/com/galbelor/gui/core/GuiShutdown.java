/*
 * Handles the front panel's exit: it stores the window size, may ask whether to back up the data
 * folder, and then ends the JVM. The size and the backup-prompt flag share one front-panel
 * properties file. Each write loads that file, changes its keys and saves the whole file, so the
 * other keys survive. getWindowSize reads the stored size back and falls back to a fraction of the
 * screen.
 */
package com.galbelor.gui.core;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.archive.CopyDirTree;
import com.galbelor.engine.mods.archive.CopyTask;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.utils.BackupRestore;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class GuiShutdown
{

    /**
     * Keys in the front-panel settings file. saveWindowSize writes the two size keys and
     * getWindowSize reads them. shouldShowBackupDialog reads the flag, and showBackupDialog sets
     * it to "false".
     */
    public static final String frontPanelWidthKey = "fpWidth";
    public static final String frontPanelHeightKey = "fpHeight";
    public static final String frontPanelShowBackupDialogOnCloseKey = "showBackupDialog";

    /**
     * Errors are logged and shown to the user in a message dialog; the caller cannot tell whether the backup failed.
     * showBackupDialog relies on this: it can always reset the cursor afterwards.
     */
    public static void backupData()
    {
        try {
            String backupDir = BackupRestore.getBackupDir();
            Log.log(Log.out, MessagesGui.getString("BackupRestore.copyingMsg"));
            CopyDirTree cdt = new CopyDirTree(
                    CopyTask.COPY_ACTION,
                    Paths.DATA_FOLDER, backupDir, "", "", "AppendFilenameCode.APPEND_NONE", true, false, "", "1", "", true,
                    Log.out);
            // The walker's folder filter is given as a caret-separated list of folder names.
            cdt.setFolderFilter("tasks^schedules^settings^logs^tasklogs^encryptlogs^ftplogs^variables^scripts");
            cdt.setTaskStopper(null);
            cdt.startFileWalker();
            // the walker catches copy errors itself and only counts them
            if (cdt.copyFailed > 0) throw new Exception(cdt.copyFailed + " files were not copied to " + backupDir);
        } catch (Exception e) {
            // Any failure ends up here, including the counted copy failures. The error dialog is
            // modal, so the exit waits until the user dismisses it.
            Log.debug(e);
            JOptionPane.showMessageDialog(null, "The data backup failed: " + e.getMessage(), "Backup",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    public static void selectedExit(JFrame frontPanel)
    {
        try {
            // The size is saved first, so it is kept even if the user declines the backup or it
            // fails.
            saveWindowSize(frontPanel);
            if (shouldShowBackupDialog()) {
                showBackupDialog(frontPanel);
            }
            String s = MessagesGui.getString("GuiShutdown.adminShutdownMsg");
            Log.log(Log.act, s);
            // Reached only if nothing above threw; otherwise the exception is logged and the
            // application stays open.
            System.exit(0);
        } catch (Exception e) {
            Log.debug(e);
        }
    }

    private static boolean shouldShowBackupDialog()
    {
        Properties props = UtilityMethods.loadProperties(Paths.FRONT_PANEL_SETTINGS_FILEPATH);
        // A missing key counts as "true". Only the exact string "true" shows the dialog, so a
        // stored "TRUE" or "yes" suppresses it.
        String show = props.getProperty(frontPanelShowBackupDialogOnCloseKey, "true");
        if (show.equals("true")) {
            return true;
        } else {
            return false;
        }
    }

    private static void showBackupDialog(JFrame frontPanel)
    {
        String msg = MessagesGui.getString("GuiShutdown.backDataMsg") + Paths.line + MessagesGui.getString(
                "GuiShutdown.autbackMsg");
        JCheckBox checkbox = new JCheckBox("Do not show this message again.");

        // JOptionPane lays out each array element, so the checkbox appears under the message in
        // the same dialog.
        Object[] params = {msg, checkbox};
        int backup = JOptionPane.showConfirmDialog(null, params, "Disconnect Products", JOptionPane.YES_NO_OPTION);

        // The checkbox is read whatever the answer, so ticking it and choosing No, or closing the
        // dialog, still stores the opt-out.
        boolean dontShow = checkbox.isSelected();

        if (backup == JOptionPane.YES_OPTION) {
            // The backup runs on the calling thread while the frame shows the wait cursor. Passing
            // null afterwards removes the frame's own cursor setting.
            frontPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            backupData();
            frontPanel.setCursor(null);
        }

        if (dontShow) {
            // Reloads the file, so the size keys that saveWindowSize just wrote are kept in the
            // save.
            Properties props = UtilityMethods.loadProperties(Paths.FRONT_PANEL_SETTINGS_FILEPATH);
            props.put(frontPanelShowBackupDialogOnCloseKey, "false");
            UtilityMethods.saveProperties(props, Paths.FRONT_PANEL_SETTINGS_FILEPATH, "");
        }
    }

    private static void saveWindowSize(JFrame frontPanel)
    {
        try {
            Dimension size = frontPanel.getSize();
            Properties props = UtilityMethods.loadProperties(Paths.FRONT_PANEL_SETTINGS_FILEPATH);
            props.put(frontPanelWidthKey, Integer.toString(size.width));
            props.put(frontPanelHeightKey, Integer.toString(size.height));
            UtilityMethods.saveProperties(props, Paths.FRONT_PANEL_SETTINGS_FILEPATH, "");
        } catch (RuntimeException e) {
            Log.debug(e);
        }
    }

    public static Dimension getWindowSize()
    {
        try {
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            Dimension scrnSize = toolkit.getScreenSize();
            // The default is 90% of the screen width and 85% of its height, with integer division
            // truncating. For 1920x1080 that gives 1728x918.
            int frameWidth = scrnSize.width * 18 / 20;
            int frameHeight = scrnSize.height * 17 / 20;
            String sWidth = Integer.toString(frameWidth);
            String sHeight = Integer.toString(frameHeight);
            Properties props = UtilityMethods.loadProperties(Paths.FRONT_PANEL_SETTINGS_FILEPATH);
            // Stored values win; when a key is missing, its default string is parsed instead.
            int width = Integer.parseInt(props.getProperty(frontPanelWidthKey, sWidth));
            int height = Integer.parseInt(props.getProperty(frontPanelHeightKey, sHeight));
            return new Dimension(width, height);
        } catch (RuntimeException e) {
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            Dimension scrnSize = toolkit.getScreenSize();
            int frameWidth = scrnSize.width * 18 / 20;
            int frameHeight = scrnSize.height * 17 / 20;
            return new Dimension(frameWidth, frameHeight);
        }
    }

}
