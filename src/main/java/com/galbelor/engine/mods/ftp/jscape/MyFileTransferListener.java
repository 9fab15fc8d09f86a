package com.galbelor.engine.mods.ftp.jscape;

import com.galbelor.engine.utils.Log;
import com.jscape.filetransfer.FileTransferChangeDirEvent;
import com.jscape.filetransfer.FileTransferCommandEvent;
import com.jscape.filetransfer.FileTransferConnectedEvent;
import com.jscape.filetransfer.FileTransferCreateDirEvent;
import com.jscape.filetransfer.FileTransferDeleteDirEvent;
import com.jscape.filetransfer.FileTransferDeleteFileEvent;
import com.jscape.filetransfer.FileTransferDisconnectedEvent;
import com.jscape.filetransfer.FileTransferDownloadEvent;
import com.jscape.filetransfer.FileTransferListener;
import com.jscape.filetransfer.FileTransferProgressEvent;
import com.jscape.filetransfer.FileTransferRenameFileEvent;
import com.jscape.filetransfer.FileTransferResponseEvent;
import com.jscape.filetransfer.FileTransferSslHandshakeEvent;
import com.jscape.filetransfer.FileTransferUploadEvent;

import java.io.File;

/**
 * Listener for File Transfer activities.
 */
public class MyFileTransferListener implements FileTransferListener {

    // this file keeps the details of all file transfer activities logged
    File taskLogFile = null;

    // prefix put in front of every logged message
    String header = null;

    /**
     * Null arguments leave the fields null, which turns off the header prefix or the file copy in
     * logResponseData.
     */
    public MyFileTransferListener(File taskLogFile,String header) {
        if (taskLogFile != null)
            this.taskLogFile = taskLogFile;
        if (header != null)
            this.header = header;
    }

    /**
     * Logs the transfer response events and prints it in the console ,
     * and also to the logfile if it exists
     *
     * @param message The message to be logged
     */
    void logResponseData(String message) {
        // The header is prefixed before both outputs, so console and file lines are identical.
        if (header != null)
            message = header + message;

        // Every message goes to the console; the task log file gets a copy only when one was
        // given.
        Log.log(Log.out, message);
        if (taskLogFile != null)
            Log.log(taskLogFile, message);
    }

    /**
     * Triggered when connected event occurs.
     *
     * @param ftce FileTransferConnectedEvent
     */
    public void connected(FileTransferConnectedEvent ftce) {
        logResponseData("Connected to server: " + ftce.getHostname());
    }

    /**
     * Triggered when disconnected event occurs.
     *
     * @param ftde FileTransferDisconnectedEvent
     */
    public void disconnected(FileTransferDisconnectedEvent ftde) {
        logResponseData("Disconnected from server: " + ftde.getHostname());
    }

    /**
     * Triggered when upload event occurs
     *
     * @param ftue FileTransferUploadEvent
     */
    public void upload(FileTransferUploadEvent ftue) {
        logResponseData("File uploaded: " + ftue.getPath());
    }

    /**
     * Triggered when download event occurs.
     *
     * @param ftde FileTransferDownloadEvent
     */
    public void download(FileTransferDownloadEvent ftde) {
        logResponseData("File downloaded: " + ftde.getPath());
    }

    /**
     * Triggered when progress event occurs. Progress is not logged.
     *
     * @param ftpe FileTransferProgressEvent
     */
    public void progress(FileTransferProgressEvent ftpe) {
    }

    /**
     * Triggered when command sent event occurs.
     *
     * @param ftce FileTransferCommandEvent
     */
    public void commandSent(FileTransferCommandEvent ftce) {
        // Any command whose text contains PASS is logged with its argument masked, so no password
        // reaches the console or the task log.
        if (ftce.getCommand().indexOf("PASS") > -1) {
            logResponseData("Command : PASS ***");
        } else
            logResponseData("Command : " + ftce.getCommand());
    }

    /**
     * Triggered when response received event occurs.
     *
     * @param frre FileTransferResponseEvent
     */
    public void responseReceived(FileTransferResponseEvent frre) {
        logResponseData("Response : " + frre.getResponse());
    }

    /**
     * Triggered when delete dir event occurs.
     *
     * @param fdde FileTransferDeleteDirEvent
     */
    public void deleteDir(FileTransferDeleteDirEvent fdde) {
        logResponseData("Directory deleted : " + fdde.getPath());
    }

    /**
     * Triggered when delete file event occurs.
     *
     * @param fde FileTransferDeleteFileEvent
     */
    public void deleteFile(FileTransferDeleteFileEvent fde) {
        logResponseData("File deleted : " + fde.getPath());
    }

    /**
     * Triggered when rename file event occurs.
     *
     * @param frre FileTransferRenameFileEvent
     */
    public void renameFile(FileTransferRenameFileEvent frre) {
        logResponseData("File renamed from : " + frre.getOldFile() + " , to :" + frre.getNewFile());
    }

    /**
     * Triggered when create dir event occurs.
     *
     * @param fcde FileTransferCreateDirEvent
     */
    public void createDir(FileTransferCreateDirEvent fcde) {
        logResponseData("Directory created : " + fcde.getPath());
    }

    /**
     * Triggered when change dir event occurs.
     *
     * @param fcde FileTransferChangeDirEvent
     */
    public void changeDir(FileTransferChangeDirEvent fcde) {
        logResponseData("Working directory changed to : " + fcde.getDirectory());
    }

    /**
     * Triggered when ssl handshake event occurs.
     *
     * @param ssle FileTransferSslHandshakeEvent
     */
    public void sslHandshakeCompleted(FileTransferSslHandshakeEvent ssle) {
        // No event details are logged for the handshake, only the fact that it finished.
        logResponseData("HandShake Completed");

    }

}
