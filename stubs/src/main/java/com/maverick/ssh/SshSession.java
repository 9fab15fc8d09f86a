package com.maverick.ssh;

public interface SshSession { }
