/*
 * Listens on the engine port and hands each accepted connection to its own EngineServer_client
 * thread, which handles the request. The constructor binds the port and ends the whole process if
 * the bind fails, for example when the port is already in use; run then loops on accept until it
 * throws. The string constants name the request commands and reply words carried in the one-line
 * messages, and the launcher's probe sends CONFIRM_RUNNING.
 */
package com.galbelor.engine.core;

import com.galbelor.engine.Engine;
import com.galbelor.engine.Messages;
import com.galbelor.engine.utils.Log;

import java.net.ServerSocket;
import java.net.Socket;

public class EngineServer extends Thread
{
    
    /**
     * Reply status words.
     */
    public static final String OK                = "OK";
    public static final String ERROR             = "ERROR";
    public static final String INFO              = "INFORMATION";
    
    /**
     * Command names, shared with the client side and compared as text.
     */
    public static final String CONFIRM_RUNNING_TO_CLM    = "CONFIRM_RUNNING_TO_CLM";
    public static final String CONFIRM_RUNNING           = "CONFIRM_RUNNING"; 
    public static final String SHUTDOWN_ENGINE           = "SHUTDOWN_ENGINE";
    public static final String RUN_TASK                  = "RUN_TASK";
    public static final String RUN_TASK_CROSS_SYSTEM     = "RUN_TASK_CROSS_SYSTEM";
    public static final String ADD_SCHEDULE              = "ADD_SCHEDULE";
    public static final String MODIFY_SCHEDULE           = "MODIFY_SCHEDULE";
    public static final String DELETE_SCHEDULE           = "DELETE_SCHEDULE";
    public static final String SUSPEND_SCHEDULE          = "SUSPEND_SCHEDULE";
    public static final String RESUME_SCHEDULE           = "RESUME_SCHEDULE";
    public static final String SUSPEND_ALL_SCHEDULES     = "SUSPEND_ALL_SCHEDULES";
    public static final String CREATE_ALL_SCHEDULES      = "CREATE_ALL_SCHEDULES";
    public static final String RELOAD_REG_SETTINGS       = "RELOAD_REG_SETTINGS";
    public static final String RELOAD_USER_SETTINGS      = "RELOAD_USER_SETTINGS";
    public static final String GENERATE_ENGINE_PROPERTIES = "GENERATE_ENGINE_PROPERTIES";
    public static final String RELOAD_LOG_SETTINGS       = "RELOAD_LOG_SETTINGS";
    public static final String IS_TASK_RUNNING           = "IS_TASK_RUNNING";
    public static final String GET_RUNNING_TASKS         = "GET_RUNNING_TASKS";
    
    /**
     * Static, so all EngineServer instances share one listening socket and a second constructor
     * call replaces it; client holds each accepted socket only until it is handed off.
     */
    private static ServerSocket server;
    private static Socket       client;

    public EngineServer()
    {
        String msg = Messages.getString( "EngineServer.engStaMsg" ) +
                     Integer.toString( Engine.getEnginePort() );
        Log.log( Log.act, msg );
        
        try
        {
            server = new ServerSocket( Engine.getEnginePort() );
        } catch ( Exception e )
        {
            msg = Messages.getString( "EngineServer.engFaiStaErrMsg" ) + 
                  Integer.toString( Engine.getEnginePort() ) +
                  Messages.getString( "EngineServer.anoSerMsg" );
            Log.log( Log.act, msg );
            Log.log( Log.out, msg );
            Log.debug( e );
            // Exits with status 1, since the engine cannot run without its port.
            System.exit( 1 );
        }
    }

    public void run()
    {
        try
        {
            while( true )
            {
                EngineServer_client esc;
                // Blocks until a client connects; the loop only ends when accept throws, for
                // example after getServer().close().
                client = server.accept();
                if (client!=null)
                {
                    /* Construct a new Thread that will handle each request */
                    esc = new EngineServer_client(client);
                    esc.start();
                    esc = null;
                    // Dropping the references leaves the socket with the handler thread alone.
                    client = null;
                }
            }
        }
        catch ( Exception e)
        {
            String msg = Messages.getString( "EngineServer.engSocCloMsg" ) + 
                         Integer.toString( Engine.getEnginePort() );
            msg += Messages.getString( "EngineServer.errNorMsg" );
            // Logged at debug level only.
            Log.log( Log.debug, msg );
        }  
    }
    
    /**
     * Exposes the listening socket so other code can close it, which ends run.
     */
    public static ServerSocket getServer() 
    {
        return server;
    }
    
}
