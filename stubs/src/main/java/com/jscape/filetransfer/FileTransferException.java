// Stand-in for the JSCAPE file transfer library (com.jscape.filetransfer.FileTransferException), which
// no registry serves; carries the failures of commons-net (FTP) and JSch (SFTP).
package com.jscape.filetransfer;

public class FileTransferException extends Exception {
    public FileTransferException(String message) { super(message); }
    public FileTransferException(String message, Throwable cause) { super(message, cause); }
}
