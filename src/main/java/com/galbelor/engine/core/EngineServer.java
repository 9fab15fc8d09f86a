package com.galbelor.engine.core;

import com.galbelor.engine.Engine;
import com.galbelor.engine.Messages;
import com.galbelor.engine.utils.Log;

import java.net.ServerSocket;
import java.net.Socket;

/************************************************************************
 *
 * This is the main server that awaits communications from CLM and other
 * external sources.  When this class is created, it will
 * create a Server Socket on the port given by Engine.getEnginePort().
 * It will await communcations using this port, and when communications
 * arrive it will hand them off to the EngineServer_client Class for
 * processing.
 *
 * @see EngineServer_client
 *
 ***********************************************************************/
public class EngineServer extends Thread {

    public final static String OK = "OK";
    public final static String ERROR = "ERROR";
    public final static String INFO = "INFORMATION";
    public final static String CONFIRM_RUNNING_TO_CLM = "CONFIRM_RUNNING_TO_CLM";
    public final static String CONFIRM_RUNNING = "CONFIRM_RUNNING";
    public final static String SHUTDOWN_ENGINE = "SHUTDOWN_ENGINE";
    public final static String RESTART_ENGINE = "RESTART_ENGINE";
    public final static String RUN_TASK = "RUN_TASK";
    public final static String STOP_TASK = "STOP_TASK";
    public final static String RUN_TASK_CROSS_SYSTEM = "RUN_TASK_CROSS_SYSTEM";
    public final static String ADD_SCHEDULE = "ADD_SCHEDULE";
    public final static String MODIFY_SCHEDULE = "MODIFY_SCHEDULE";
    public final static String DELETE_SCHEDULE = "DELETE_SCHEDULE";
    public final static String SUSPEND_SCHEDULE = "SUSPEND_SCHEDULE";
    public final static String RESUME_SCHEDULE = "RESUME_SCHEDULE";
    public final static String SUSPEND_ALL_SCHEDULES = "SUSPEND_ALL_SCHEDULES";
    public final static String CREATE_ALL_SCHEDULES = "CREATE_ALL_SCHEDULES";
    public final static String RELOAD_REG_SETTINGS = "RELOAD_REG_SETTINGS";
    public final static String RELOAD_USER_SETTINGS = "RELOAD_USER_SETTINGS";
    public final static String GENERATE_ENGINE_PROPERTIES = "GENERATE_ENGINE_PROPERTIES";
    public final static String RELOAD_LOG_SETTINGS = "RELOAD_LOG_SETTINGS";
    public final static String GET_NEXT_RUN = "GET_NEXT_RUN";
    public final static String IS_TASK_RUNNING = "IS_TASK_RUNNING";
    public final static String GET_RUNNING_TASKS = "GET_RUNNING_TASKS";
    public final static String GET_RECENT_TASKS_INFORMATION = "GET_RECENT_TASKS_INFORMATION";
    public final static String GET_ACTIVE_SCHEDULES= "GET_ACTIVE_SCHEDULES";
    public final static String GET_ACTIVE_SCHEDULES_INFORMATION = "GET_ACTIVE_SCHEDULES_INFORMATION";
    public final static String GET_RECENT_SCHEDULES_INFORMATION = "GET_RECENT_SCHEDULES_INFORMATION";
    public final static String SET_VARIABLE = "SET_VARIABLE";

    /**
     * These are static, so a second EngineServer would replace the socket seen by getServer and by
     * every running listener.
     */
    private static ServerSocket server;
    private static Socket client;

    /**
     * Constructor to instantiate the engine server
     */
    public EngineServer() {
        String msg = Messages.getString("EngineServer.engStaMsg")+Integer.toString(com.galbelor.engine.Engine.getEnginePort()); //$NON-NLS-1$
        Log.log(Log.act, msg);
        try {
            // If the port cannot be bound, the whole JVM exits with status 1, so a constructed
            // EngineServer always holds a bound socket.
            server = new ServerSocket(com.galbelor.engine.Engine.getEnginePort());
        } catch (Exception e) {
            msg = Messages.getString("EngineServer.engFaiStaErrMsg")+Integer.toString(com.galbelor.engine.Engine.getEnginePort())+Messages.getString("EngineServer.anoSerMsg"); //$NON-NLS-1$ //$NON-NLS-2$
            Log.log(Log.act, msg);
            Log.log(Log.out, msg);
            Log.debug(e);
            System.exit(1);
        }
    }

    /**
     * Interates as long as the server is running, and listen for connections; when new
     * connections come, pass those connections to EngineServer_client
     */
    public void run() {
        try {
            while (true) {
                // accept blocks until a connection arrives. Closing the socket from another thread
                // (see getServer) makes it throw, which is the only way this loop ends.
                client = server.accept();
                if (client == null)
                    continue;
                // process incoming request
                EngineServer_client clientHandler = new EngineServer_client(client);
                // Each connection gets its own thread so a slow request never holds up accept.
                clientHandler.start();
                clientHandler = null;
                client = null;
            }
        } catch (Exception e) {
            // Any exception ends the listener for good, with nothing left accepting. It is logged
            // only at debug level, since closing the socket is the expected way to stop.
            String msg = Messages.getString("EngineServer.engSocCloMsg") + Integer.toString(com.galbelor.engine.Engine.getEnginePort()); //$NON-NLS-1$
            msg += Messages.getString("EngineServer.errNorMsg"); //$NON-NLS-1$
            Log.log(Log.debug, msg);
        }
    }
    /**
     * Exposes the listening socket so it can be closed from elsewhere, which stops run.
     */
    public static ServerSocket getServer() {
        return server;
    }
}
