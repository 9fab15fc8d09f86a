// Stand-in for the JSCAPE file transfer library (com.jscape.filetransfer.FileTransferRemoteFile), which
// no registry serves: one entry of a remote listing, filled from commons-net (FTP) or JSch (SFTP).
package com.jscape.filetransfer;

import java.util.Date;

public class FileTransferRemoteFile {
    private String filename = "";
    private long filesize;
    private Date fileDate = new Date(0);
    private boolean directory, link;
    private String linkTarget = "";
    /** type letter and nine rwx letters, e.g. "drwxr-xr-x" */
    protected String permission = "";

    public FileTransferRemoteFile() { }

    protected FileTransferRemoteFile(String filename, long filesize, Date fileDate, boolean directory,
            boolean link, String linkTarget, String permission) {
        this.filename = filename;
        this.filesize = filesize;
        this.fileDate = fileDate;
        this.directory = directory;
        this.link = link;
        this.linkTarget = linkTarget == null ? "" : linkTarget;
        this.permission = permission == null ? "" : permission;
    }

    public String getFilename() { return filename; }
    public long getFilesize() { return filesize; }
    public Date getFileDate() { return fileDate; }
    public boolean isDirectory() { return directory; }
    public boolean isLink() { return link; }
    public String getLinkTarget() { return linkTarget; }
    public boolean isHidden() { return filename.startsWith("."); }
    public boolean isReadable() { return permission.length() > 1 && permission.charAt(1) == 'r'; }
    public boolean isWritable() { return permission.length() > 2 && permission.charAt(2) == 'w'; }
}
