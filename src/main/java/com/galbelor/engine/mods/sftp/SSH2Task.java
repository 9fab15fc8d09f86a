package com.galbelor.engine.mods.sftp;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.VariableUtilities;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.engine.mods.sftp.maverick.SFtpUtilities;
import com.maverick.ssh.SshClient;
import com.maverick.ssh.SshSession;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Runs a list of shell commands over an SSH session. Before sending each command, and once after
 * the last one, it waits for the prompt string or a timeout, then stores the text received as a
 * dynamic variable.
 */
public class SSH2Task extends Thread {

    String header, profile, commands, sshPrompt;
    int loginTime, numLoginCommands, commandTime, pollingPeriod, maxPromptChars = 10;
    File taskLogFile;
    /**
     * Name of the task
     */
    String taskTitle;
    InputStream remoteInput;
    OutputStream remoteOutput;
    public int exitCode;
    String[] par;

    public void run() {
        runSSH2(par);
    }

    /**
     * par holds: title, profile, command timeout in minutes, polling period in seconds, prompt,
     * max prompt chars, and commands separated by *EOL*.
     */
    public SSH2Task(String[] par) {
        this.par = par;
        if (!SFtpUtilities.registeredLicense) {
            SFtpUtilities.addMavSSHLicense();
        }

    }

    int runSSH2(String par[]) {
        exitCode = 0;
        String taskType = "TaskTypes.SSH2";

        // Set the header of the log --> SECTION - TASK -  ...........
        taskTitle = par[0];

        header = Messages.getString(taskType) + " - " + taskTitle + "  -  ";


        // Create the correct log file
        taskLogFile = new File(com.galbelor.engine.core.Paths.TASKLOGS_FOLDER + File.separator + taskTitle);

        // load the data for the task
        exitCode = loadTaskData(par);
        // Exit code 100 means bad task parameters, and no connection was attempted.
        if (exitCode == 100) {
            return exitCode;
        }

        // run the SSH commands
        exitCode = runSSH2();

        return exitCode;
    }

    int loadTaskData(String par[]) {
        try {
            profile = par[1];
            commandTime = Integer.parseInt(par[2]);
            pollingPeriod = Integer.parseInt(par[3]);
            sshPrompt = par[4];
            // Only the last maxPromptChars of the reply so far are kept for the prompt check.
            maxPromptChars = Integer.parseInt(par[5]);
            commands = GetVariables.parseVariables(par[6]);

            return 0;
        } catch (Exception e) {
            Log.debug(e);
            logResponseData(e.getLocalizedMessage());
            return 100;
        }
    }
    // Write a message m to the task log and main log

    void logResponseData(String m) {
        m = header + m;
        Log.log(Log.out, m);
        Log.log(taskLogFile, m);
    }

    int runSSH2() {
        try {

            SSH2Connect con = new SSH2Connect();
            SshClient sshClient = con.connect(profile);

            if (sshClient == null) {
                exitCode = 1;
                return 1;
            }

            if (sshClient == null || !sshClient.isAuthenticated()) {
                exitCode = 1;
                return 1;
            }

            // Open up a session channel and get the I/O streams
            SshSession sshSession = sshClient.openSessionChannel();

            logResponseData(Messages.getString("SSH2Task.sshSessIniMsg"));

            // A failed pseudo terminal or shell is only logged. Command sending continues
            // regardless.
            if (sshSession.requestPseudoTerminal("vt100", 80, 24, 0, 0)) {
                logResponseData(Messages.getString("SSH2Task.psueTermMsg"));

            } else {
                logResponseData(Messages.getString("SSH2Task.psueTermFailMsg"));

            }

            if (sshSession.startShell()) {
                logResponseData(Messages.getString("SSH2Task.usrShellMsg"));

            } else {
                logResponseData(Messages.getString("SSH2Task.usrShellFailMsg"));

            }

            remoteInput = sshSession.getInputStream();
            remoteOutput = sshSession.getOutputStream();

            logResponseData(Messages.getString("SSH2Task.sshStreamsMsg"));

            // Split up the commands to be sent
            ArrayList al = UtilityMethods.getTokens(commands, "*EOL*");

            // Remove a trailing blank command
            if (al.get(al.size() - 1).equals("")) {
                al.remove(al.size() - 1);
            }

            String out = "";
            String command = "";
            String response = "";
            int responseNum = 0;

            String stepDelayToken = "STEPTIME="; // single use step timeout definition
            int stepDelay = 5;
            boolean overideGlobalDelay = false;
            // The extra last pass only waits for and stores the output of the last command.
            for (int i = 0; i <= al.size(); i++) {
                out = "";
                response = "";
                long startTime = System.currentTimeMillis();

                // While theres no ssh prompt being received
                while (out.indexOf(sshPrompt) == -1) {

                    out = new String(getData());

                    if (out.length() > 0) {
                        response += out;
                        logResponseData(out);
                        out = response;
                    } else if (i == al.size()) {
                        // end of stream: the last command closed the shell (e.g. exit)
                        break;
                    }
                    if (out.length() > maxPromptChars) {
                        out = out.substring(out.length() - maxPromptChars);
                    }
                    int currentStepTime = commandTime;
                    // A STEPTIME override applies to the wait after that command is sent, i.e. the
                    // wait in the next loop pass, and holds only for that one pass.
                    if (overideGlobalDelay == true) {
                        currentStepTime = stepDelay;
                    }
                    // Timeouts are in minutes. For example, commandTime 2 gives a limit of 120000
                    // ms. After a timeout the next command is sent anyway.
                    if (System.currentTimeMillis() - startTime > currentStepTime * 60 * 1000) {
                        logResponseData(Messages.getString("SSH2Task.commTimeExcMsg"));
                        break;
                    }

                    // The pollingPeriod is in seconds; 0 busy-polls.
                    Thread.sleep(pollingPeriod * 1000);
                }

                responseNum++;
                // Responses are numbered from 1, e.g. "Task::Response1" holds the output received
                // before the first command.
                VariableUtilities.setDynamicVariable(taskTitle + "::Response" + Integer.toString(responseNum), response);
                if (i == al.size()) {
                    break;
                }

                command = al.get(i).toString().trim();

                // check if overiding the global delay time for command
                if (command.startsWith(stepDelayToken)) {
                    // Format is STEPTIME=n^command. If parsing fails, the override flag is still
                    // set, and the whole raw text, token included, is sent as the command.
                    try {
                        overideGlobalDelay = true;
                        StringTokenizer st = new StringTokenizer(command, "^");

                        StringTokenizer st1 = new StringTokenizer(st.nextToken(), "=");

                        st1.nextToken();
                        String delayTime = st1.nextToken();
                        stepDelay = Integer.parseInt(delayTime);

                        command = st.nextToken();

                        logResponseData("Step time: " + delayTime);
                    } catch (RuntimeException e) {
                        Log.debug(e);
                        logResponseData("Incorrect step delay format. example use:  STEPTIME=15^pwd");
                    }
                } else {
                    overideGlobalDelay = false;
                }

                logResponseData("input = " + command);

                // Send the command
                sendCommand(command);
            }

            // Exiting the shell and closing all connections
            if (sshSession != null) {
                // Reached only after all commands. An exception skips closing the session and the
                // connection.
                sshSession.close();
            }
            if (sshClient != null) {
                sshClient.disconnect();
            }

            exitCode = 0;
            return 0;

        } catch (Exception e) {
            Log.debug(e);
            logResponseData(Messages.getString("SSH2Task.sshErrMsg"));
            logResponseData(e.getLocalizedMessage());
            exitCode = 1;
            return 1;
        }
    }

    void sendCommand(String command) {
        try {
            // Send the command along with a line break
            command = (command + Paths.line);
            // Uses the platform default charset, and Paths.line as the line ending.
            byte[] chars = command.getBytes();

            remoteOutput.write(chars);
            remoteOutput.flush();
        } catch (Exception e) {
            Log.debug(e);
            logResponseData(e.getLocalizedMessage());
        }
    }

    /**
     * Blocks until at least one byte or end of stream arrives, then drains what is available now.
     * Bytes are cast to char individually, so multibyte text is not decoded, and read errors
     * are thrown as unchecked exceptions.
     */
    StringBuffer getData() {
        int i = 0;
        StringBuffer sb = new StringBuffer();
        try {
            while (true) {
                if ((i = remoteInput.read()) > -1) {
                    sb.append((char) i);
                } else {
                    break;
                }
                if (remoteInput.available() == 0) {
                    break;
                }
            }

        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return sb;
    }
}
