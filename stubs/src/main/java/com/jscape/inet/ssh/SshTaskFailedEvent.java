// Stand-in for the JSCAPE SSH library (com.jscape.inet.ssh), which no registry serves; fired by the
// stand-in Ssh / SshScript (JSch shell channel) when the thing happens.
package com.jscape.inet.ssh;

public class SshTaskFailedEvent extends java.util.EventObject {
    private final SshTask task;
    private final Exception exception;
    public SshTaskFailedEvent(Object source, SshTask task, Exception exception) { super(source); this.task = task; this.exception = exception; }
    public SshTask getTask() { return task; }
    public Exception getException() { return exception; }
}
