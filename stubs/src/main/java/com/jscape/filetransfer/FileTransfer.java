// Stand-in for the JSCAPE file transfer library (com.jscape.filetransfer.FileTransfer), which no
// registry serves. The common part of FTP/FTPS (com.jscape.inet.ftp.Ftp, hands on to commons-net)
// and SFTP (com.jscape.inet.sftp.Sftp / SftpTransfer, hands on to JSch): local/remote name
// handling, transfers with progress, ASCII/auto mode, recursive directory work and the events.
package com.jscape.filetransfer;

import java.io.*;
import java.util.*;

public abstract class FileTransfer {
    private final List<FileTransferListener> listeners = new ArrayList<>();
    private File localDir = new File(System.getProperty("user.dir"));
    private boolean ascii, auto;
    protected boolean debug;
    protected int timeout;
    protected String wireEncoding;

    // ---- what each protocol supplies ----
    protected abstract String host();
    protected abstract void open() throws Exception;
    protected abstract void close() throws Exception;
    public abstract boolean isConnected();
    protected abstract String pwd() throws Exception;
    protected abstract void cd(String dir) throws Exception;
    protected abstract List<? extends FileTransferRemoteFile> list() throws Exception;
    protected abstract void mkdir(String dir) throws Exception;
    protected abstract void rmdir(String dir) throws Exception;
    protected abstract void rm(String file) throws Exception;
    protected abstract void mv(String from, String to) throws Exception;
    protected abstract FileTransferRemoteFile stat(String path) throws Exception; // null if absent
    protected abstract void touch(String path, Date date) throws Exception;
    protected abstract InputStream get(String remote, boolean ascii) throws Exception;
    protected abstract OutputStream put(String remote, boolean ascii) throws Exception;
    protected abstract void done() throws Exception; // after a get/put stream is closed
    /** Line end to write on upload in ASCII mode when the protocol does not convert itself; null if it does. */
    protected String asciiLineEnd(boolean upload) { return null; }

    public Object getImplementation() { return this; }

    public void addFileTransferListener(FileTransferListener l) { listeners.add(l); }

    protected void fire(java.util.function.Consumer<FileTransferListener> ev) {
        for (FileTransferListener l : new ArrayList<>(listeners)) ev.accept(l);
    }

    protected static FileTransferException fail(Exception e) {
        if (e instanceof FileTransferException) return (FileTransferException) e;
        return new FileTransferException(e.getMessage() != null ? e.getMessage() : e.toString(), e);
    }

    public void setDebug(boolean debug) { this.debug = debug; }
    public void setTimeout(int timeout) { this.timeout = timeout; }
    public void setWireEncoding(String encoding) { this.wireEncoding = encoding; }
    public void setPassive(boolean passive) { }
    public void setLocalDir(File dir) { localDir = dir; }
    public void setAscii() { ascii = true; auto = false; }
    public void setBinary() { ascii = false; auto = false; }
    public void setAuto(boolean auto) { this.auto = auto; }

    private static final Set<String> TEXT = new HashSet<>(Arrays.asList("txt", "csv", "htm", "html", "xml",
            "css", "js", "java", "properties", "ini", "log", "sql", "sh", "bat", "cfg", "conf", "php", "pl", "jsp", "asp"));

    private boolean asciiFor(String name) {
        if (!auto) return ascii;
        int dot = name.lastIndexOf('.');
        return dot >= 0 && TEXT.contains(name.substring(dot + 1).toLowerCase());
    }

    public void connect() throws FileTransferException {
        try { open(); } catch (Exception e) { throw fail(e); }
        String h = host();
        fire(l -> l.connected(new FileTransferConnectedEvent(this, h)));
    }

    public void disconnect() {
        try { close(); } catch (Exception e) { /* connection is gone either way */ }
        String h = host();
        fire(l -> l.disconnected(new FileTransferDisconnectedEvent(this, h)));
    }

    public String getDir() throws FileTransferException {
        try { return pwd(); } catch (Exception e) { throw fail(e); }
    }

    public void setDir(String dir) throws FileTransferException {
        try { cd(dir); } catch (Exception e) { throw fail(e); }
        String d = getDir();
        fire(l -> l.changeDir(new FileTransferChangeDirEvent(this, d)));
    }

    public void setDirUp() throws FileTransferException { setDir(".."); }

    public Enumeration getDirListing() throws FileTransferException {
        try { return Collections.enumeration(list()); } catch (Exception e) { throw fail(e); }
    }

    public Enumeration getNameListing() throws FileTransferException {
        Vector<String> names = new Vector<>();
        try { for (FileTransferRemoteFile f : list()) names.add(f.getFilename()); } catch (Exception e) { throw fail(e); }
        return names.elements();
    }

    public boolean exists(String path) throws FileTransferException {
        try { return stat(path) != null; } catch (Exception e) { throw fail(e); }
    }

    public Date getFileTimestamp(String path) throws FileTransferException {
        Date d;
        try { d = mtime(path); } catch (Exception e) { throw fail(e); }
        if (d == null) throw new FileTransferException("No such file: " + path);
        return d;
    }

    protected Date mtime(String path) throws Exception {
        FileTransferRemoteFile f = stat(path);
        return f == null ? null : f.getFileDate();
    }

    public void setFileTimestamp(String path, Date date) throws FileTransferException {
        try { touch(path, date); } catch (Exception e) { throw fail(e); }
    }

    public void makeDir(String dir) throws FileTransferException {
        try { mkdir(dir); } catch (Exception e) { throw fail(e); }
        fire(l -> l.createDir(new FileTransferCreateDirEvent(this, dir)));
    }

    public void makeDirRecursive(String dir) throws FileTransferException {
        String path = dir.startsWith("/") ? "" : null;
        for (String part : dir.split("/")) {
            if (part.isEmpty()) continue;
            path = path == null ? part : path + "/" + part;
            if (!exists(path)) makeDir(path);
        }
    }

    public void deleteFile(String file) throws FileTransferException {
        try { rm(file); } catch (Exception e) { throw fail(e); }
        fire(l -> l.deleteFile(new FileTransferDeleteFileEvent(this, file)));
    }

    public void deleteDir(String dir, boolean recursive) throws FileTransferException {
        if (recursive) {
            String back = getDir();
            setDir(dir);
            try {
                List<? extends FileTransferRemoteFile> files;
                try { files = list(); } catch (Exception e) { throw fail(e); }
                for (FileTransferRemoteFile f : files) {
                    if (f.isDirectory() && !f.isLink()) deleteDir(f.getFilename(), true);
                    else deleteFile(f.getFilename());
                }
            } finally {
                setDir(back);
            }
        }
        try { rmdir(dir); } catch (Exception e) { throw fail(e); }
        fire(l -> l.deleteDir(new FileTransferDeleteDirEvent(this, dir)));
    }

    public void renameFile(String from, String to) throws FileTransferException {
        try { mv(from, to); } catch (Exception e) { throw fail(e); }
        fire(l -> l.renameFile(new FileTransferRenameFileEvent(this, from, to)));
    }

    private File local(String name) {
        File f = new File(name);
        return f.isAbsolute() ? f : new File(localDir, name);
    }

    public void download(String remote) throws FileTransferException {
        download(new File(remote).getName(), remote);
    }

    public void download(String localName, String remote) throws FileTransferException {
        File target = local(localName);
        long total;
        try { FileTransferRemoteFile f = stat(remote); total = f == null ? -1 : f.getFilesize(); } catch (Exception e) { throw fail(e); }
        boolean asc = asciiFor(remote);
        try (InputStream in = get(remote, asc); OutputStream out = new FileOutputStream(target)) {
            copy(in, out, remote, total, asc ? asciiLineEnd(false) : null);
        } catch (Exception e) { throw fail(e); }
        try { done(); } catch (Exception e) { throw fail(e); }
        fire(l -> l.download(new FileTransferDownloadEvent(this, target.getPath())));
    }

    public void upload(File file) throws FileTransferException { upload(file.getPath(), file.getName()); }

    public void upload(String localName) throws FileTransferException {
        upload(localName, new File(localName).getName());
    }

    public void upload(String localName, String remote) throws FileTransferException {
        File source = local(localName);
        boolean asc = asciiFor(source.getName());
        try (InputStream in = new FileInputStream(source); OutputStream out = put(remote, asc)) {
            copy(in, out, source.getName(), source.length(), asc ? asciiLineEnd(true) : null);
        } catch (Exception e) { throw fail(e); }
        try { done(); } catch (Exception e) { throw fail(e); }
        fire(l -> l.upload(new FileTransferUploadEvent(this, remote)));
    }

    public void downloadDir(String remoteDir) throws FileTransferException {
        File before = localDir;
        File target = local(new File(remoteDir).getName());
        target.mkdirs();
        String back = getDir();
        setDir(remoteDir);
        localDir = target;
        try {
            List<? extends FileTransferRemoteFile> files;
            try { files = list(); } catch (Exception e) { throw fail(e); }
            for (FileTransferRemoteFile f : files) {
                if (f.getFilename().equals(".") || f.getFilename().equals("..")) continue;
                if (f.isDirectory()) downloadDir(f.getFilename());
                else download(f.getFilename());
            }
        } finally {
            localDir = before;
            setDir(back);
        }
    }

    public void uploadDir(File dir) throws FileTransferException {
        if (!exists(dir.getName())) makeDir(dir.getName());
        String back = getDir();
        setDir(dir.getName());
        try {
            File[] files = dir.listFiles();
            if (files != null) for (File f : files) {
                if (f.isDirectory()) uploadDir(f);
                else upload(f);
            }
        } finally {
            setDir(back);
        }
    }

    /** Copies with progress events; lineEnd != null rewrites every line end (CR, LF, CRLF) to it. */
    private void copy(InputStream in, OutputStream out, String name, long total, String lineEnd) throws IOException {
        byte[] buf = new byte[32768];
        long done = 0;
        boolean cr = false;
        byte[] eol = lineEnd == null ? null : lineEnd.getBytes();
        OutputStream o = new BufferedOutputStream(out);
        for (int n; (n = in.read(buf)) > 0; ) {
            if (eol == null) o.write(buf, 0, n);
            else for (int i = 0; i < n; i++) {
                byte b = buf[i];
                if (b == '\n' && cr) { cr = false; continue; }
                cr = b == '\r';
                if (b == '\r' || b == '\n') o.write(eol); else o.write(b);
            }
            done += n;
            long d = done;
            fire(l -> l.progress(new FileTransferProgressEvent(this, name, d, total)));
        }
        o.flush();
    }
}
