package com.maverick.sftp;

public class SftpFileAttributes { }
