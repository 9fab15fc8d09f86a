// Stand-in for the JSCAPE file transfer library (com.jscape.filetransfer), which no registry serves;
// fired by the stand-in FileTransfer (commons-net for FTP, JSch for SFTP) when the thing happens.
package com.jscape.filetransfer;

public class FileTransferConnectedEvent extends java.util.EventObject {
    private final String hostname;
    public FileTransferConnectedEvent(Object source, String hostname) { super(source); this.hostname = hostname; }
    public String getHostname() { return hostname; }
}
