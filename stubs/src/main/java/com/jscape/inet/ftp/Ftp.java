// Stand-in for the JSCAPE FTP library (com.jscape.inet.ftp.Ftp), which no registry serves. It hands
// on to commons-net's FTPClient; the transfer logic and events are those of the stand-in FileTransfer.
package com.jscape.inet.ftp;

import com.jscape.filetransfer.*;
import org.apache.commons.net.ProtocolCommandEvent;
import org.apache.commons.net.ProtocolCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.*;

public class Ftp extends FileTransfer {
    protected final FTPClient client;
    private final String host, user, password;
    private final int port;
    private boolean passive = true;

    public Ftp(String host, String user, String password, int port) {
        this(new FTPClient(), host, user, password, port);
    }

    protected Ftp(FTPClient client, String host, String user, String password, int port) {
        this.client = client;
        this.host = host;
        this.user = user;
        this.password = password;
        this.port = port;
        client.addProtocolCommandListener(new ProtocolCommandListener() {
            public void protocolCommandSent(ProtocolCommandEvent e) {
                String c = e.getMessage().trim();
                if (debug) System.out.println(c.startsWith("PASS") ? "PASS ***" : c);
                fire(l -> l.commandSent(new FileTransferCommandEvent(Ftp.this, c)));
            }
            public void protocolReplyReceived(ProtocolCommandEvent e) {
                String r = e.getMessage().trim();
                if (debug) System.out.println(r);
                fire(l -> l.responseReceived(new FileTransferResponseEvent(Ftp.this, r)));
            }
        });
    }

    protected String host() { return host; }

    protected void open() throws Exception {
        if (wireEncoding != null) client.setControlEncoding(wireEncoding);
        if (timeout > 0) { client.setConnectTimeout(timeout); client.setDefaultTimeout(timeout); }
        client.connect(host, port);
        if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
            String reply = client.getReplyString();
            client.disconnect();
            throw new FtpException(reply.trim());
        }
        if (timeout > 0) client.setSoTimeout(timeout);
        afterConnect();
        if (!client.login(user, password)) {
            String reply = client.getReplyString();
            client.disconnect();
            throw new FtpException(reply.trim());
        }
        afterLogin();
        client.setFileType(FTP.BINARY_FILE_TYPE);
        setPassive(passive);
    }

    protected void afterConnect() throws Exception { }
    protected void afterLogin() throws Exception { }

    protected void close() throws Exception {
        if (!client.isConnected()) return;
        try { client.logout(); } finally { client.disconnect(); }
    }

    public boolean isConnected() { return client.isConnected(); }

    public void setPassive(boolean passive) {
        this.passive = passive;
        if (passive) client.enterLocalPassiveMode(); else client.enterLocalActiveMode();
    }

    private FtpException failure() { return new FtpException(client.getReplyString() == null ? "FTP failure" : client.getReplyString().trim()); }
    private void check(boolean ok) throws FtpException { if (!ok) throw failure(); }

    protected String pwd() throws Exception { String d = client.printWorkingDirectory(); if (d == null) throw failure(); return d; }
    protected void cd(String dir) throws Exception { check(client.changeWorkingDirectory(dir)); }
    protected void mkdir(String dir) throws Exception { check(client.makeDirectory(dir)); }
    protected void rmdir(String dir) throws Exception { check(client.removeDirectory(dir)); }
    protected void rm(String file) throws Exception { check(client.deleteFile(file)); }
    protected void mv(String from, String to) throws Exception { check(client.rename(from, to)); }

    protected List<FtpFile> list() throws Exception { return list(null); }

    private List<FtpFile> list(String dir) throws Exception {
        FTPFile[] files = dir == null ? client.listFiles() : client.listFiles(dir);
        if (!FTPReply.isPositiveCompletion(client.getReplyCode())) throw failure();
        String base = dir == null ? pwd() : dir.startsWith("/") ? dir : pwd() + "/" + dir;
        List<FtpFile> out = new ArrayList<>();
        for (FTPFile f : files)
            if (f != null && !f.getName().equals(".") && !f.getName().equals("..")) out.add(new FtpFile(this, base, f));
        return out;
    }

    protected FileTransferRemoteFile stat(String path) throws Exception {
        int slash = path.lastIndexOf('/');
        String name = path.substring(slash + 1);
        for (FtpFile f : slash < 0 ? list() : list(slash == 0 ? "/" : path.substring(0, slash)))
            if (f.getFilename().equals(name)) return f;
        return null;
    }

    protected Date mtime(String path) throws Exception {
        Calendar c = client.mdtmCalendar(path); // exact time (MDTM); a listing may show the day only
        return c != null ? c.getTime() : super.mtime(path);
    }

    protected void touch(String path, Date date) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        check(client.setModificationTime(path, f.format(date)));
    }

    protected InputStream get(String remote, boolean ascii) throws Exception {
        check(client.setFileType(ascii ? FTP.ASCII_FILE_TYPE : FTP.BINARY_FILE_TYPE));
        InputStream in = client.retrieveFileStream(remote);
        if (in == null) throw failure();
        return in;
    }

    protected OutputStream put(String remote, boolean ascii) throws Exception {
        check(client.setFileType(ascii ? FTP.ASCII_FILE_TYPE : FTP.BINARY_FILE_TYPE));
        OutputStream out = client.storeFileStream(remote);
        if (out == null) throw failure();
        return out;
    }

    protected void done() throws Exception { check(client.completePendingCommand()); }

    /** Sends a raw command and answers the server's whole reply. */
    public String issueCommand(String command) throws FtpException {
        try {
            client.sendCommand(command);
            return client.getReplyString();
        } catch (java.io.IOException e) {
            throw new FtpException(e.getMessage());
        }
    }

    public FtpFile getMachineFileListing(String filename) throws FtpException {
        try {
            FileTransferRemoteFile f = stat(filename);
            if (f == null) throw new FtpException("No such file: " + filename);
            return (FtpFile) f;
        } catch (FtpException e) {
            throw e;
        } catch (Exception e) {
            throw new FtpException(e.getMessage());
        }
    }
}
