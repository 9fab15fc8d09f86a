/*
 * Counts the files in a remote FTP directory tree and sums their sizes. The constructor runs the
 * whole walk and registers itself as observer, so each reported entry reaches update as a
 * comma-separated directory and name. update looks the entry up through getFtpFile, which keeps
 * only the latest directory listing, and counts the entry if it is not a directory and passes the
 * filter. files and size are final once the constructor returns; errors are logged, not thrown.
 */
package com.galbelor.engine.mods.ftp.jscape;

import com.chilkatsoft.CkFtp2;
import com.galbelor.engine.Messages;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;

import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;

public class FtpListRemDirTree_jscape implements Observer {
	String localDir;
	String remoteDir;
	String fileFilter;
	String appendToFilename;
	String listStyle;
	boolean updateStatus;
	
	/**
	 * Accepted file count and byte total; both stay zero if the walk fails at the start.
	 */
	public int files;
	public long size;
	CkFtp2 ftp;
	ChilkatFtpFile cacheDirListing[];
	/**
	 * Placeholder so the first lookup misses the cache and fetches a listing.
	 */
	String cacheDirName = "initialInvalidDirectoryName";

	public FtpListRemDirTree_jscape(CkFtp2 ftp, String localDir, String remoteDir,
			String fileFilter, String appendToFilename, boolean subDirs,
			boolean updateStatus, String listStyle) {
		this.fileFilter = fileFilter;
		this.updateStatus = updateStatus;
		this.appendToFilename = appendToFilename;
		this.localDir = localDir;
		this.remoteDir = remoteDir;
		this.files = 0;
		this.size = 0;
		this.ftp = ftp;
		this.listStyle = listStyle;
		try {
			// Käy etähakemistopuu läpi; observerin update kutsutaan jokaiselle
			// löydetylle tiedostolle
			FileWalkerFtp_jscape fw = new FileWalkerFtp_jscape();
			fw.addObserver(this);
			fw.walk(remoteDir, subDirs, ftp, listStyle);
		} catch (Exception ex) {
			Log.debug(ex);
			String error = ex.getLocalizedMessage();
			Log.log(Log.out, error);
		}
	}

	@Override
	public void update(Observable o, Object arg) {

		// Laske tiedostojen määrä ja yhteiskoko (hakemistot ohitetaan)
		try {
			StringTokenizer st = new StringTokenizer(arg.toString(), ",");
			String dir = st.nextToken();
			String fileName = st.nextToken();
			ChilkatFtpFile ftpFile = (getFtpFile(dir, fileName));
			// A null from getFtpFile makes this line throw; the catch logs it and the entry is not
			// counted.
			if (!ftpFile.isDirectory() && FilenameFilter.accept(fileName, fileFilter)) {
				files++;
				size = (size + ftpFile.getSize());
			}
		} catch (Exception ex) {
			Log.debug(ex);
			String error = ex.getLocalizedMessage();
			Log.log(Log.out, error);
		}
	}

	public ChilkatFtpFile getFtpFile(String dir, String filename) {
		try {
			// Hae FTP hakemiston tiedostolista
			ChilkatFtpFile[] dirContent;
			// Reuse the cached listing if this directory was the last one listed
			if (dir.equals (cacheDirName)) {
				dirContent = cacheDirListing;
			} else {
				// Only one listing is kept, so alternating between directories fetches each
				// listing again.
				dirContent = new FtpDirectoryListParser_jscape (ftp, dir, listStyle).getFileList();
				cacheDirListing = dirContent;
				cacheDirName = dir;
			}
			// Poimi tiedoston tiedot
			for (int i = 0; i < dirContent.length; i++) {
				if (dirContent[i].getFilename().equals(filename)) {
					return dirContent[i];
				}
			}
		} catch (Exception ex) {
			Log.debug(ex);
			String error = ex.getLocalizedMessage();
			Log.log(Log.out, error);
		}
		// Reached when no entry matches the name or the listing failed.
		Log.log(Log.out, Messages.getString("FtpGetDirTree.noFileInfoMsg")
				+ filename);

		return null;
	}
}
