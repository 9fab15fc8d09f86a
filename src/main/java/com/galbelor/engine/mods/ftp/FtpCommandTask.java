package com.galbelor.engine.mods.ftp;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * The <code>Task</code> object for the Ftp Command task.
 * 
 */

public class FtpCommandTask extends Thread {

    /**
     * The exit code for this task. A
     * zero indicates success with anything else indicating failure or a
     * warning.
     */
    public int exitCode;

    String taskType;
    String taskTitle;
    String header;

    /**
     * The <code>String[]</code> containing the task elements.
     */
    String[] par;

    File taskLogFile;

    String host;
	String port;
	String password;
    String commands;

    FTPClient ftp;

    public void run() {

        // Execute the task.
        ftpCommandTask(par);

    }

    /**
     * The constructor.
     * 
     * @param par
     *            The <code>String[]</code> containing the FtpCommandTask
     *            elements.
     */
    public FtpCommandTask(String[] par) {
        this.par = par;
    }

    /**
     * Executes the Ftp Command task.
     * 
     * @param par
     *            The <code>String[]</code> containing the FtpCommandTask
     *            elements.
     * @return int The return code indicating the result of the operation.
     */

    int ftpCommandTask(String[] par) {
        
        // Exit codes: 0 success, 1 exception while running commands, 2 connection refused, 3 bad
        // local directory, 4 unknown engine command, 100 bad task data.
        exitCode = 0;
        taskType = Messages.getString("TaskTypes.FTP_COMMAND"); //$NON-NLS-1$
        taskTitle = par[0];

        // Set the task logging header.
        header = taskType + " - " + taskTitle + " - ";

        // Set the task log file.
        taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);

        // Load the task data.
        if ((exitCode = loadTaskData(par)) == 100) // If serious error
            // return now.
            return exitCode;

        exitCode = ftpCommands();

        return exitCode;
    }

    /**
     * Load the task data from the task elements.
     * 
     * @param par
     *            An <code>String[]</code> array of par.
     * @return The exit code.
     */
    int loadTaskData(String[] par) {

        try {
            host = GetVariables.parseVariables(par[1]); // Host

            // Fields are read by position: 0 title, 1 host, 2 port, 3 password, 4 commands
            // separated by *EOL*. A short array throws and yields 100.
            port = par[2]; // Port

            password = par[3]; // Password

            // A leading "***" marks a stored encoded password; anything else is used as given.
            if (password.startsWith("***")) { //$NON-NLS-1$

                // Decode the password.
                password = PasswordEncDec.decodePassword(password);
            }

            commands = par[4]; // Commands to execute
            
            return 0;

        } catch (Exception e) {

            Log.debug(e); // Log the error message.

            String errorMessage = e.getLocalizedMessage();

            logResponseData(errorMessage);

            // 100 is the only code that makes ftpCommandTask stop before connecting.
            return 100; // Return the error code.
        }
    }

    /**
     * Logs the response data from the FTP command(s).
     * 
     * @param message
     *            The response data.
     */
    void logResponseData(String message) {

        message = header + message;
        Log.log(Log.out, message);
        Log.log(taskLogFile, message);
    }

    /**
     * Checks whether a local path lies inside the given directory.
     */
    private static boolean isWithinDirectory(String baseDir, String path) throws IOException {
        // Canonical paths resolve ".." and symbolic links, so a remote name such as "../x" is
        // judged by where it would really land.
        String base = new File(baseDir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        // The trailing separator stops a sibling like "/home/userX" from matching a base of
        // "/home/user".
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    /**
     * Does the actual work of executing the FTP commands.
     * 
     * @return int The exit code.
     */
    int ftpCommands() {

        String localDir;
        
        try {

            // Initialise the response variables.
            ArrayList al = UtilityMethods.getTokens(commands,"*EOL*"); //$NON-NLS-1$
            // Every ResponseN variable is cleared first so a command that is skipped or fails
            // leaves an empty value rather than one from an earlier run.
            for (int i=0; i<al.size();i++){
                    VariableUtilities.setDynamicVariable(taskTitle + "::Response" +
                            Integer.toString(i+1), ""); //$NON-NLS-1$
            }
            
            logResponseData(Messages.getString("FtpCommandTask.conWaitMsg")); //$NON-NLS-1$
            
              // Create a new FTPClient object.
              ftp = new FTPClient();
              // The data timeout is in milliseconds, so 60000 is 60 seconds for each data
              // transfer.
              ftp.setDataTimeout(60000); 

             // Connect to the FTP site.
              ftp.connect(host,Integer.parseInt(port));
              logResponseData(ftp.getReplyString());
              
              // Check the connection reply.
                if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
                    
                      // A negative greeting still needs logout and disconnect so the socket is not
                      // left open.
                      ftp.logout();
                      ftp.disconnect();
                      exitCode = 2;
                      return 2;
                    }
                
                // The local directory starts at the user's home until a $$LCD command changes it.
                localDir = System.getProperty("user.home"); //$NON-NLS-1$
                logResponseData(Messages.getString("FtpCommandTask.locDirMsg")+localDir+ //$NON-NLS-1$
                        Messages.getString("FtpCommandTask.setLocDirMsg")); //$NON-NLS-1$
            
            // Process each command.
                
            for (int i=0; i<al.size();i++){
                String command = al.get(i).toString().trim();
                // reply stays empty for engine commands, so their ResponseN variable is set to "".
                String reply = ""; //$NON-NLS-1$
                // Blank lines are skipped without touching their ResponseN variable.
                if (command.equals("")) continue;
                command = GetVariables.parseVariables(command); // Get the command.
                logResponseData(command);
                // Commands without the "$$" prefix go to the server as raw FTP commands.
                if (!command.startsWith("$$")) { // Standard command, not Engine-specific.
                    if (command.startsWith("PASS")) {
                        // If the command is for sending the password, replace
                        // the password token.
                        command = UtilityMethods.replaceString(command, "$PASSWORD$", password); //$NON-NLS-1$
                    }
                    // Send the command.
                    ftp.sendCommand(command);
                    // Get the reply for the command.
                    String replies[] = ftp.getReplyStrings();
                    // Insert the replies into a string to be logged.
                    for (int j=0; j<replies.length; j++){
                        // Multi-line replies are joined with Paths.line; for example replies
                        // {"230-Hi","230 OK"} become "230-Hi" + line + "230 OK".
                        if (j==0){
                            reply = replies[0];
                        } else {
                            reply = reply + Paths.line + replies[j];
                        }
                    }
                    // remove the password from the command if it was the Pass command.
                    if (command.startsWith("PASS")) {
                        // The password is masked in the command only after it was sent, because
                        // the server needs the real value.
                        command = UtilityMethods.replaceString(command, password, Messages.getString("FtpCommandTask.hiddenMsg")); //$NON-NLS-1$
                    }
                    // log the reply.
                    logResponseData(reply);
                } else { // Engine-specific command.
                    // Engine commands take "::"-separated arguments, for example
                    // $$LOGIN::user::pwd gives tokens 1 and 2; missing tokens throw and end the
                    // run with code 1.
                    ArrayList tokens = UtilityMethods.getTokens(command, "::"); //$NON-NLS-1$
                    // Tests use startsWith in order, so a longer command sharing a prefix with an
                    // earlier branch must be checked before it.
                    if (command.startsWith("$$LOGIN")) {
                        // Login.
                        String user = tokens.get(1).toString().trim();
                        String pwd = tokens.get(2).toString().trim();
                        pwd = UtilityMethods.replaceString(pwd, "$PASSWORD$", password); //$NON-NLS-1$
                        ftp.login(user, pwd);
                        logResponseData(ftp.getReplyString());
                    } else if (command.startsWith("$$LCD")) { //$NON-NLS-1$
                        // Set current local directory.
                        localDir = tokens.get(1).toString().trim();
                        File f = new File(localDir);
                        if (!f.isDirectory()){
                            logResponseData(Messages.getString("FtpCommandTask.invLocDirMsg")+localDir); //$NON-NLS-1$
                            // An invalid local directory ends the run at once with code 3; the
                            // finally block still logs out.
                            return 3;
                        }
                        logResponseData(Messages.getString("FtpCommandTask.locDirMsg")+localDir); //$NON-NLS-1$
                    } else if (command.startsWith("$$PASV")) { //$NON-NLS-1$
                        // Set passive mode.
                        ftp.enterLocalPassiveMode();
                        logResponseData(Messages.getString("FtpCommandTask.passModMsg")); //$NON-NLS-1$
                    } else if (command.startsWith("$$PUT")) { //$NON-NLS-1$
                        // Put file.
                        String filename =  tokens.get(1).toString().trim();   // File to put
                        // $$PUT and $$GET use the same name locally and remotely; the local file
                        // is always under localDir.
                        String localPath = localDir + File.separator + filename;
                        FtpUtilities ftpu = new FtpUtilities();
                        ftpu.putFile(ftp, localPath, filename, false, 0, taskLogFile);
                    } else if (command.startsWith("$$GET")) { //$NON-NLS-1$
                        // Get file.
                        String filename =  tokens.get(1).toString().trim();   // File to get
                        String localPath = localDir + File.separator + filename;
                        FtpUtilities ftpu = new FtpUtilities();
                        ftpu.getFile(ftp, localPath, filename, false, 0, taskLogFile);
                    } else if (command.startsWith("$$PPUT")) { //$NON-NLS-1$
                        // Put file with a different local path   $$PPUT::mylocalfile.txt::line1.txt
                        String localPath =  tokens.get(1).toString().trim();   // local file
                        String remotePath =  tokens.get(2).toString().trim();   // remote file
                        FtpUtilities ftpu = new FtpUtilities();
                        ftpu.putFile(ftp, localPath, remotePath, false, 0, taskLogFile);
                    } else if (command.startsWith("$$PGET")) { //$NON-NLS-1$  $$PGET::mylocalfile.txt::line1.txt
                        // Get file with a different local path
                        String localPath =  tokens.get(1).toString().trim();   // local file
                        String remotePath =  tokens.get(2).toString().trim();   // remote file
                        FtpUtilities ftpu = new FtpUtilities();
                        ftpu.getFile(ftp, localPath, remotePath, false, 0, taskLogFile);
                    } else if (command.startsWith("$$MPUT")) { //$NON-NLS-1$
                        // Put multiple files.
                        String filter =  tokens.get(1).toString().trim();   // File filter.
                        File f = new File(localDir);
                        File[] filelist = f.listFiles();
                        // listFiles returns null when localDir cannot be listed, which throws here
                        // and gives code 1.
                        for (int k = 0; k < filelist.length; k++){
                            if (filelist[k].isDirectory()) continue; // Don't do directories.
                            String filename = filelist[k].getName();
                            if (FilenameFilter.accept(filename, filter)){
                                String localPath = localDir + File.separator + filename;
                                FtpUtilities ftpu = new FtpUtilities();
                                ftpu.putFile(ftp, localPath, filename, false, 0, taskLogFile);
                            }
                        }
                    } else if (command.startsWith("$$MGET")) { //$NON-NLS-1$
                        // Get multiple files.
                        String filter =  tokens.get(1).toString().trim();   // File filter.
                        // The listing is taken from the current remote directory in full format so
                        // directories can be told apart from files.
                        FtpDirectoryListParser myParser = new FtpDirectoryListParser(ftp,
                                                                        ftp.printWorkingDirectory(),
                                                                        FtpDirectoryListParser.FULL_LISTING);
                        FTPFile[] filelist = myParser.getFileList();
                        for (int k = 0; k < filelist.length; k++){
                            if (filelist[k].isDirectory()) continue; // Don't do directories.
                            String filename = filelist[k].getName();
                            if (FilenameFilter.accept(filename, filter)){
                                String localPath = localDir + File.separator + filename;
                                // Remote names that would resolve outside localDir are skipped
                                // without download.
                                if (!isWithinDirectory(localDir, localPath)) continue;
                                FtpUtilities ftpu = new FtpUtilities();
                                ftpu.getFile(ftp, localPath, filename, false, 0, taskLogFile);
                            }
                        }
                    } else if (command.startsWith("$$MSGET")) { //$NON-NLS-1$
                        // Get multiple files using Short list.
                        String filter =  tokens.get(1).toString().trim();   // File filter.
                        // listNames returns null on failure, which throws and gives code 1; it
                        // also cannot tell directories from files.
                        String[] filelist = ftp.listNames();
                        for (int k = 0; k < filelist.length; k++){
                            String filename = filelist[k];
                            if (FilenameFilter.accept(filename, filter)){
                                String localPath = localDir + File.separator + filename;
                                if (!isWithinDirectory(localDir, localPath)) continue;
                                FtpUtilities ftpu = new FtpUtilities();
                                ftpu.getFile(ftp, localPath, filename, false, 0, taskLogFile);
                            }
                        }
                    } else if (command.startsWith("$$MDEL")) { //$NON-NLS-1$
                        // Delete multiple remote files using Short list.
                        String filter =  tokens.get(1).toString().trim();   // File filter.
                        // Each matching name is deleted on the server one at a time, and every
                        // reply is logged.
                        String[] filelist = ftp.listNames();
                        for (int k = 0; k < filelist.length; k++){
                            String filename = filelist[k];
                            if (FilenameFilter.accept(filename, filter)){
                                // Delete the remote file.
                                logResponseData(Messages.getString("FtpTask.delMsg")+filename); //$NON-NLS-1$
                                ftp.deleteFile(filename);
                                logResponseData(ftp.getReplyString());
                            }
                        }
                    } else if (command.startsWith("$$MLDEL")) { //$NON-NLS-1$
                        // Delete multiple local files.
                        String filter =  tokens.get(1).toString().trim();   // File filter.
                        File f = new File(localDir);
                        File[] filelist = f.listFiles();
                        // Unlike $$MPUT, directories are not skipped here; delete only removes
                        // them when empty.
                        for (int k = 0; k < filelist.length; k++){
                            String filename = filelist[k].getName();
                            if (FilenameFilter.accept(filename, filter)){
                                // Delete the file if it is in the local directory.
                                logResponseData(Messages.getString("FtpTask.delMsg")+filename); //$NON-NLS-1$
                                if (!filelist[k].delete())
                                    logResponseData(Messages.getString("FtpTask.failDelMsg")+filename); //$NON-NLS-1$
                            }
                        }
                    } else {
                        logResponseData(Messages.getString("FtpCommandTask.invCommErrMsg")+command); //$NON-NLS-1$
                        // Commands after an unknown engine command are not run.
                        return 4;
                    }
                    
                }
                // Set the response variable.
                VariableUtilities.setDynamicVariable(taskTitle + "::Response" + //$NON-NLS-1$
                        Integer.toString(i+1), reply);
            }

        } catch (Exception e) {

            Log.debug(e); // Log the error message.

            String errorMessage = e.getLocalizedMessage();

            logResponseData(errorMessage);

            return 1;

        } finally {
            // Logout and disconnect from the FTP site.
            if(ftp.isConnected()) {
                try {
                    ftp.logout();
                    ftp.disconnect();
                } catch(IOException f) {
                    //ignore if user already logged out or connection already closed
                }
            }
        }

        // Reaching here means every command was tried; failed server replies do not change the
        // exit code.
        return 0;
    }
}
