// Stand-in for the JSCAPE file transfer library (com.jscape.filetransfer), which no registry serves;
// fired by the stand-in FileTransfer (commons-net for FTP, JSch for SFTP) when the thing happens.
package com.jscape.filetransfer;

public class FileTransferCommandEvent extends java.util.EventObject {
    private final String command;
    public FileTransferCommandEvent(Object source, String command) { super(source); this.command = command; }
    public String getCommand() { return command; }
}
