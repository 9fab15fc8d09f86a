// Stand-in for the JSCAPE SSH library (com.jscape.inet.ssh), which no registry serves; fired by the
// stand-in Ssh / SshScript (JSch shell channel) when the thing happens.
package com.jscape.inet.ssh;

public class SshConnectedEvent extends java.util.EventObject {
    private final String host;
    public SshConnectedEvent(Object source, String host) { super(source); this.host = host; }
    public String getHost() { return host; }
}
