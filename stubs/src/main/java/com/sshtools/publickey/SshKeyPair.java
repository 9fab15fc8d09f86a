package com.sshtools.publickey;

public class SshKeyPair { }
