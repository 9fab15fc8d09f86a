package com.galbelor.gui.core;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.archive.CopyDirTree;
import com.galbelor.engine.mods.archive.CopyTask;
import com.galbelor.engine.mods.archive.DeleteDirTree;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.utils.BackupRestore;

import javax.swing.JOptionPane;

public class GuiShutdown {

	/** Backup user data folder */
	public static void backupData() {
		try{
			String backupDir = BackupRestore.getBackupDir();

			// delete destination folder before backup
			Log.log(Log.out, MessagesGui.getString("BackupRestore.deletingMsg"));
			// The backup folder is emptied before copying, so files removed from the data folder
			// since the previous backup do not survive in it.
			DeleteDirTree ddt = new DeleteDirTree(backupDir, "", "false", "", "", "", "true", "false", null);
			ddt.setFolderFilter("");
			ddt.startFileWalker();

			Log.log(Log.out, MessagesGui.getString("BackupRestore.copyingMsg"));
			CopyDirTree cdt = new CopyDirTree(CopyTask.COPY_ACTION, Paths.DATA_FOLDER, backupDir, "", "", "AppendFilenameCode.APPEND_NONE", true, false, "", "1", "", true, null);
			cdt.setFolderFilter("");
			cdt.startFileWalker();
			// the walker catches copy errors itself and only counts them
			if (cdt.copyFailed > 0) throw new Exception(cdt.copyFailed + " files were not copied to " + backupDir);
		}
		catch(Exception e){
			// A failure is logged and shown; the caller goes on to exit either way.
			Log.debug(e);
			JOptionPane.showMessageDialog(null, "The data backup failed: " + e.getMessage(), "Backup", JOptionPane.ERROR_MESSAGE);
		}
	}

	/** When user selects an admin shutdown */
	public static void selectedExit(){
		try{
				String msg = new StringBuffer(String.valueOf(MessagesGui.getString("GuiShutdown.backDataMsg"))).append(Paths.line).append(MessagesGui.getString("GuiShutdown.autbackMsg")).toString();
				int backup = JOptionPane.showConfirmDialog(null, msg, MessagesGui.getString("GuiShutdown.backData2Msg"), JOptionPane.YES_NO_OPTION);
				if(backup == JOptionPane.YES_OPTION){
					backupData();
				}

				// GUI going down as well
				String s = MessagesGui.getString("GuiShutdown.adminShutdownMsg");
				Log.log(Log.act, s);
				// Exit happens whether or not the backup was chosen or succeeded; a failed
				// backup is logged and shown first.
				System.exit(0);
		}
		catch(Exception e){
			Log.debug(e);
		}
	}

}
