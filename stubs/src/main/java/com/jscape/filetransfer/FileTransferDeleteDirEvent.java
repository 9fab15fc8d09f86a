// Stand-in for the JSCAPE file transfer library (com.jscape.filetransfer), which no registry serves;
// fired by the stand-in FileTransfer (commons-net for FTP, JSch for SFTP) when the thing happens.
package com.jscape.filetransfer;

public class FileTransferDeleteDirEvent extends java.util.EventObject {
    private final String directory;
    public FileTransferDeleteDirEvent(Object source, String directory) { super(source); this.directory = directory; }
    public String getDirectory() { return directory; }
    public String getPath() { return directory; }
}
