// Stand-in for the JSCAPE SFTP library (com.jscape.inet.sftp.Sftp), which no registry serves. It hands
// on to JSch's ChannelSftp; the transfer logic and events are those of the stand-in FileTransfer.
// ASCII mode rewrites line ends on the client (to the line terminator on upload, to the local one on
// download), as SFTP moves bytes only.
package com.jscape.inet.sftp;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SocketFactory;
import com.jscape.filetransfer.FileTransfer;
import com.jscape.filetransfer.FileTransferRemoteFile;
import com.jscape.inet.ssh.util.SshParameters;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.*;

public class Sftp extends FileTransfer {
    private final SshParameters params;
    private Session session;
    private ChannelSftp channel;
    private int sendBufferSize, receiveBufferSize;
    private String lineTerminator = "\n";

    public Sftp(SshParameters params) { this.params = params; }

    protected String host() { return params.getHost(); }

    public void setSendBufferSize(int size) { sendBufferSize = size; }
    public void setReceiveBufferSize(int size) { receiveBufferSize = size; }
    public void setLineTerminator(String terminator) { lineTerminator = terminator; }

    protected String asciiLineEnd(boolean upload) { return upload ? lineTerminator : System.lineSeparator(); }

    protected void open() throws Exception {
        SocketFactory sf = null;
        if (sendBufferSize > 0 || receiveBufferSize > 0) sf = new SocketFactory() {
            public Socket createSocket(String host, int port) throws java.io.IOException {
                Socket s = new Socket();
                if (sendBufferSize > 0) s.setSendBufferSize(sendBufferSize);
                if (receiveBufferSize > 0) s.setReceiveBufferSize(receiveBufferSize);
                s.connect(new InetSocketAddress(host, port), timeout);
                return s;
            }
            public InputStream getInputStream(Socket s) throws java.io.IOException { return s.getInputStream(); }
            public OutputStream getOutputStream(Socket s) throws java.io.IOException { return s.getOutputStream(); }
        };
        session = params.openSession(timeout, sf);
        channel = (ChannelSftp) session.openChannel("sftp");
        channel.connect(timeout);
        if (wireEncoding != null) channel.setFilenameEncoding(wireEncoding);
    }

    protected void close() {
        if (channel != null) channel.disconnect();
        if (session != null) session.disconnect();
    }

    public boolean isConnected() { return channel != null && channel.isConnected(); }

    protected String pwd() throws Exception { return channel.pwd(); }
    protected void cd(String dir) throws Exception { channel.cd(dir); }
    protected void mkdir(String dir) throws Exception { channel.mkdir(dir); }
    protected void rmdir(String dir) throws Exception { channel.rmdir(dir); }
    protected void rm(String file) throws Exception { channel.rm(file); }
    protected void mv(String from, String to) throws Exception { channel.rename(from, to); }
    protected void touch(String path, Date date) throws Exception { channel.setMtime(path, (int) (date.getTime() / 1000)); }
    protected InputStream get(String remote, boolean ascii) throws Exception { return channel.get(remote); }
    protected OutputStream put(String remote, boolean ascii) throws Exception { return channel.put(remote); }
    protected void done() { }

    private SftpFile file(String path, String name, SftpATTRS a) throws Exception {
        return new SftpFile(name, a, a.isLink() ? channel.readlink(path) : "");
    }

    protected List<SftpFile> list() throws Exception {
        List<SftpFile> out = new ArrayList<>();
        for (Object o : channel.ls(".")) {
            ChannelSftp.LsEntry e = (ChannelSftp.LsEntry) o;
            if (e.getFilename().equals(".") || e.getFilename().equals("..")) continue;
            out.add(file(e.getFilename(), e.getFilename(), e.getAttrs()));
        }
        return out;
    }

    protected FileTransferRemoteFile stat(String path) throws Exception {
        try {
            return file(path, path.substring(path.lastIndexOf('/') + 1), channel.lstat(path));
        } catch (com.jcraft.jsch.SftpException e) {
            if (e.id == ChannelSftp.SSH_FX_NO_SUCH_FILE) return null;
            throw e;
        }
    }

    private static SftpException fail(com.jcraft.jsch.SftpException e) { return new SftpException(e.getMessage(), e); }

    public boolean isDirectory(String path) throws SftpException {
        try { return channel.stat(path).isDir(); } catch (com.jcraft.jsch.SftpException e) { throw fail(e); }
    }

    /** e.g. "drwxr-xr-x" */
    public String getFilePermissions(String path) throws SftpException {
        try { return channel.stat(path).getPermissionsString(); } catch (com.jcraft.jsch.SftpException e) { throw fail(e); }
    }

    /** The callers pass the octal digits as a decimal number (755 for rwxr-xr-x). */
    public void setFilePermissions(String path, int permissions) throws SftpException {
        try { channel.chmod(Integer.parseInt(Integer.toString(permissions), 8), path); } catch (com.jcraft.jsch.SftpException e) { throw fail(e); }
    }
}
