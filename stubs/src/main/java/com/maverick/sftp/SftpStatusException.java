package com.maverick.sftp;

public class SftpStatusException extends Exception { }
