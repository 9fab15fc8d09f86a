// Stand-in for the JSCAPE SSH library (com.jscape.inet.ssh), which no registry serves; fired by the
// stand-in Ssh / SshScript (JSch shell channel) when the thing happens.
package com.jscape.inet.ssh;

public class SshTaskEndEvent extends java.util.EventObject {
    private final SshTask task;
    public SshTaskEndEvent(Object source, SshTask task) { super(source); this.task = task; }
    public SshTask getTask() { return task; }
}
