// Stand-in for the JSCAPE SSH library (com.jscape.inet.ssh.SshTask), which no registry serves: one
// command of a stand-in SshScript (wait for the start prompt, send the command, wait for the end prompt).
package com.jscape.inet.ssh;

import java.util.regex.Pattern;

public class SshTask {
    public static final int PENDING = 0, RUNNING = 1, COMPLETE = 2, FAILED = 3;
    private static final String[] NAMES = {"PENDING", "RUNNING", "COMPLETE", "FAILED"};
    private final String startPrompt, command, endPrompt;
    private boolean startRegex, endRegex;
    private volatile int status = PENDING;

    public SshTask(String startPrompt, String command, String endPrompt) {
        this.startPrompt = startPrompt;
        this.command = command;
        this.endPrompt = endPrompt;
    }

    public void setStartPromptRegex(boolean regex) { startRegex = regex; }
    public void setEndPromptRegex(boolean regex) { endRegex = regex; }
    public String getCommand() { return command; }
    public int getStatus() { return status; }
    public String getStatusString(int status) { return status >= 0 && status < NAMES.length ? NAMES[status] : "UNKNOWN"; }
    public boolean isComplete() { return status == COMPLETE || status == FAILED; }

    void setStatus(int status) { this.status = status; }

    /** true when the text holds the start (or end) prompt; an empty or absent prompt always matches */
    boolean seen(String text, boolean start) {
        String p = start ? startPrompt : endPrompt;
        if (p == null || p.isEmpty()) return true;
        return (start ? startRegex : endRegex) ? Pattern.compile(p).matcher(text).find() : text.contains(p);
    }
}
