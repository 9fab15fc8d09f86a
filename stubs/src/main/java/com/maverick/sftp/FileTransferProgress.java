package com.maverick.sftp;

public interface FileTransferProgress { }
