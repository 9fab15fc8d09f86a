// Stand-in for the JSCAPE file transfer library (com.jscape.filetransfer), which no registry serves;
// fired by the stand-in FileTransfer (commons-net for FTP, JSch for SFTP) when the thing happens.
package com.jscape.filetransfer;

public class FileTransferDownloadEvent extends java.util.EventObject {
    private final String path;
    public FileTransferDownloadEvent(Object source, String path) { super(source); this.path = path; }
    public String getPath() { return path; }
    public String getFilename() { return new java.io.File(path).getName(); }
}
