package com.maverick.sftp;

public class SftpSubsystemChannel { }
