// Stand-in for the JSCAPE file transfer library (com.jscape.filetransfer.FileTransferListener), which
// no registry serves; called by the stand-in FileTransfer (commons-net for FTP, JSch for SFTP).
package com.jscape.filetransfer;

public interface FileTransferListener {
    void connected(FileTransferConnectedEvent e);
    void disconnected(FileTransferDisconnectedEvent e);
    void upload(FileTransferUploadEvent e);
    void download(FileTransferDownloadEvent e);
    void progress(FileTransferProgressEvent e);
    void commandSent(FileTransferCommandEvent e);
    void responseReceived(FileTransferResponseEvent e);
    void deleteDir(FileTransferDeleteDirEvent e);
    void deleteFile(FileTransferDeleteFileEvent e);
    void renameFile(FileTransferRenameFileEvent e);
    void createDir(FileTransferCreateDirEvent e);
    void changeDir(FileTransferChangeDirEvent e);
    // Some listeners of the program leave this one out (SFTP has no SSL handshake).
    default void sslHandshakeCompleted(FileTransferSslHandshakeEvent e) { }
}
