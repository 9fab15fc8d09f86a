/*
 * Sends selected engine log files as email attachments on a background thread. The constructor
 * stores the task parameters, and run passes them to emailLogsTask. That method first calls
 * loadData to read the recipients, the log selection and the mail-server profile into fields. It
 * then builds a message holding the local IP address and host name and hands everything to
 * EmailCode.emailCode. The outcome ends up in exitCode: 100 when the parameters or the profile
 * cannot be read, 1 on any other exception, otherwise the code EmailCode leaves behind.
 */
package com.galbelor.engine.mods.admin;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.email.EmailCode;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.mods.email.EmailProfiles;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

public class EmailLogsTask extends Thread {

    String sm_Message;
    String username = "";
    String password = "";
    String authenticateType = "none";
    String sender = "";
    String host = "";
    String popHost = "";
    String port = "";
    String subject = "";
    String senderEmail = "";
    String message = "";
    int numRecipients;
    File taskLogFile;
    String[] Recipient;
    String[] RecipType;
    String logFiles;
    String logRecipients;
    String headers = "";
    String[] par;
    /**
     * Result read after the thread ends; run only overwrites it while it is still 0, so a value
     * set inside emailLogsTask wins.
     */
    public int exitCode = 0;

    /**
     * A loadData failure leaves exitCode at 100 while emailLogsTask returns 1, so the stored
     * result is 100, not 1.
     */
    public void run() {
        int code = emailLogsTask(par);
        if (exitCode == 0) {
            exitCode = code;
        }
    }

    /**
     * Expected par layout: [0] task title, [1] comma-separated recipients, [2] log selection text,
     * [3] email server profile name.
     */
    public EmailLogsTask(String[] par) {
        this.par = par;
    }

    int emailLogsTask(String[] par) {
        try {
            String taskType = Messages.getString("TaskTypes.EMAIL_LOGS");
            String taskTitle = par[0];
            String header = taskType + " - " + taskTitle + " - ";
            // The task log is named after the title in the task-logs folder; it is also passed to
            // EmailCode, which may write to it.
            taskLogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);

            if (!loadData(par)) {
                return 1;
            }

            // Both values stay "unknown" if the local host lookup throws; the failure is only
            // debug-logged and sending continues.
            String ipAddress = "unknown";
            String ipName = "unknown";
            try {
                InetAddress myIp = InetAddress.getLocalHost();
                ipAddress = myIp.getHostAddress();
                ipName = myIp.getHostName();

            } catch (Exception e) {
                Log.debug(e);
            }

            String append = "AppendFilenameCode.APPEND_NONE";
            subject = Messages.getString("EmailLogsTask.logAttMsg");
            message = Messages.getString("EmailNotifyCode.ipMsg") + " = " + ipAddress + Paths.line;
            message = message + Messages.getString("EmailNotifyCode.hostMsg") + " = " + ipName + Paths.line;
            message = message + Messages.getString("EmailLogsTask.schAdmEmailMsg");

            // Splits on commas only, so surrounding spaces are kept, e.g. "a@x, b@y" yields "a@x"
            // and " b@y"; StringTokenizer skips empty tokens between repeated commas.
            StringTokenizer st = new StringTokenizer(logRecipients, ",");

            ArrayList recipient = new ArrayList();
            // Nothing is ever added to this list, so EmailCode receives no per-recipient types.
            ArrayList recipientType = new ArrayList();
            while (st.hasMoreTokens()) {
                recipient.add(st.nextToken());
            }

            ArrayList attachments = new ArrayList();
            String log = "";
            // Substring tests, so "output,debug" attaches the output and debug logs but not the
            // activity log; attachments always come in the order output, activity, debug.
            if (logFiles.indexOf("output") > -1) {
                log = Paths.LOGS_FOLDER + File.separator + "outputLog.jsd";
                attachments.add(log);
            }
            if (logFiles.indexOf("activity") > -1) {
                log = Paths.LOGS_FOLDER + File.separator + "activityLog.jsd";
                attachments.add(log);
            }
            if (logFiles.indexOf("debug") > -1) {
                log = Paths.LOGS_FOLDER + File.separator + "debugLog.jsd";
                attachments.add(log);
            }

            EmailCode.emailCode(recipient, recipientType, subject, message, attachments, append, headers, host, port, authenticateType, popHost, sender, senderEmail, username, password, taskLogFile);
            // EmailCode reports through a static exitCode read right after the call; the success
            // line is logged only when it is 0.
            if (EmailCode.exitCode == 0) {
                sm_Message = header + Messages.getString("EmailLogsTask.finSendAdmEmailMsg");
                Log.log(Log.out, sm_Message);
                Log.log(taskLogFile, sm_Message);
            }
            return EmailCode.exitCode;

        } catch (Exception mex) {
            Log.debug(mex);
            exitCode = 1;
            String error = mex.getLocalizedMessage();
            Log.log(Log.out, error);
            Log.log(taskLogFile, error);
            exitCode = 1;
            return 1;
        }
    }

    /**
     * Returns false and sets exitCode to 100 if par has fewer than four entries or any profile
     * read throws; true otherwise.
     */
    boolean loadData(String[] par) {

        try {
            this.logRecipients = par[1];
            this.logFiles = par[2];

            String profile = par[3];

            Properties props = UtilityMethods.loadProperties(Paths.EMAIL_SERVER_PROFILES_FILEPATH, null);

            host = EmailProfiles.getProfileParameter(profile, "_host");
            port = EmailProfiles.getProfileParameter(profile, "_port");

            // Sender name and address are read directly from the profiles properties file, while
            // the other settings go through EmailProfiles.
            sender = props.getProperty(profile + "_senderName");
            senderEmail = props.getProperty(profile + "_senderEmail");
            authenticateType = EmailProfiles.getProfileParameter(profile, "_authenticateType");
            username = EmailProfiles.getProfileParameter(profile, "_username");
            password = EmailProfiles.getProfileParameter(profile, "_password");

            // A value starting with "***" is stored encoded and is decoded before use; any other
            // value is used as given.
            if (password.startsWith("***")) {
                password = PasswordEncDec.decodePassword(password);
            }

            popHost = EmailProfiles.getProfileParameter(profile, "_popHostName");

        } catch (Exception e) {
            Log.debug(e);
            exitCode = 100;
            return false;
        }
        return true;
    }
}
