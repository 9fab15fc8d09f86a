// Stand-in for the JSCAPE file transfer library (com.jscape.filetransfer), which no registry serves;
// fired by the stand-in FileTransfer (commons-net for FTP, JSch for SFTP) when the thing happens.
package com.jscape.filetransfer;

public class FileTransferResponseEvent extends java.util.EventObject {
    private final String response;
    public FileTransferResponseEvent(Object source, String response) { super(source); this.response = response; }
    public String getResponse() { return response; }
}
