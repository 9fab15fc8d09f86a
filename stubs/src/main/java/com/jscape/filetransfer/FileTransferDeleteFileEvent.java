// Stand-in for the JSCAPE file transfer library (com.jscape.filetransfer), which no registry serves;
// fired by the stand-in FileTransfer (commons-net for FTP, JSch for SFTP) when the thing happens.
package com.jscape.filetransfer;

public class FileTransferDeleteFileEvent extends java.util.EventObject {
    private final String file;
    public FileTransferDeleteFileEvent(Object source, String file) { super(source); this.file = file; }
    public String getFile() { return file; }
    public String getPath() { return file; }
}
