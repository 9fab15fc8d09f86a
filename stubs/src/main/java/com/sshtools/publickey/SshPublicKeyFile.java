package com.sshtools.publickey;

public class SshPublicKeyFile { }
