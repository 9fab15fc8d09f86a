// Stand-in for the JSCAPE SFTP library (com.jscape.inet.sftp.SftpException), which no registry serves;
// carries the failures of JSch's ChannelSftp.
package com.jscape.inet.sftp;

import com.jscape.filetransfer.FileTransferException;

public class SftpException extends FileTransferException {
    public SftpException(String message, Throwable cause) { super(message, cause); }
}
