package com.sshtools.sftp;

public class DirectoryOperation { }
