// Stand-in for the JSCAPE SSH library (com.jscape.inet.ssh.SshScriptListener), which no registry
// serves; called by the stand-in SshScript.
package com.jscape.inet.ssh;

public interface SshScriptListener {
    void taskStart(SshTaskStartEvent e);
    void taskEnd(SshTaskEndEvent e);
    void taskFailed(SshTaskFailedEvent e);
    void taskTimeout(SshTaskTimeoutEvent e);
}
