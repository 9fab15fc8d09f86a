package com.sshtools.publickey;

public class SshPrivateKeyFileFactory { }
