// Stand-in for the JSCAPE SSH library (com.jscape.inet.ssh.SshScript), which no registry serves. It
// runs its SshTasks one after the other over the stand-in Ssh (JSch shell channel): the next task
// starts when the shell is connected and the one before has ended.
package com.jscape.inet.ssh;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SshScript implements SshListener {
    private final Ssh ssh;
    private final List<SshScriptListener> listeners = new CopyOnWriteArrayList<>();
    private final LinkedList<SshTask> queue = new LinkedList<>();
    private SshTask current;
    private boolean sent, connected;
    private final StringBuilder seen = new StringBuilder();

    public SshScript(Ssh ssh) {
        this.ssh = ssh;
        connected = ssh.isConnected();
        ssh.addSshListener(this);
    }

    public void addSshScriptListener(SshScriptListener l) { listeners.add(l); }

    public synchronized void addTask(SshTask task) {
        queue.add(task);
        advance();
    }

    /** Starts the next task when none runs, sends its command once the start prompt was seen and
     *  ends it once the end prompt was seen. */
    private void advance() {
        while (true) {
            if (current == null) {
                if (!connected || queue.isEmpty()) return;
                current = queue.removeFirst();
                current.setStatus(SshTask.RUNNING);
                sent = false;
                SshTaskStartEvent e = new SshTaskStartEvent(this, current);
                for (SshScriptListener l : listeners) l.taskStart(e);
            }
            if (!sent) {
                if (!current.seen(seen.toString(), true)) return;
                seen.setLength(0);
                sent = true;
                try {
                    ssh.send(current.getCommand() + "\n");
                } catch (SshException ex) {
                    end(false, ex);
                    continue;
                }
            }
            if (!current.seen(seen.toString(), false)) return;
            seen.setLength(0);
            end(true, null);
        }
    }

    private void end(boolean ok, Exception ex) {
        SshTask task = current;
        current = null;
        task.setStatus(ok ? SshTask.COMPLETE : SshTask.FAILED);
        for (SshScriptListener l : listeners) {
            if (ok) l.taskEnd(new SshTaskEndEvent(this, task));
            else l.taskFailed(new SshTaskFailedEvent(this, task, ex));
        }
    }

    public synchronized void connected(SshConnectedEvent e) {
        connected = true;
        advance();
    }

    public synchronized void disconnected(SshDisconnectedEvent e) {
        connected = false;
        if (current != null) end(false, new SshException("Disconnected while running: " + current.getCommand(), null));
        while (!queue.isEmpty()) {
            current = queue.removeFirst();
            end(false, new SshException("Disconnected before running: " + current.getCommand(), null));
        }
    }

    public synchronized void dataReceived(SshDataReceivedEvent e) {
        seen.append(e.getData());
        advance();
    }
}
