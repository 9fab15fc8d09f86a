package com.maverick.ssh.components;

public class SshKeyPair { }
