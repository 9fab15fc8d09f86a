// Stand-in for the JSCAPE FTP library (com.jscape.inet.ftp.FtpFile), which no registry serves: one
// entry of a commons-net listing; setPermission sends SITE CHMOD through the owning Ftp.
package com.jscape.inet.ftp;

import com.jscape.filetransfer.FileTransferRemoteFile;
import org.apache.commons.net.ftp.FTPFile;

public class FtpFile extends FileTransferRemoteFile {
    private final Ftp ftp;
    private final String path;

    FtpFile(Ftp ftp, String dir, FTPFile f) {
        super(f.getName(), f.getSize(), f.getTimestamp() == null ? new java.util.Date(0) : f.getTimestamp().getTime(),
                f.isDirectory(), f.isSymbolicLink(), f.getLink(), permissions(f));
        this.ftp = ftp;
        this.path = dir.endsWith("/") ? dir + f.getName() : dir + "/" + f.getName();
    }

    private static String permissions(FTPFile f) {
        StringBuilder s = new StringBuilder(f.isDirectory() ? "d" : f.isSymbolicLink() ? "l" : "-");
        int[] who = {FTPFile.USER_ACCESS, FTPFile.GROUP_ACCESS, FTPFile.WORLD_ACCESS};
        for (int w : who) {
            s.append(f.hasPermission(w, FTPFile.READ_PERMISSION) ? 'r' : '-');
            s.append(f.hasPermission(w, FTPFile.WRITE_PERMISSION) ? 'w' : '-');
            s.append(f.hasPermission(w, FTPFile.EXECUTE_PERMISSION) ? 'x' : '-');
        }
        return s.toString();
    }

    public String getPermission() { return permission; }

    /** permission as octal digits ("755") or as rwx letters ("rwxr-xr-x" or "-rwxr-xr-x") */
    public void setPermission(String perm) throws FtpException {
        String octal = perm;
        if (!perm.matches("[0-7]{3,4}")) {
            String rwx = perm.length() == 10 ? perm.substring(1) : perm;
            int mode = 0;
            for (int i = 0; i < 9; i++) if (rwx.charAt(i) != '-') mode |= 1 << (8 - i);
            octal = Integer.toOctalString(mode);
        }
        String reply = ftp.issueCommand("SITE CHMOD " + octal + " " + path);
        if (!reply.startsWith("2")) throw new FtpException(reply.trim());
        permission = permission.substring(0, 1) + rwx(Integer.parseInt(octal, 8));
    }

    private static String rwx(int mode) {
        StringBuilder s = new StringBuilder();
        for (int i = 8; i >= 0; i--) s.append((mode & (1 << i)) != 0 ? "rwx".charAt((8 - i) % 3) : '-');
        return s.toString();
    }
}
