package com.maverick.ssh.components;

public class SshPublicKey { }
