// Stand-in for the JSCAPE SFTP library (com.jscape.inet.sftp.SftpFile), which no registry serves: one
// entry of a JSch ChannelSftp listing.
package com.jscape.inet.sftp;

import com.jcraft.jsch.SftpATTRS;
import com.jscape.filetransfer.FileTransferRemoteFile;

import java.util.Date;

public class SftpFile extends FileTransferRemoteFile {
    SftpFile(String name, SftpATTRS a, String linkTarget) {
        super(name, a.getSize(), new Date(a.getMTime() * 1000L), a.isDir(), a.isLink(), linkTarget, a.getPermissionsString());
    }

    public String getPermission() throws SftpException { return permission; }
}
