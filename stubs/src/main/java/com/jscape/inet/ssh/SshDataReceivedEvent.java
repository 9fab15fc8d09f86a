// Stand-in for the JSCAPE SSH library (com.jscape.inet.ssh), which no registry serves; fired by the
// stand-in Ssh / SshScript (JSch shell channel) when the thing happens.
package com.jscape.inet.ssh;

public class SshDataReceivedEvent extends java.util.EventObject {
    private final String data;
    public SshDataReceivedEvent(Object source, String data) { super(source); this.data = data; }
    public String getData() { return data; }
}
