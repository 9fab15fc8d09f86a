package com.maverick.sftp;

public class TransferCancelledException extends Exception { }
