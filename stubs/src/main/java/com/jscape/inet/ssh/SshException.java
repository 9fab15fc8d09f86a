// Stand-in for the JSCAPE SSH library (com.jscape.inet.ssh.SshException), which no registry serves;
// carries the failures of JSch.
package com.jscape.inet.ssh;

public class SshException extends Exception {
    public SshException(String message, Throwable cause) { super(message, cause); }
}
