package com.maverick.ssh;

public class SshClient { }
