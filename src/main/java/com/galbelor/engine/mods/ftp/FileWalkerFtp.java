package com.galbelor.engine.mods.ftp;

import com.galbelor.engine.utils.Log;

import java.util.Observable;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

/**
 * Walks a remote FTP directory and notifies observers of each file found.
 * 
 */
class FileWalkerFtp extends Observable {

    FTPClient ftp;

    /**
     * @param dir The remote directory to walk.
     * @param subDirs Whether to descend into subdirectories.
     * @param ftp2 The connected FTP client.
     * @param fileListType The list style used to parse the directory listing.
     */
    public void walk(String dir, boolean subDirs, FTPClient ftp2, String fileListType) {
        // The client is stored in a field so recursive calls pass the same connection down; every
        // level of the walk shares one FTPClient.
        ftp = ftp2;
        try {
            FtpDirectoryListParser parser = new FtpDirectoryListParser(ftp, dir, fileListType);
            FTPFile[] files = parser.getFileList();

            for (int i = 0; i < files.length; i++) {
                FTPFile f = files[i];

                if (f.isDirectory() && subDirs) {

                    // Skipping "." and ".." keeps the recursion from looping on the current or
                    // parent directory when the listing includes them.
                    if (!f.getName().equals(".") && !f.getName().equals("..")) {
                        walk(dir + "/" + f.getName(), subDirs, ftp, fileListType);
                    }
                } else if (f.isFile()) {

                    // Observers receive "directory,filename".
                    String file = dir + "," + f.getName();
                    // Observable only delivers to observers after setChanged, so this must be
                    // called before every notifyObservers.
                    setChanged();
                    notifyObservers(file);
                }
            }
        } catch (Exception e) {
            // Any failure ends this level of the walk quietly; the walk of a parent directory
            // carries on with its remaining entries.
            Log.debug(e);
        }
    }
}
