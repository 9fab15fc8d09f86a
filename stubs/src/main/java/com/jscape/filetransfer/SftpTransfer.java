// Stand-in for the JSCAPE file transfer library (com.jscape.filetransfer.SftpTransfer), which no
// registry serves: the SFTP FileTransfer; hands on to the stand-in Sftp (JSch ChannelSftp), which
// getImplementation() answers.
package com.jscape.filetransfer;

import com.jscape.inet.sftp.Sftp;
import com.jscape.inet.ssh.util.SshParameters;

public class SftpTransfer extends Sftp {
    public SftpTransfer(SshParameters params) { super(params); }
}
