// Stand-in for the JSCAPE file transfer library (com.jscape.filetransfer), which no registry serves;
// fired by the stand-in FileTransfer (commons-net for FTP, JSch for SFTP) when the thing happens.
package com.jscape.filetransfer;

public class FileTransferProgressEvent extends java.util.EventObject {
    private final String filename;
    private final long bytes;
    private final long totalBytes;
    public FileTransferProgressEvent(Object source, String filename, long bytes, long totalBytes) { super(source); this.filename = filename; this.bytes = bytes; this.totalBytes = totalBytes; }
    public String getFilename() { return filename; }
    public long getBytes() { return bytes; }
    public long getTotalBytes() { return totalBytes; }
}
