// Stand-in for the JSCAPE SSH library (com.jscape.inet.ssh.Ssh), which no registry serves. It hands on
// to a JSch shell channel (with a terminal). Received text is passed to the listeners as it arrives,
// with every line break passed on as its own piece of data.
package com.jscape.inet.ssh;

import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.Session;
import com.jscape.inet.ssh.util.SshParameters;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Ssh {
    private static final Pattern PIECES = Pattern.compile("\r\n|\r|\n|[^\r\n]+");
    private final SshParameters params;
    private final List<SshListener> listeners = new CopyOnWriteArrayList<>();
    private Session session;
    private ChannelShell channel;
    private OutputStream toRemote;
    private boolean open;

    public Ssh(SshParameters params) { this.params = params; }

    public void addSshListener(SshListener l) { listeners.add(l); }

    public boolean isConnected() { return channel != null && channel.isConnected(); }

    public void connect() throws SshException {
        try {
            session = params.openSession(0, null);
            channel = (ChannelShell) session.openChannel("shell");
            channel.setPty(true);
            OutputStream fromRemote = new OutputStream() {
                public void write(int b) { write(new byte[] {(byte) b}, 0, 1); }
                public void write(byte[] b, int off, int len) {
                    Matcher m = PIECES.matcher(new String(b, off, len, StandardCharsets.UTF_8));
                    while (m.find()) {
                        SshDataReceivedEvent e = new SshDataReceivedEvent(Ssh.this, m.group());
                        for (SshListener l : listeners) l.dataReceived(e);
                    }
                }
                public void close() { closed(); }
            };
            channel.setOutputStream(fromRemote);
            channel.setExtOutputStream(fromRemote, true);
            toRemote = channel.getOutputStream();
            channel.connect();
        } catch (Exception e) {
            if (session != null) session.disconnect();
            throw new SshException(e.getMessage(), e);
        }
        open = true;
        SshConnectedEvent e = new SshConnectedEvent(this, params.getHost());
        for (SshListener l : listeners) l.connected(e);
    }

    /** Sends text to the remote shell as typed. */
    public void send(String data) throws SshException {
        try {
            toRemote.write(data.getBytes(StandardCharsets.UTF_8));
            toRemote.flush();
        } catch (IOException e) {
            throw new SshException(e.getMessage(), e);
        }
    }

    public void disconnect() {
        if (channel != null) channel.disconnect();
        if (session != null) session.disconnect();
        closed();
    }

    private synchronized void closed() {
        if (!open) return;
        open = false;
        SshDisconnectedEvent e = new SshDisconnectedEvent(this, params.getHost());
        for (SshListener l : listeners) l.disconnected(e);
    }
}
