package com.galbelor.engine.mods.ftp.jscape;

import com.chilkatsoft.CkDateTime;
import com.chilkatsoft.CkFtp2;
import com.galbelor.engine.utils.Log;

/**
 * Lists one remote directory through CkFtp2 as ChilkatFtpFile entries. The server's current
 * directory is left at the listed directory. With NAMES_ONLY_LISTING only the names are kept:
 * each entry is a plain file of size 1 dated now, because the real values are unknown.
 */
public class FtpDirectoryListParser_jscape {

	public static String FULL_LISTING = "FtpDirectoryListParser.FULL_LISTING";
	public static String NAMES_ONLY_LISTING = "FtpDirectoryListParser.NAMES_ONLY_LISTING";

	ChilkatFtpFile[] fileList = null;

	public FtpDirectoryListParser_jscape(CkFtp2 ftp, String dir, String listStyle) {
		try {
			if (!ftp.ChangeRemoteDir(dir)) {
				Log.log(Log.debug, ftp.lastErrorText());
				return;
			}
			int count = ftp.get_NumFilesAndDirs();
			if (count < 0) {
				Log.log(Log.debug, ftp.lastErrorText());
				return;
			}
			boolean namesOnly = NAMES_ONLY_LISTING.equals(listStyle);
			ChilkatFtpFile[] list = new ChilkatFtpFile[count];
			for (int i = 0; i < count; i++) {
				if (namesOnly) {
					list[i] = new ChilkatFtpFile(ftp.getFilename(i), 1, System.currentTimeMillis(), false, false);
				} else {
					CkDateTime modified = ftp.GetLastModDt(i);
					// CkDateTime ticks are tens of milliseconds
					long time = modified == null ? 0 : modified.GetAsDateTimeTicks(false) * 10;
					list[i] = new ChilkatFtpFile(ftp.getFilename(i), ftp.GetSize64(i), time, ftp.GetIsDirectory(i), false);
				}
			}
			fileList = list;
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	public ChilkatFtpFile[] getFileList() {
		return fileList;
	}
}
