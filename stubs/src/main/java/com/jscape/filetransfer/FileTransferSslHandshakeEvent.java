// Stand-in for the JSCAPE file transfer library (com.jscape.filetransfer), which no registry serves;
// fired by the stand-in FileTransfer (commons-net for FTP, JSch for SFTP) when the thing happens.
package com.jscape.filetransfer;

public class FileTransferSslHandshakeEvent extends java.util.EventObject {
    public FileTransferSslHandshakeEvent(Object source) { super(source); }
}
