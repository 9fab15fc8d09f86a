/*
 * Serves a single admin request per connection: it reads one line from the socket, splits it on
 * "^" into password, command and an optional argument, checks the password, and dispatches the
 * command to the engine's task, schedule, log and registration helpers. It then writes back one
 * reply line and closes the socket. The reply is "OK" by default, "ERROR" for a wrong password or
 * any exception, or command-specific data such as an exit code or a status string.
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
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Each instance holds one accepted socket and handles exactly one request-reply exchange on it.
 */
class EngineServer_client extends Thread {

  protected Socket client;

  public EngineServer_client(Socket client) {
    this.client = client;
  }

  public void run() {
    // Read in command
    try {
      InputStream is = client.getInputStream();
      BufferedReader br = new BufferedReader(new InputStreamReader(is));
      // Only the first line is read. If the peer closes without sending, cmd is null, and the
      // StringTokenizer in parseMessage throws, so the reply becomes "ERROR".
      String cmd = br.readLine();
      String reply = parseMessage(cmd);

      // return message
      PrintStream ps = new PrintStream(client.getOutputStream());
      // println appends the line separator, so a client reading a single line receives the whole
      // reply.
      ps.println(reply);
      ps.flush();

      is.close();
      br.close();
      client.close();
      is = null;
      br = null;
      client = null;
      cmd = null;

    } catch(Exception e) {
      // Any socket I/O failure lands here; the reply is not sent, and the message includes the
      // engine port.
      String msg = Messages.getString("EngineServer.engComProErrMsg") + Integer.toString(Engine.getEnginePort()); //$NON-NLS-1$
      Log.log(Log.out, msg);
      Log.log(Log.act, msg);
      Log.debug(e);
    }
  }

  /**
   * The lock is this thread object, so it only orders calls made on the same instance.
   */
  synchronized String parseMessage(String msg) {
    String reply = "OK"; //$NON-NLS-1$

    try {
      // For example, "secret^RUN_TASK^Nightly" yields password "secret", command "RUN_TASK" and
      // argument "Nightly". Empty fields are skipped, so "^RUN_TASK" would treat "RUN_TASK" as the
      // password.
      StringTokenizer st = new StringTokenizer(msg, "^"); //$NON-NLS-1$
      String pwd = st.nextToken();

      // Messages prefixed with NTSER only honour a shutdown request
      String ntCommand = null;
      // When the first token starts with NTSER, any command other than SHUTDOWN_ENGINE returns
      // "OK" at once, without a password check or any action.
      if (pwd.startsWith("NTSER")) { //$NON-NLS-1$
        String command = st.nextToken();
        if (! command.equals("SHUTDOWN_ENGINE")) { //$NON-NLS-1$
          return reply;
        } else {
          ntCommand = command;
        }
      }

      // If an admin password is set, check the one given
      String encryptedPwd = Engine.getEncryptedAdminPassword();
      // A stored value of three characters or fewer counts as no password set, and the check is
      // skipped; otherwise the first token must equal the decoded password exactly.
      if (encryptedPwd.length() > 3 && !pwd.equals(PasswordEncDec.decodePassword(encryptedPwd))) {
        String err = "Engine Server Error: Admin Password provided is incorrect"; //$NON-NLS-1$
        Log.log(Log.act, err);
        Log.log(Log.out, err);
        return "ERROR"; //$NON-NLS-1$
      }

      // PARSE COMMAND
      String command = (ntCommand != null) ? ntCommand : st.nextToken();

      if (command.equals("CONFIRM_RUNNING")) { //$NON-NLS-1$
        String out = Messages.getString("EngineServer.engAdmComMsg") + Integer.toString(Engine.getEnginePort()); //$NON-NLS-1$
        Log.log(Log.act, out);

      } else if (command.equals("CONFIRM_RUNNING_TO_CLM")) { //$NON-NLS-1$
        String out = "CLM " + Messages.getString("EngineServer.engAdmComMsg") + Integer.toString(Engine.getEnginePort()); //$NON-NLS-1$ //$NON-NLS-2$
        Log.log(Log.act, out);

      } else if (command.equals("SHUTDOWN_ENGINE")) { //$NON-NLS-1$
        ShutdownEngine.shutdownEngine();

      } else if (command.equals("RUN_TASK")) { //$NON-NLS-1$
        String taskTitle = st.nextToken();
        RunTask.runTask(taskTitle);

      } else if (command.equals("RUN_TASK_CROSS_SYSTEM")) { //$NON-NLS-1$
        // Provide messaging
        String taskTitle = st.nextToken();
        String msg2 = "Remote system has requested a task run. Remote system = " + client.getInetAddress().getHostAddress() + " , Task = " + taskTitle; //$NON-NLS-1$  //$NON-NLS-2$ //$NON-NLS-3$  //$NON-NLS-4$
        Log.log(Log.out, msg2);
        Log.log(Log.act, msg2);

        // Run task, wait for it to finish
        manualRunTask Task1 = new manualRunTask(taskTitle);
        Task1.start();
        // join blocks this connection until the task thread ends, so the remote caller waits for
        // the whole run and gets its exit code as the reply.
        Task1.join();
        reply = Integer.toString(Task1.exitCode);

        // Provide messaging
        msg2 = "Exit Code sent to remote system which requested task run. Remote system = " + client.getInetAddress().getHostAddress() + " , Task = " + taskTitle + " , Exit Code = " + reply;  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$  //$NON-NLS-4$ //$NON-NLS-5$  //$NON-NLS-6$ //$NON-NLS-7$
        Log.log(Log.out, msg2);
        Log.log(Log.act, msg2);

      } else if (command.equals("RELOAD_REG_SETTINGS")) { //$NON-NLS-1$
        Registration.getStoredRegistrationKey();

      } else if (command.equals("GENERATE_ENGINE_PROPERTIES")) { //$NON-NLS-1$
        String file = st.nextToken();
        File outputFile = new File(file);
        UtilityMethods.utilSysProperties(outputFile);

      } else if (command.equals("INFORMATION")) { //$NON-NLS-1$
        // Seven fields joined by "^": program, version, working directory, port, user name, host
        // name and instance.
        reply = Programs.getProgram() + "^" + Engine.getVersion() + "^" + System.getProperty("user.dir") + "^" + Integer.toString(Engine.getEnginePort()) + "^" + System.getProperty("user.name") + "^" + InetAddress.getLocalHost().getHostName() + "^" + Integer.toString(Engine.getInstance()); //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$

      } else if (command.equals("ADD_SCHEDULE") || command.equals("RESUME_SCHEDULE")) { //$NON-NLS-1$ //$NON-NLS-2$
        String schedulePath = st.nextToken();
        Schedule.createSchedule(schedulePath);

      } else if (command.equals("SUSPEND_SCHEDULE") || command.equals("DELETE_SCHEDULE")) { //$NON-NLS-1$ //$NON-NLS-2$
        String schedulePath = st.nextToken();
        Schedule.cancelSchedule(schedulePath);

      } else if (command.equals("MODIFY_SCHEDULE")) { //$NON-NLS-1$
        // Cancelling before creating makes the schedule take effect as re-read from its path.
        String schedulePath = st.nextToken();
        Schedule.cancelSchedule(schedulePath);
        Schedule.createSchedule(schedulePath);

      } else if (command.equals("SUSPEND_ALL_SCHEDULES")) { //$NON-NLS-1$
        Schedule.cancelAll();

      } else if (command.equals("CREATE_ALL_SCHEDULES")) { //$NON-NLS-1$
        Schedule.scheduleAll();

      } else if (command.equals("RELOAD_LOG_SETTINGS")) { //$NON-NLS-1$
        Log.initialize();

      } else if (command.equals("IS_TASK_RUNNING")) { //$NON-NLS-1$
        String taskTitle = st.nextToken();
        boolean running = Task.isTaskRunning(taskTitle);
        reply = Boolean.toString(running);

      } else if (command.equals("GET_RUNNING_TASKS")) { //$NON-NLS-1$
        Vector running = Task.getTasksRunning();
        // Running tasks are joined with commas, for example "A,B", and the reply is an empty
        // string when none are running.
        reply = ""; //$NON-NLS-1$
        for (int i = 0; i < running.size(); i++) {
          if (reply.length() == 0) {
            reply = running.get(i).toString();
          } else {
            reply = reply + "," + running.get(i).toString(); //$NON-NLS-1$
          }
        }

      } else {
        // Unknown commands are only logged and still reply "OK".
        Log.log(Log.debug, "EngineServer: Unknown Message: " + msg); //$NON-NLS-1$
      }

    } catch (Exception e) {
      // A missing argument token (NoSuchElementException) or any failure in a helper ends here.
      reply = "ERROR"; //$NON-NLS-1$
      Log.debug(e);
    }
    return reply;
  }
}
