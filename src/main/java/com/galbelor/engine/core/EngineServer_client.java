/*
 * Serves one connection per thread: it reads a single line, carries out the command it names and
 * writes one reply line back before closing the socket. Lines that start with "get" and contain
 * "http" (case-insensitive) go to WebInterface; every other line is caret-separated tokens in the
 * order password, command, then the command's arguments. The reply starts as OK, becomes ERROR on
 * a wrong password or any exception, and some commands return data strings instead. parseMessage
 * is synchronized on the handler instance, and each connection gets a new instance, so separate
 * connections are not serialized against each other by it.
 */
package com.galbelor.engine.core;

import com.galbelor.engine.Engine;
import com.galbelor.engine.Messages;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.engine.utils.Registration;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;
import java.text.ParseException;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Handles exactly one request per connection; EngineServer creates and starts one of these for
 * each accepted socket.
 */
class EngineServer_client extends Thread {

    protected Socket client;

    /**
     * Constructor that takes in the socket used for the incoming communication
     * and stores it for use by the run method
     * 
     * @param client
     *            Client socket in which communications will come in
     */
    public EngineServer_client(Socket client) {
        // The socket is used by run for both reading and writing, and by RUN_TASK_CROSS_SYSTEM to
        // log the caller's address.
        this.client = client;

    }

    /**
     * The run method (thread) will read one line from the client
     * communications socket, pass the command to parseMessage and
     * send the reply back
     */
    public void run() {
        try {
            InputStream is = client.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));

            // readLine returns null if the peer closes without sending a line; parseMessage then
            // throws on msg.toLowerCase inside its own try block, so the peer would get ERROR.
            String cmd = br.readLine();
            String reply = parseMessage(cmd);
            // The reply is written with println, so the client can read it back as one line, the
            // same framing as the request.
            PrintStream ps = new PrintStream(client.getOutputStream());
            ps.println(reply);
            ps.flush();

            is.close();
            br.close();
            client.close();
            is = null;
            br = null;
            client = null;
            cmd = null;
        } catch (Exception e) {
            // Any I/O failure while reading, replying or closing is reported to both the out and
            // act logs, tagged with the engine port.
            String msg = Messages.getString("EngineServer.engComProErrMsg") + Integer.toString(com.galbelor.engine.Engine.getEnginePort()); //$NON-NLS-1$
            Log.log(Log.out, msg);
            Log.log(Log.act, msg);
            Log.debug(e);
        }
    }

    /**
     * Parses a message received from the client and carries out the command
     * @param msg The message to parse
     * @return Response to be sent back to client
     */
    synchronized String parseMessage(String msg) {
        // Commands that only trigger an action fall through to the end and return this OK
        // unchanged.
        String reply = EngineServer.OK;
        try {
        if (msg.toLowerCase().startsWith("get")&&msg.toLowerCase().indexOf("http")>-1){
            WebInterface web = new WebInterface();
            return web.parseMessage(msg);
        }
        // StringTokenizer treats consecutive carets as one delimiter and never yields empty
        // tokens, so "^CONFIRM_RUNNING" gives pwd = "CONFIRM_RUNNING". A request with too few
        // tokens throws NoSuchElementException, which the outer catch turns into ERROR.
        StringTokenizer st = new StringTokenizer(msg, "^"); //$NON-NLS-1$
        String pwd = st.nextToken();
        String ntCommand = null;
        // When the first token starts with NTSER, only SHUTDOWN_ENGINE is acted on. Any other
        // command returns OK at once, before the password check.
        if (pwd.startsWith("NTSER")){  //is secondary
            String command = st.nextToken();
            if ( command.equals(EngineServer.SHUTDOWN_ENGINE)){
                ntCommand = command;
            } else {
                return reply;
            }
        }   
        String encryptedPwd = com.galbelor.engine.Engine.getEncryptedAdminPassword(); //$NON-NLS-1$
        // The password comparison runs only when the stored encrypted value is longer than three
        // characters; otherwise any first token is accepted.
        if (encryptedPwd.length()>3) //ignore blank passwords
            if (!pwd.equals(PasswordEncDec.decodePassword(encryptedPwd))) {
                String err = "Engine Server Error: Admin Password provided is incorrect"; //$NON-NLS-1$
                Log.log(Log.act, err);
                Log.log(Log.out, err);
                return EngineServer.ERROR;
            }
        // On the NTSER path the command token was already consumed above, so it is reused instead
        // of reading another token.
        String command = (ntCommand != null) ? ntCommand : st.nextToken();
        if (command.equals(EngineServer.CONFIRM_RUNNING)) {
            String out = Messages.getString("EngineServer.engAdmComMsg")+Integer.toString(com.galbelor.engine.Engine.getEnginePort()); //$NON-NLS-1$
            Log.log(Log.act, out);
        } else if (command.equals(EngineServer.CONFIRM_RUNNING_TO_CLM)) {
            String out = "CLM " + Messages.getString("EngineServer.engAdmComMsg")+Integer.toString(com.galbelor.engine.Engine.getEnginePort()); //$NON-NLS-1$
            Log.log(Log.act, out);
        } else if (command.equals(EngineServer.SHUTDOWN_ENGINE)) {
            ShutdownEngine.shutdownEngine();

        } else if (command.equals(EngineServer.RESTART_ENGINE)) {
            ShutdownEngine.restartEngine();
        } else if (command.equals(EngineServer.RUN_TASK)) {
            String taskTitle = st.nextToken();
            RunTask runtask = new RunTask();
            runtask.runTaskNoWait(taskTitle);
        } else if (command.equals(EngineServer.STOP_TASK)) {
            String taskTitle = st.nextToken();
            // Every stopper registered for the title is asked to stop. The reply is set to the
            // same text on each pass, and an empty list gets the "not supported" text instead.
            Vector<?> taskStoppers = TaskStopper.getTaskStoppers(taskTitle);
            TaskStopper ts;
            for (int i=0; i<taskStoppers.size(); i++){
                ts = (TaskStopper) taskStoppers.get(i);
                ts.stopTask();
                reply = "TaskStopper module requested to stop task: " + taskTitle;
            }
            if (taskStoppers.size()==0){
                reply = "This task type is not supported by the TaskStopper Module";
            }
            return reply;
        } else if (command.equals(EngineServer.RUN_TASK_CROSS_SYSTEM)) {
            String taskTitle = st.nextToken();
            String logMsg = "Remote system has requested a task run. Remote system = " + client.getInetAddress().getHostAddress() + " , Task = " + taskTitle;
            Log.log(Log.out, logMsg);
            Log.log(Log.act, logMsg);
            manualRunTask task = new manualRunTask(taskTitle);
            task.start();
            // join blocks this handler thread until the task thread ends, so the remote caller
            // waits for the task and receives its exit code as the reply.
            task.join();
            reply = Integer.toString(task.exitCode);
            logMsg = "Exit Code sent to remote system which requested task run. Remote system = " + client.getInetAddress().getHostAddress() + " , Task = " + taskTitle + " , Exit Code = " + reply;
            Log.log(Log.out, logMsg);
            Log.log(Log.act, logMsg);
        } else if (command.equals(EngineServer.RELOAD_REG_SETTINGS)) {
            Registration reg = new Registration();
            reg.getStoredRegistrationKey();
        } else if (command.equals(EngineServer.GENERATE_ENGINE_PROPERTIES)) {
            String file = st.nextToken();
            File outputFile = new File(file);
            UtilityMethods.utilSysProperties(outputFile);
        } else if (command.equals(EngineServer.INFO)) {
            // Seven caret-separated fields: program, version, working directory, port, user name,
            // host name and instance.
            reply = Programs.getProgram()+"^"+com.galbelor.engine.Engine.getVersion()+"^"+System.getProperty("user.dir")+"^"+Integer.toString(com.galbelor.engine.Engine.getEnginePort())+"^"+System.getProperty("user.name")+"^"+InetAddress.getLocalHost().getHostName()+"^"+Integer.toString(com.galbelor.engine.Engine.getInstance());
        } else if (command.equals(EngineServer.ADD_SCHEDULE)) {
            String schedulePath = st.nextToken();
            // The title is read only for the log message; the schedule calls below use the path
            // itself.
            String title = ReadData.getPar(schedulePath, "Task.TASK_TITLE");
            String logMsg = "Engine Message:  Adding schedule for schedule: " + title;
            Log.log(Log.act, logMsg);
            Schedule.createSchedule(schedulePath);
        } else if (command.equals(EngineServer.RESUME_SCHEDULE)) {
            String schedulePath = st.nextToken();
            String title = ReadData.getPar(schedulePath, "Task.TASK_TITLE");
            String logMsg = "Engine Message:  resuming schedule for schedule: " + title;
            Log.log(Log.act, logMsg);
            Schedule.resumeSchedule(schedulePath);
        } else if (command.equals(EngineServer.SUSPEND_SCHEDULE)) {
            String schedulePath = st.nextToken();
            String title = ReadData.getPar(schedulePath, "Task.TASK_TITLE");
            String logMsg = "Engine Message:  Suspending schedule for schedule: " + title;
            Log.log(Log.act, logMsg);
            Schedule.suspendSchedule(schedulePath);
        } else if (command.equals(EngineServer.DELETE_SCHEDULE)) {
            String schedulePath = st.nextToken();
            String title = ReadData.getPar(schedulePath, "Task.TASK_TITLE");
            String logMsg = "Engine Message:  Deleting schedule for schedule: " + title;
            Log.log(Log.act, logMsg);
            Schedule.cancelSchedule(schedulePath);
        } else if (command.equals(EngineServer.MODIFY_SCHEDULE)) {
            // A modify is a cancel followed by a create from the same path, so the schedule is
            // rebuilt from whatever the file holds now.
            String schedulePath = st.nextToken();
            // cancel one schedule
            Schedule.cancelSchedule(schedulePath);
            // recreate it from its data
            Schedule.createSchedule(schedulePath);
        } else if (command.equals(EngineServer.SUSPEND_ALL_SCHEDULES)) {
            // cancel all schedules
            Schedule.cancelAll();
        } else if (command.equals(EngineServer.CREATE_ALL_SCHEDULES)) {
            Schedule.scheduleAll();
        } else if (command.equals(EngineServer.RELOAD_LOG_SETTINGS)) {
            Log.initialize();
        }else if (command.equals(EngineServer.GET_NEXT_RUN)) { //$NON-NLS-1$
            String schedulePath = st.nextToken();
            Schedule schedule = Schedule.getScheduleObject(schedulePath);
            // With no live schedule object, the reply comes from the file's Schedule.END_DATE: "-"
            // if it is empty, "expired" if it is past, and "---" if it is in the future.
            if (schedule==null){
                Properties props = UtilityMethods.loadProperties(schedulePath);
                String enddate = props.getProperty("Schedule.END_DATE",""); //$NON-NLS-1$
                if (enddate.length()>0){
                    Date end = new Date(0);
                    try {
                        end = Schedule.SCHEDULE_CALCULATION_DATE_FORMAT.parse(enddate);
                    } catch (ParseException e1) {
                        // An unparseable end date becomes the epoch, so it is reported as
                        // "expired".
                        end = new Date(0);
                    }
                    if ((new Date().getTime() > end.getTime())){
                        reply = "expired";
                    } else
                        reply = "---";
                } else
                    reply = "-";
            }else{
                Date nextRunTime = schedule.getScheduleTime();
                // A live schedule with no next run time is reported as suspended; otherwise the
                // reply is the time in the GUI display format.
                if (nextRunTime==null)
                    reply = "suspended";
                else
                    reply = Schedule.GUI_DISPLAY_DATE_FORMAT.format(nextRunTime);
            }
            } else if (command.equals(EngineServer.IS_TASK_RUNNING)){
                String taskTitle = st.nextToken();
                boolean running = Task.isTaskRunning(taskTitle);
                reply = Boolean.toString(running);
            } else if (command.equals(EngineServer.GET_RUNNING_TASKS)){
                // Running tasks are joined with commas. For tasks A and B the reply is "A,B", and
                // with none running it is an empty string.
                Vector<?> running = Task.getTasksRunning();
                reply = "";
                for (int i=0; i<running.size(); i++){
                    if (reply.length()==0){
                        reply = running.get(i).toString();
                    } else {
                        reply = reply + "," + running.get(i).toString();
                    }
                }
                return reply;
            } else if (command.equals(EngineServer.GET_RECENT_TASKS_INFORMATION)){
                Vector<?> recentInfo = Task.getRecentTasksInformation();
                reply = "";
                Vector<?> currentTaskInfo = null;
                String currentInfoString = null;
                // Because the bound is i<=500, up to 501 entries are sent. Each field ends with
                // '#' and entries are joined with '^', so entries [a,b] and [c] give "a#b#^c#".
                for (int i=0; i<recentInfo.size() && i<=500; i++){
                    currentTaskInfo = (Vector) recentInfo.get(i);
                    currentInfoString = "";
                    for (int j=0; j<currentTaskInfo.size(); j++){
                        currentInfoString = currentInfoString + currentTaskInfo.get(j).toString() + "#";
                    }
                    if (reply.length()==0){
                        reply = currentInfoString;
                    } else {
                        reply = reply + "^" + currentInfoString;
                    }
                }
                return reply;
            } else if (command.equals(EngineServer.GET_ACTIVE_SCHEDULES_INFORMATION)){
                        Vector<?> recentInfo = Schedule.getActiveScheduleInformation();
                        reply = "";
                        Vector<?> currentTaskInfo = null;
                        String currentInfoString = null;
                        for (int i=0; i<recentInfo.size() && i<=500; i++){
                            currentTaskInfo = (Vector) recentInfo.get(i);
                            currentInfoString = "";
                            for (int j=0; j<currentTaskInfo.size(); j++){
                                // Null fields are skipped. If the entry's first field prints as an
                                // empty string, every field is skipped, the entry becomes "" and
                                // still adds a bare caret to the reply.
                                if (currentTaskInfo.get(j)!=null&&!currentTaskInfo.get(0).toString().equals("")){
                                    currentInfoString = currentInfoString + currentTaskInfo.get(j).toString() + "#";
                                }
                            }
                            if (reply.length()==0){
                                reply = currentInfoString;
                            } else {
                                reply = reply + "^" + currentInfoString;
                            }
                        }
                        return reply;
            }  else if (command.equals(EngineServer.GET_RECENT_SCHEDULES_INFORMATION)){
                        Vector<?> recentInfo = Schedule.getRecentScheduleInformation();
                        reply = "";
                        Vector<?> currentTaskInfo = null;
                        String currentInfoString = null;
                        for (int i=0; i<recentInfo.size() && i<=500; i++){
                            currentTaskInfo = (Vector) recentInfo.get(i);
                            currentInfoString = "";
                            for (int j=0; j<currentTaskInfo.size(); j++){
                                // This uses the same filtering and '#'/'^' layout as the
                                // active-schedules branch, applied to the recent schedule
                                // information.
                                if (currentTaskInfo.get(j)!=null&&!currentTaskInfo.get(0).toString().equals("")){
                                    currentInfoString = currentInfoString + currentTaskInfo.get(j).toString() + "#";
                                }
                            }
                            if (reply.length()==0){
                                reply = currentInfoString;
                            } else {
                                reply = reply + "^" + currentInfoString;
                            }
                        }
                        return reply;
            }else if (command.equals(EngineServer.SET_VARIABLE)){
                // The value token comes before the name token, so "pwd^SET_VARIABLE^42^X" stores
                // X=42 in the user variables file.
                String variableValue = st.nextToken();
                String variableName = st.nextToken();
                // The whole file is loaded, one key is changed and all of it is written back.
                // Running this branch is serialized per handler instance only.
                Properties props = UtilityMethods.loadProperties(Paths.USER_VARIABLES_FILEPATH, null);
                props.put(variableName, variableValue);
                UtilityMethods.saveProperties(props, Paths.USER_VARIABLES_FILEPATH, "UserVariables");
                reply = "Done:  Please verify data using   clm getVar::"+variableName;
            } else {
                // Unmatched commands are logged at debug level and still return OK. This includes
                // GET_ACTIVE_SCHEDULES and RELOAD_USER_SETTINGS, which have constants but no
                // branch here.
                Log.log(Log.debug, "EngineServer: Unknown Message: "+msg);
            }
        } catch (Exception e){
            // Any exception from a command, from a token read or from a null message replaces the
            // reply with ERROR, and the stack trace goes to the debug log.
            reply = EngineServer.ERROR;
            Log.debug(e);
        }
        
        return reply;
        
    }

}
