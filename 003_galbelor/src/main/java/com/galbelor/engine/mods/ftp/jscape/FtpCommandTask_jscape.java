/*
 * Runs a scripted FTP or FTPS session on its own thread. The constructor stores a parameter array
 * (task title, connection profile, command script); run passes it to ftpCommandTask, which builds
 * the log header and task log file, calls loadTaskData and, if that succeeds, calls ftpCommands.
 * ftpCommands splits the script on "*EOL*" and connects through FtpConnect_jscape. Each line then
 * runs either as a "$$" verb mapped onto FileTransfer calls or as a raw command sent to the
 * server, whose reply is stored in a per-line dynamic variable. The result is left in the public
 * exitCode field, and every message goes to both the main log and the task log through
 * logResponseData.
 */
package com.galbelor.engine.mods.ftp.jscape;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.jscape.filetransfer.FileTransfer;
import com.jscape.filetransfer.FileTransferException;
import com.jscape.filetransfer.FileTransferRemoteFile;
import com.jscape.inet.ftp.Ftp;
import com.jscape.inet.ftps.Ftps;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * Subclass of Thread, so callers start it and later read exitCode, because run itself returns
 * nothing.
 */
public class FtpCommandTask_jscape extends Thread {

    /**
     * Prefix of every log line, built as "type - title - " so entries from concurrent tasks can be
     * told apart.
     */
    String header;
    String profile;
    String commands;
    File taskLogFile;
    /**
     * Result of the last run: 0 success, 1 connection, listing or unexpected failure, 3 invalid
     * local directory, 4 unknown "$$" verb, 100 unreadable parameters.
     */
    public int exitCode;
    String taskType;
    String taskTitle;
    /**
     * Session opened in ftpCommands; it stays null if connecting fails, which the finally block
     * relies on.
     */
    FileTransfer fileTransfer;
    String[] par;

    @Override
    public void run() {
        // The int returned here is discarded, so the outcome is only visible through exitCode.
        ftpCommandTask(par);
    }

    public FtpCommandTask_jscape(String[] par) {
        this.par = par;
    }

    /**
     * The header and taskLogFile must be set before loadTaskData runs, because its error path
     * already logs through logResponseData.
     */
    int ftpCommandTask(String[] par) {
        exitCode = 0;
        taskType = Messages.getString("TaskTypes.FTP_COMMAND-J");
        taskTitle = par[0];
        header = taskType + " - " + taskTitle + " - ";
        // The task log is a file named after the task title inside the task logs folder.
        taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle); //get the full path to the task log file

        //load the taskData from the parameters
        exitCode = loadTaskData(par);

        // Only loadTaskData produces 100, so no connection is attempted when the parameters could
        // not be read.
        if (exitCode == 100) {
            return exitCode;
        }

        //connect and perform the commands
        exitCode = ftpCommands();

        return exitCode;
    }

    /**
     * Expects par[1] to be the profile, whose variables are resolved once here, and par[2] to be
     * the raw script, whose lines are resolved one at a time when they run. A short array throws,
     * which is caught and turned into 100.
     */
    int loadTaskData(String[] par) {

        try {
            //parse the variables
            profile = GetVariables.parseVariables(par[1]);
            commands = par[2];

            return 0;

        } catch (Exception e) { //catch all the rest
            Log.debug(e);
            logResponseData(e.getLocalizedMessage());

            return 100;
        }
    }

    /**
     * Writes the same header-prefixed line to the general output log and to this task's own log
     * file.
     */
    void logResponseData(final String message) {
        final String msg = header + message;

        Log.log(Log.out, msg);
        Log.log(taskLogFile, msg);
    }

    int ftpCommands() {

        try {
            // Splits the script into command lines; for example "PWD*EOL*$$LCD::/tmp" yields two
            // entries, "PWD" and "$$LCD::/tmp".
            ArrayList al = UtilityMethods.getTokens(commands, "*EOL*");

            for (int i = 0; i < al.size(); i++) {
                // Numbering is one-based, so the first line gets Response1. Every line's variable
                // is reset to empty before connecting, so lines that are blank, are "$$" verbs or
                // are never reached after an early return still have a defined empty value.
                VariableUtilities.setDynamicVariable(taskTitle + "::Response" + Integer.toString(i + 1), "");  //initialize the responses...
            }

            logResponseData(Messages.getString("FtpCommandTask.conWaitMsg"));

            final FtpConnect_jscape ftpConnect_jscape = new FtpConnect_jscape();

            // The listener is given the same log file and header, so transfer events land in this
            // task's log.
            fileTransfer = ftpConnect_jscape.connect(profile, taskLogFile, header, new MyFileTransferListener(taskLogFile, header), false);

            // Returning here leaves fileTransfer null, so the finally block does not try to
            // disconnect.
            if (fileTransfer == null) {
                logResponseData("Failed to connect to Server");

                return 1;
            }

            // locDir is the directory that MPUT, MSPUT and MLDEL list; only a $$LCD line changes
            // it.
            String locDir = System.getProperty("user.home");  //the starting local directory is always the user's HOME directory
            logResponseData(Messages.getString("FtpCommandTask.locDirMsg") + locDir + Messages.getString("FtpCommandTask.setLocDirMsg"));

            for (int i = 0; i < al.size(); i++) {
                String reply = "";
                // Blank lines are skipped entirely and their Response variable stays empty.
                String command = al.get(i).toString().trim();

                if (!command.equals("")) {
                    command = GetVariables.parseVariables(command);
                    logResponseData(command);

                    // Verbs take their argument after "::", so "$$LCD::/data/out" gives tokens
                    // "$$LCD" and "/data/out". A verb with no "::" part throws on tokens.get(1),
                    // which ends the whole task with 1. Verbs are matched by prefix in the order
                    // below.
                    if (command.startsWith("$$")) {
                        ArrayList tokens = UtilityMethods.getTokens(command, "::");

                        //LCD
                        if (command.startsWith("$$LCD")) {
                            locDir = tokens.get(1).toString().trim();
                            final File dir = new File(locDir);

                            // A missing or non-directory path stops the whole script with 3
                            // instead of running later lines against the wrong folder.
                            if (!dir.isDirectory()) {
                                logResponseData(Messages.getString("FtpCommandTask.invLocDirMsg") + locDir);

                                return 3;
                            }
                            // Updates the session's local directory along with locDir, so uploads
                            // by bare name and the local listings use the same folder.
                            fileTransfer.setLocalDir(dir);
                            logResponseData(Messages.getString("FtpCommandTask.locDirMsg") + locDir);
                        } //CD
                        else if (command.startsWith("$$CD")) {
                            final String remDir = tokens.get(1).toString().trim();
                            // Changes the remote directory without logging; a failure throws and
                            // ends the task with 1.
                            fileTransfer.setDir(remDir);
                        } //PASV
                        else if (command.startsWith("$$PASV")) {
                            fileTransfer.setPassive(true);
                            logResponseData(Messages.getString("FtpCommandTask.passModMsg"));
                        } //PUT
                        else if (command.startsWith("$$PUT")) {
                            final String filename = tokens.get(1).toString().trim();

                            // A failed single transfer is only logged, and the script goes on to
                            // the next line.
                            try {
                                fileTransfer.upload(new File(filename));
                            } catch (FileTransferException fte) {
                                logResponseData(fte.getLocalizedMessage()); //the ftp error
                                Log.debug(fte);
                            }
                        } //GET
                        else if (command.startsWith("$$GET")) {
                            final String filename = tokens.get(1).toString().trim();

                            try {
                                fileTransfer.download(filename);
                            } catch (FileTransferException fte) {
                                logResponseData(fte.getLocalizedMessage()); //the ftp error
                                Log.debug(fte);
                            }
                        } else if (command.startsWith("$$MPUT")) {
                            // Uploads, by name, each regular file in locDir that matches the
                            // filter; subdirectories are skipped. If locDir cannot be listed,
                            // listFiles returns null and the loop throws, ending the task with 1.
                            final String filter = tokens.get(1).toString().trim();
                            final File f = new File(locDir);
                            final File[] filelist = f.listFiles();

                            for (int k = 0; k < filelist.length; k++) {
                                if (!filelist[k].isDirectory()) {
                                    String filename = filelist[k].getName();

                                    if (FilenameFilter.accept(filename, filter)) {
                                        try {
                                            fileTransfer.upload(filename);
                                        } catch (FileTransferException fte) {
                                            logResponseData(fte.getLocalizedMessage()); //the ftp error
                                            Log.debug(fte);
                                        }
                                    }
                                }
                            }
                        } else if (command.startsWith("$$MGET")) {
                            final String filter = tokens.get(1).toString().trim();
                            // Builds a parsed full listing of the current remote directory so that
                            // directories can be told apart and skipped.
                            final CustomFileTransferRemoteFile[] filelist = new FtpDirectoryListParser_jscape(fileTransfer, fileTransfer.getDir(), FtpDirectoryListParser_jscape.FULL_LISTING).getFileList();

                            // Without a listing nothing can be matched, so the task stops with 1.
                            if (filelist == null) {
                                logResponseData("failed to get directory listing for: " + fileTransfer.getDir());

                                return 1;
                            }

                            for (int k = 0; k < filelist.length; k++) {
                                if (!filelist[k].isDirectory()) {
                                    String filename = filelist[k].getFilename();

                                    if (FilenameFilter.accept(filename, filter)) {
                                        try {
                                            fileTransfer.download(filename);
                                        } catch (FileTransferException fte) {
                                            logResponseData(fte.getLocalizedMessage()); //the ftp error
                                            Log.debug(fte);
                                        }
                                    }
                                }
                            }
                        } else if (command.startsWith("$$MSGET")) {
                            final String filter = tokens.get(1).toString().trim();
                            // Recursive get: matching remote directories are fetched with
                            // downloadDir, matching files with download.
                            final Enumeration enumer = fileTransfer.getDirListing();

                            while (enumer.hasMoreElements()) {
                                final FileTransferRemoteFile remoteFile = (FileTransferRemoteFile) enumer.nextElement();
                                final String filename = remoteFile.getFilename();

                                if (FilenameFilter.accept(filename, filter)) {
                                    try {
                                        if (remoteFile.isDirectory()) {
                                            fileTransfer.downloadDir(filename);
                                        } else {
                                            fileTransfer.download(filename);
                                        }
                                    } catch (FileTransferException fte) {
                                        logResponseData(fte.getLocalizedMessage()); //the ftp error
                                        Log.debug(fte);
                                    }
                                }
                            }
                        } else if (command.startsWith("$$MSPUT")) {
                            // Recursive put: each matching local entry is sent with uploadDir when
                            // it is a directory and with upload when it is a file.
                            final String filter = tokens.get(1).toString().trim();
                            final File f = new File(locDir);
                            final File[] filelist = f.listFiles();

                            for (int k = 0; k < filelist.length; k++) {
                                final String filename = filelist[k].getName();

                                if (FilenameFilter.accept(filename, filter)) {
                                    try {
                                        if (filelist[k].isDirectory()) {
                                            fileTransfer.uploadDir(filelist[k]);
                                        } else {
                                            fileTransfer.upload(filename);
                                        }
                                    } catch (FileTransferException fte) {
                                        logResponseData(fte.getLocalizedMessage()); //the ftp error
                                        Log.debug(fte);
                                    }
                                }
                            }
                        } else if (command.startsWith("$$MNFGET")) {
                            final String filter = tokens.get(1).toString().trim();
                            // The name listing carries no type information, so every matching name
                            // is downloaded as a plain file.
                            final Enumeration enumer = fileTransfer.getNameListing();

                            while (enumer.hasMoreElements()) {
                                String filename = (String) enumer.nextElement();

                                if (FilenameFilter.accept(filename, filter)) {
                                    try {
                                        fileTransfer.download(filename);
                                    } catch (FileTransferException fte) {
                                        logResponseData(fte.getLocalizedMessage()); //the ftp error
                                        Log.debug(fte);
                                    }
                                }
                            }
                        } else if (command.startsWith("$$MNDGET")) {
                            final String filter = tokens.get(1).toString().trim();
                            // Same name listing, but every matching name is treated as a directory
                            // and fetched with downloadDir.
                            final Enumeration enumer = fileTransfer.getNameListing();

                            while (enumer.hasMoreElements()) {
                                String filename = (String) enumer.nextElement();

                                if (FilenameFilter.accept(filename, filter)) {
                                    try {
                                        fileTransfer.downloadDir(filename);
                                    } catch (FileTransferException fte) {
                                        logResponseData(fte.getLocalizedMessage()); //the ftp error
                                        Log.debug(fte);
                                    }
                                }
                            }
                        } else if (command.startsWith("$$MDEL")) {
                            final String filter = tokens.get(1).toString().trim();
                            // Deletes each matching remote name, logging the name before the
                            // attempt so failures can be matched to it.
                            final Enumeration enumer = fileTransfer.getNameListing();

                            while (enumer.hasMoreElements()) {
                                String filename = (String) enumer.nextElement();

                                if (FilenameFilter.accept(filename, filter)) {
                                    logResponseData(Messages.getString("FtpTask.delMsg") + filename);
                                    try {
                                        fileTransfer.deleteFile(filename);
                                    } catch (FileTransferException fte) {
                                        logResponseData(fte.getLocalizedMessage()); //the ftp error
                                        Log.debug(fte);
                                    }
                                }
                            }
                        } else if (command.startsWith("$$MLDEL")) { //delete local files
                            // Deletes matching entries in locDir, directories included; a failed
                            // delete is only logged and the loop continues.
                            final String filter = tokens.get(1).toString().trim();
                            final File f = new File(locDir);
                            final File[] filelist = f.listFiles();

                            for (int k = 0; k < filelist.length; k++) {
                                String filename = filelist[k].getName();

                                if (FilenameFilter.accept(filename, filter)) {
                                    logResponseData(Messages.getString("FtpTask.delMsg") + filename);
                                    if (!filelist[k].delete()) {
                                        logResponseData(Messages.getString("FtpTask.failDelMsg") + filename);
                                    }
                                }
                            }
                        } else {
                            // An unrecognised "$$" verb stops the script with 4, leaving the later
                            // lines unrun.
                            logResponseData(Messages.getString("FtpCommandTask.invCommErrMsg") + command);

                            return 4;
                        }
                    } else {
                        // Non-"$$" lines are sent unchanged to the server. The implementation is
                        // cast to Ftps or Ftp depending on whether the connection uses SSL, since
                        // issueCommand is reached through the concrete class.
                        if (ftpConnect_jscape.isUsingSSL()) {
                            final Ftps ftps = (Ftps) fileTransfer.getImplementation();
                            reply = ftps.issueCommand(command);
                        } else {
                            final Ftp ftp = (Ftp) fileTransfer.getImplementation();
                            reply = ftp.issueCommand(command);
                        }
                    }

                    // Stores the trimmed server reply under this line's variable; "$$" verbs leave
                    // reply empty, so for example a third line "$$CD::in" sets Response3 to "".
                    VariableUtilities.setDynamicVariable(taskTitle + "::Response" + Integer.toString(i + 1), reply.trim());
                }
            }

            return 0;

        } catch (Exception e) { //catch all the rest
            // Any unexpected exception, including a missing verb argument or a null local listing,
            // ends the task with 1.
            Log.debug(e);
            logResponseData(e.getLocalizedMessage());

            return 1;
        } finally {
            //disconnect from the ftp server
            if ((fileTransfer != null) && (fileTransfer.isConnected())) {
                try {
                    fileTransfer.disconnect();
                } catch (FileTransferException ioe) {
                    Log.debug(ioe);
                }
            }
        }
    }
}
