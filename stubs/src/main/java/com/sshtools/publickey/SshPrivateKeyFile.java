package com.sshtools.publickey;

public class SshPrivateKeyFile { }
