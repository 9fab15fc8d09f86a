/*
 * Starts the engine from a client program and talks to it over a socket on localhost. run, on its
 * own thread, probes the engine by opening a connection; if that fails it launches a separate JVM
 * with the engine main class and polls once a second until it answers or the configured wait runs
 * out, leaving the outcome in status and isStarted. Each message goes out as one line prefixed
 * with the decoded admin password and "^", or with "***^" when no password is stored. The static
 * helpers also build java command lines whose classpath lists the jars found in the working
 * directory.
 */
package com.galbelor.engine.core;

import com.galbelor.engine.Engine;
import com.galbelor.engine.Messages;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.utils.UnixService;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.util.Properties;

public class EngineLauncher 
extends Thread
{
    /**
     * Localized outcome text set by run; stays null if run throws before setting it.
     */
    public String status;
    
    /**
     * Key in the file at Paths.SCHEDULER_SETTINGS_FILEPATH that holds the launch wait in seconds.
     */
    public static String MAX_LAUNCH_WAIT_TIME_KEY = "MAX_LAUNCH_WAIT_TIME_KEY";
    
    /**
     * False until run sets it, so callers should read it after the thread has finished.
     */
    private boolean started;
    private static String   propFileHeader   = "SCHEDULER_SETTINGS";

    public void run()
    {
        try
        {
            
            if ( !isEngineRunning() )
            {
                launchEngine();
                int n = 0;
                // Polls once per second and rereads the wait setting on each pass; the break comes
                // when n exceeds max+1, so with the default 120 the loop sleeps about 123 times,
                // roughly two minutes, before giving up.
                while ( !isEngineRunning() )
                {
                    Thread.sleep( 1000 );
                    if ( n>getMaxLaunchWaitTime()+1 )
                    {
                        break;
                    }
                    n++;
                }
                
                // A final probe decides the result, so an engine that comes up during the last
                // sleep still counts as started.
                if ( !isEngineRunning() )
                {
                    status = Messages.getString( "EngineLauncher.faiStaEngErrMsg" );
                    Log.log( Log.act, status );
                    setStarted( false );
                    return;
                }
                
                status = Messages.getString( "EngineLauncher.engStaMsg" );
                Log.log( Log.act, status );
                setStarted( true );
                return;
                
            }
            status = Messages.getString( "EngineLauncher.engRunMsg" );
            Log.log( Log.act, status );
            setStarted( true );
        }
        catch ( Exception e )
        {
            // An exception, such as a non-numeric wait setting, leaves started false and status
            // unset.
            Log.debug( e );
        }
        
    }
    
    /**
     * Returns true once the connection opens and the line is written; no reply is read, so success
     * only shows that something listens on the engine port. Any failure, including a refused
     * connection, returns false without logging.
     */
    public static boolean sendEngineServerMsg( String msg )
    {
        try
        {
            String encryptedPwd = Engine.getEncryptedAdminPassword();
            // A stored value of three characters or fewer counts as no password, so an empty
            // setting turns CONFIRM_RUNNING into "***^CONFIRM_RUNNING".
            if ( encryptedPwd.length()>3 )
            {
                msg = PasswordEncDec.decodePassword( encryptedPwd ) + "^" + msg;
            }
            else
            {
                msg = "***^" + msg;
            }
            
            Socket      s  = new Socket( "localhost", Engine.getEnginePort() );
            PrintStream ps = new PrintStream( s.getOutputStream() );
            ps.println( msg );
            ps.flush();
            s.close();
        }
        catch ( Exception e )
        {
            return false;
        }
        return true;
        
    }
    
    /**
     * Uses the same framing as sendEngineServerMsg but waits for one reply line; readLine gives
     * null if the engine closes without answering. On any exception it logs and returns the
     * localized shutdown text, which callers cannot tell apart from a real reply with the same
     * text.
     */
    public static String getEngineReply( String msg )
    {
        try
        {
            String encryptedPwd = Engine.getEncryptedAdminPassword();
            if ( encryptedPwd.length()>3 )
            {
                msg = PasswordEncDec.decodePassword( encryptedPwd ) + "^" + msg;
            }
            else
            {
                msg = "***^" + msg;
            }
            
            Socket      s   = new Socket( "localhost", Engine.getEnginePort() );
            PrintStream ps  = new PrintStream( s.getOutputStream() );
            InputStream is  = s.getInputStream();
            BufferedReader br  = new BufferedReader( new InputStreamReader(is) );
            
            ps.println( msg );
            ps.flush();
            String reply = br.readLine();
            is.close();
            br.close();
            s.close();
            return  reply;
        }
        catch ( Exception e )
        {
            Log.debug( e );
            return Messages.getString( "EngineLauncher.engShutdownMsg" );
        }
        
    }
    
    public static String getEngineCommandline()
    {
        String command = "";
        try
        {
            String java_home                = System.getProperty( "java.home" );
            String file_sep                 = File.separator;
            String java_exec                = "java";
            // -Xrs reduces the JVM's use of operating-system signals, so the engine is not stopped
            // along with the user's session.
            String startup_options          = "-Xrs";
            
            String os = System.getProperty( "os.name" ).toLowerCase();

            // javaw.exe starts the engine on Windows without a console window.
            if ( os.indexOf( "win" ) > -1 )
            {
                java_exec = "javaw.exe";
            }

            if ( os.indexOf( "mac" ) > -1 )
            {
                // On macOS the engine also runs as a background-only application.
                startup_options = "-Xrs -Dcom.apple.backgroundOnly=true";
            }
            
            String java_exe = java_home + file_sep + "bin" + file_sep + java_exec;
            // A path containing spaces is wrapped in double quotes.
            if ( java_exe.indexOf( " " ) > -1 )
            {
                java_exe = "\"" + java_exe + "\"";
            }
            
            String main_class               = "com.galbelor.engine.Engine";
            String classpath                = getEngineClasspath();
            
            command = java_exe + " " + startup_options + " " + classpath + 
                      " " + main_class;
        }
        catch ( Exception e )
        {
            Log.debug( e );
        }
        
        return command;
    }
    
    /**
     * The result starts with a space and "-cp", ready to append after the executable. Entries are
     * ".", "bin" and "help", then each .jar file in the working directory by bare name, so it only
     * resolves when the JVM starts in that directory, as launchEngine arranges. Jar order follows
     * listFiles, which is unspecified.
     */
    public static String getEngineClasspath()
    {
        String path_sep                 = Paths.path_sep;
        try
        {
            String classpath            = " -cp ." + path_sep + "bin" + path_sep + "help";

            File dir = new File( System.getProperty( "user.dir") );
            // listFiles returns null when the path is not a readable directory; the resulting
            // NullPointerException lands in the catch, which returns a fixed list of jar names.
            File[] fileList = dir.listFiles();
            
            for ( int i = 0; i < fileList.length; i++ )
            {
                if ( fileList[i].isFile() )
                {
                    if ( fileList[i].getName().endsWith( ".jar" ) )
                    {
                        classpath = classpath + path_sep + fileList[i].getName();
                    }
                }
            }
            return classpath;
            
        }
        catch ( Exception e )
        {
            String classpath =  " -cp .";
            classpath           += path_sep + "help";
            classpath           += path_sep + "jh.jar";
            classpath           += path_sep + "activation.jar";
            classpath           += path_sep + "mail.jar";
            classpath           += path_sep + "net.jar";
            classpath           += path_sep + "galbelor7.jar";
            
            Log.debug( e );
            return classpath;
        }
    }
    
    
    /**
     * Same as getEngineCommandline but without the startup options, for any main class, with args
     * appended after a space.
     */
    public static String getCommandline( final String main_class, final String args )
    {
        String command = "";
        try
        {
            String java_home                = System.getProperty( "java.home" );
            String file_sep                 = File.separator;
            String java_exec                = "java";
            
            String os = System.getProperty( "os.name" ).toLowerCase();
            if ( os.indexOf( "win" ) > -1 )
            {
                java_exec = "javaw.exe";
            }
            
            String java_exe = java_home + file_sep + "bin" + file_sep + java_exec;
            if ( java_exe.indexOf( " " ) > -1 )
            {
                java_exe = "\"" + java_exe + "\"";
            }
            
            String classpath                = getEngineClasspath();
            
            command = java_exe + " " + classpath + " " + main_class + 
                      " " + args;
        }
        catch ( Exception e )
        {
            Log.debug( e );
        }
        
        
        return command;
    }
    
    public static boolean isEngineRunning()
    {
        return sendEngineServerMsg( "CONFIRM_RUNNING" );
    }
    
    /**
     * The process is started and not waited on, and its output is not read. UnixService's launch
     * code replaces the built command only when its override flag is set and the code is
     * non-empty.
     */
    public static void launchEngine()
    {
        try
        {
            String command      = " ";
            String user_dir     = System.getProperty( "user.dir" );
                        
            if ( UnixService.overideLaunchCode && !UnixService.launchCode.equals( "" ) )
            {
                command = UnixService.launchCode;
            }
            else
            {
                command = getEngineCommandline();
            }
            
            Log.log( Log.act, Messages.getString( "EngineLauncher.lauEngMsg" ) + command );
            // Starting in user.dir lets the bare jar names in the classpath resolve.
            File workingDir = new File ( user_dir );
            Runtime.getRuntime().exec( command, null, workingDir );
        }
        catch ( Exception e )
        {
            Log.debug( e );
        }
    }
    
    public static int getMaxLaunchWaitTime()
    {
        Properties props = UtilityMethods.loadProperties( Paths.SCHEDULER_SETTINGS_FILEPATH );
        // Defaults to 120 seconds; parseInt throws on a non-numeric value.
        String temp = props.getProperty( MAX_LAUNCH_WAIT_TIME_KEY, "120" );
        return Integer.parseInt( temp );
    }
    
    public static void setMaxLaunchWaitTime( int waitTime )
    {
        Properties props = UtilityMethods.loadProperties( Paths.SCHEDULER_SETTINGS_FILEPATH );
        // Negative values are stored as their absolute value, so -30 becomes 30; Integer.MIN_VALUE
        // stays negative because Math.abs overflows on it.
        props.put( MAX_LAUNCH_WAIT_TIME_KEY, Integer.toString( Math.abs( waitTime ) ) );
        UtilityMethods.saveProperties( props, 
                Paths.SCHEDULER_SETTINGS_FILEPATH, propFileHeader );
    }

    public boolean isStarted() {
        return started;
    }

    private void setStarted(boolean b) {
        started = b;
    }

}
