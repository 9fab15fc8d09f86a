// Stand-in for the JSCAPE SSH library (com.jscape.inet.ssh.SshListener), which no registry serves;
// called by the stand-in Ssh (JSch shell channel).
package com.jscape.inet.ssh;

public interface SshListener {
    void connected(SshConnectedEvent e);
    void disconnected(SshDisconnectedEvent e);
    void dataReceived(SshDataReceivedEvent e);
}
