// Stand-in for the JSCAPE file transfer library (com.jscape.filetransfer), which no registry serves;
// fired by the stand-in FileTransfer (commons-net for FTP, JSch for SFTP) when the thing happens.
package com.jscape.filetransfer;

public class FileTransferRenameFileEvent extends java.util.EventObject {
    private final String oldFile;
    private final String newFile;
    public FileTransferRenameFileEvent(Object source, String oldFile, String newFile) { super(source); this.oldFile = oldFile; this.newFile = newFile; }
    public String getOldFile() { return oldFile; }
    public String getNewFile() { return newFile; }
}
