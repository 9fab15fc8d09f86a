// Stand-in for the JSCAPE FTP library (com.jscape.inet.ftp.FtpException), which no registry serves;
// carries the failing replies of commons-net's FTPClient.
package com.jscape.inet.ftp;

import com.jscape.filetransfer.FileTransferException;

public class FtpException extends FileTransferException {
    public FtpException(String message) { super(message); }
}
