/*
 * Runs a list of shell commands over an SSH2 session on its own thread and records what the remote
 * shell prints. run hands the parameter array to runSSH2, which builds the log header and log
 * file, parses the array in loadTaskData, then connects through SSH2Connect, opens a shell and
 * alternates between waiting for the prompt with getData and writing the next command with
 * sendCommand. Output is logged as it arrives and each wait's output is saved as a dynamic
 * variable named after the task title. exitCode ends as 0 when the command list finished, 100 for
 * unreadable parameters, 1 for connection, login or session errors.
 */
package com.galbelor.engine.mods.sftp.maverick;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.maverick.ssh.SshClient;
import com.maverick.ssh.SshSession;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Task to run a sequence of commands in a remote SSH2 shell and record the responses.
 */

public class SSH2Task extends Thread {
    String header; // task type and title that prepend each log entry
    String profile; // connection profile name
    /**
     * Command text after variable substitution, with entries separated by *EOL* markers.
     */
    String commands;
    String sshPrompt; // shell prompt that is waited for before each command
    int loginTime;
    int numLoginCommands;
    /**
     * Default limit, in minutes, on each wait for the prompt; a STEPTIME entry can replace it for
     * one wait.
     */
    int commandTime;
    /**
     * Seconds slept between reads while waiting for the prompt.
     */
    int pollingPeriod;
    /**
     * Only this many trailing characters of a wait's output are searched for sshPrompt.
     */
    int maxPromptChars = 10;
    File taskLogFile;
    String taskTitle;
    InputStream remoteInput;
    OutputStream remoteOutput;
    public int exitCode;
    /**
     * Positional parameters: title, profile, step minutes, polling seconds, prompt, prompt tail
     * length, command text.
     */
    String[] par;

    public void run() {
        runSSH2(par);
    }

    public SSH2Task(String[] par) {
        this.par = par;
        // Library setup through initMav is skipped whenever SFtpUtilities.registeredLicense is
        // already true.
        if (!SFtpUtilities.registeredLicense)
            SFtpUtilities.initMav();
    }

    int runSSH2(String[] par) {
        this.exitCode = 0;
        String taskType = "TaskTypes.SSH2";
        taskTitle = par[0];
        header = Messages.getString(taskType) + " - " + taskTitle + "  -  ";
        // The log file is named by the task title alone, so tasks with the same title write to one
        // file.
        this.taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
        // Only the 100 from loadTaskData stops here; any other result goes on to the connection
        // attempt.
        if((this.exitCode = loadTaskData(par)) == 100) {
            return this.exitCode;
        }
        this.exitCode = runSSH2();
        return this.exitCode;
    }

    /**
     * Reads par[1] to par[6]; a short array or a non-numeric time, period or length throws, which
     * is logged and returned as 100 before anything connects. Variables in the command text are
     * substituted once, here, before the text is split.
     */
    int loadTaskData(String[] par) {
        try {
            profile = par[1];
            commandTime = Integer.parseInt(par[2]);
            pollingPeriod = Integer.parseInt(par[3]);
            sshPrompt = par[4];
            maxPromptChars = Integer.parseInt(par[5]);
            commands = GetVariables.parseVariables(par[6]);
        } catch(Exception e) {
            Log.debug(e);
            this.logResponseData(e.getLocalizedMessage());
            return 100;
        }
        return 0;
    }

    void logResponseData(String message) {
        message = header + message;
        Log.log(Log.out, message);
        Log.log(taskLogFile, message);
    }

    /**
     * Getting through every wait is enough for 0; a wait that times out is logged and the next
     * command is still sent.
     */
    int runSSH2() {
        try {
            SSH2Connect connection = new SSH2Connect();
            SshClient sshClient = connection.connect(this.profile, this.taskLogFile);
            if(sshClient == null) {
                this.exitCode = 1;
                return this.exitCode;
            }
            if(!sshClient.isAuthenticated()) {
                sshClient.disconnect();
                this.exitCode = 1;
                return this.exitCode;
            }
            SshSession sshSession = sshClient.openSessionChannel();
            logResponseData(Messages.getString("SSH2Task.sshSessIniMsg"));
            // Failures of the terminal or shell request are only logged, and the task carries on
            // to use the session streams.
            if(sshSession.requestPseudoTerminal("vt100", 80, 24, 0, 0)) {
                logResponseData(Messages.getString("SSH2Task.psueTermMsg"));
            } else {
                logResponseData(Messages.getString("SSH2Task.psueTermFailMsg"));
            }
            if(sshSession.startShell()) {
                logResponseData(Messages.getString("SSH2Task.usrShellMsg"));
            } else {
                logResponseData(Messages.getString("SSH2Task.usrShellFailMsg"));
            }
            this.remoteInput = sshSession.getInputStream();
            this.remoteOutput = sshSession.getOutputStream();
            logResponseData(Messages.getString("SSH2Task.sshStreamsMsg"));
            // A trailing *EOL* leaves an empty last token, which is dropped so no blank command is
            // sent.
            ArrayList<?> tokens = UtilityMethods.getTokens(this.commands, "*EOL*");
            if(tokens.get((tokens.size() - 1)).equals("")) {
                tokens.remove((tokens.size() - 1));
            }
            String out = "";
            String command = ""; 
            String response = "";
            // Counts waits, so Response1 holds the login output before the first command and
            // ResponseN+1 the output of command N; two commands give Response1 to Response3.
            int responseNum = 0;
            int stepDelay = 5;
            String stepDelayToken = "STEPTIME=";
            boolean overideGlobalDelay = false;
            // The extra last pass only waits for and stores the output of the last command.
            for(int i = 0; i <= tokens.size(); i++) {
                out = "";
                response = "";
                long startTime = System.currentTimeMillis();
                // wait for the prompt, or until the step time (in minutes) runs out
                while(out.indexOf((this.sshPrompt)) == -1) {
                    out = new String(getData());
                    if(out.length() > 0) {
                        response = response + out;
                        logResponseData(out);
                        // out becomes the whole response so far and is then cut to its last
                        // maxPromptChars characters, so a prompt split across two reads is still
                        // found in the tail.
                        out = response;
                    } else if(i == tokens.size()) {
                        // end of stream: the last command closed the shell (e.g. exit)
                        break;
                    }
                    if(out.length() > this.maxPromptChars) {
                        out = out.substring(out.length() - this.maxPromptChars);
                    }
                    int currentStepTime = this.commandTime;
                    if(overideGlobalDelay) {
                        currentStepTime = stepDelay;
                    }
                    // The limit is in minutes: a step time of 15 allows 900000 ms. The check runs
                    // only after getData returns.
                    if((System.currentTimeMillis() - startTime) > (currentStepTime * 60 * 1000)) {
                        logResponseData(Messages.getString("SSH2Task.commTimeExcMsg"));
                        break;
                    }
                    Thread.sleep((this.pollingPeriod * 1000));
                }
                responseNum++;
                // Stored even after a timeout, so a variable can hold partial output with no
                // prompt.
                VariableUtilities.setDynamicVariable((this.taskTitle + "::" + "Response" + Integer.toString(responseNum)), response);
                if(i == tokens.size()) {
                    break;
                }
                command = tokens.get(i).toString().trim();
                // a command of the form STEPTIME=<minutes>^<command> overrides the step time for the next wait
                if(command.startsWith(stepDelayToken)) {
                    try {
                        // The override applies to the wait after this command and is cleared by
                        // the next entry without STEPTIME.
                        overideGlobalDelay = true; 
                        // STEPTIME=15^pwd splits on ^ into STEPTIME=15 and pwd, then on = into
                        // STEPTIME and 15, so pwd is sent and the next wait may take 15 minutes.
                        StringTokenizer stepTokens = new StringTokenizer(command, "^");
                        StringTokenizer delayTokens = new StringTokenizer(stepTokens.nextToken(), "=");
                        delayTokens.nextToken();
                        String delayTime = delayTokens.nextToken();
                        stepDelay = Integer.parseInt(delayTime);
                        command = stepTokens.nextToken();
                        logResponseData("Step time: " + delayTime);
                    } catch(RuntimeException e) {
                        Log.debug(e);
                        logResponseData("Incorrect step delay format. example use:  STEPTIME=15^pwd");
                    }
                } else {
                    overideGlobalDelay = false;
                }
                logResponseData("input = " + command);
                sendCommand(command);
            }
            // Reached once the final wait ends, whether by prompt, end of stream or timeout.
            sshSession.close();
            sshClient.disconnect();
            this.exitCode = 0;
            return this.exitCode;
        } catch(Exception e) {
            Log.debug(e);
            logResponseData(Messages.getString("SSH2Task.sshErrMsg"));
            logResponseData(e.getLocalizedMessage());
            this.exitCode = 1;
            return this.exitCode;
        }
     }

    void sendCommand(String command) {
        try {
            // Each command is ended with Paths.line and encoded with the platform default charset;
            // write failures are logged rather than thrown.
            command += Paths.line;
            byte[] chars = command.getBytes();
            this.remoteOutput.write(chars);
            this.remoteOutput.flush();
        } catch(Exception e) {
            Log.debug(e);
            this.logResponseData(e.getLocalizedMessage());
        }
    }

    /**
     * Blocks for at least one byte, then drains whatever is already available; returns an empty
     * buffer on end of stream, and read errors are thrown as unchecked exceptions.
     */
    StringBuffer getData() {
        StringBuffer sb = new StringBuffer();
        try {
            int read = 0;
            int count = 0;
            do {
                read = this.remoteInput.read();
                if(read > -1) {
                    // Each byte becomes one char, so a multi-byte character arrives as several
                    // separate chars.
                    sb.append(((char) read));
                    // A zero from available() ends the read even if the remote side is still
                    // sending; later bytes come with the next call.
                    count = this.remoteInput.available();
                } else {
                    break;
                }
            } while(count != 0);
        } catch(Exception e) {
            throw new RuntimeException(e);
        }
        return sb;
    }
}
