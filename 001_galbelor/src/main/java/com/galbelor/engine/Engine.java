/*
 * Starts the background engine and keeps its settings in engineSettings.jsd, resolved against the
 * working directory, with the admin password held in a separate passwords file. main sets the
 * program, starts logging, bumps a start counter stored in the file, settles the port, applies the
 * stored language and time zone to the JVM defaults, schedules the tasks and then starts the
 * socket server thread. Each setter loads the file, changes one key and saves it back, so other
 * keys survive. Each getter except getEnginePort and getVersion rereads the file, and the static
 * fields only cache the last value read or written.
 */
package com.galbelor.engine;

import com.galbelor.engine.core.EngineServer;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.Programs;
import com.galbelor.engine.core.Schedule;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

/** Back-end engine program: loads the engine settings, schedules all tasks
  *     and starts the local socket server that takes requests from the
  *     client programs.
  *
  * @see EngineServer
  */
public class Engine 
{
    /**
     * Returned unchanged by getVersion.
     */
    private static final String version                    = "7.28";
    
    /** The socket port used to send and receive messages from 
      *     the Scheduler engine; read from engineSettings.jsd. */
    private static int ENGINE_PORT = -1;
    
    private static final String ENGINE_PORT_KEY    = "ENGINE_PORT";
    /**
     * "default" is a marker meaning keep the JVM's own zone; resetApplicationTimeZone calls
     * TimeZone.setDefault only for other values.
     */
    private static String       TIME_ZONE          = "default";
    private static final String TIME_ZONE_KEY      = "TIME_ZONE";
    private static String       LANGUAGE           = "english";
    private static final String LANGUAGE_KEY       = "LANGUAGE";

    private static String DATA_FOLDER        = "data";
    private static final String DATA_FOLDER_KEY    = "DATA_FOLDER";

    private static final String INSTANCE_KEY       = "INSTANCE";
    
    /**
     * Header written to engineSettings.jsd by every save in this class; the password file is saved
     * with propFileHeaderPass instead.
     */
    private static final String propFileHeader = "ENGINE_SETTINGS";
    
    /**
     * Key and header for the separate file at Paths.PASSWORDS_SETTINGS_FILEPATH; both are public
     * and not final, so other classes can reassign them.
     */
    public static String ADMIN_PASSWORD_KEY   = "ADMIN_PASSWORD";
    public static String propFileHeaderPass   = "PASSWORD_SETTINGS";

    public static final String EN        = "english";
    public static final String DE        = "german";
    public static final String JA        = "japanese";
    public static final String FR        = "french";
    public static final String IT        = "italian";
    public static final String NL        = "dutch";
    public static final String ES        = "spanish";
    public static final String SV        = "swedish";
    public static final String RU        = "russian";
    public static final String ZH        = "chinese";
    public static final String KO        = "korean";
    public static final String PT        = "portuguese";

    /**
     * The twelve language names that getLocaleFromLanguage maps to codes, with english reached
     * through its fallback branch.
     */
    public static final Object LANGUAGES[] = { EN, DE, JA, FR, IT, NL, 
                                               ES, SV, RU, ZH, KO, PT };


    public static void main( String[] args )
    {
        try
        {
            // The program must be set first, because getDefaultEnginePort below picks the port
            // from Programs.getProgram().
            String program = Programs.getStoredProgram();
            Programs.setProgram( program );
            
            // Logging is initialized before any Log.log call in this method.
            Log.initialize();

            // Start counter is read, incremented and saved; a stored 4 becomes 5, and the log line
            // below rereads the file and so shows 5.
            int instance = getInstance();
            instance++;
            setInstance( instance );
            
            // Stored ports outside 1100–3000 are replaced by the program's default, so a stored 80
            // becomes 1967 for an unlisted program while 2500 is kept. A non-numeric value makes
            // parseInt throw into the catch, and startup stops there.
            ENGINE_PORT = getStoredEnginePort();
            if ( ENGINE_PORT>3000 || ENGINE_PORT<1100 )
            {
                ENGINE_PORT = getDefaultEnginePort();
            }
            
            // Messages loads its bundle once, when that class first initializes, so the locale set
            // here only shapes message text if that happens after this call.
            Engine.resetApplicationLocale();
            Engine.resetApplicationTimeZone();
            
            String s = Messages.getString( "Engine.engineStartedMsg" ) +
                       " = " + Integer.toString( getInstance() );
            
            Log.log( Log.act, s );
            // Tasks are scheduled before the server starts taking requests.
            Schedule.scheduleAll();
            
            // The constructor binds the port and exits the process with status 1 if that fails;
            // start() runs the accept loop on its own non-daemon thread, which keeps the JVM alive
            // after main returns.
            EngineServer es = new EngineServer();
            es.start();
        }
        catch ( Exception e )
        {
            // A failure is only logged, and the steps after the failing one do not run.
            Log.debug( e );
        } 
    }
    
    
    /**
     * Sets the JVM default locale from the stored engine language, so "german" gives Locale "de";
     * if anything throws before setDefault, the previous default stays.
     */
    public static void resetApplicationLocale()
    {
        try
        {
            Locale currentLocale = Locale.getDefault(); 
            Log.log( Log.act,"System default LANGUAGE = " + 
                     currentLocale.getDisplayLanguage() );
            
            String language = Engine.getLanguage();
            String locale   = Engine.getLocaleFromLanguage( language );
            
            currentLocale = new Locale( locale );
            Log.log( Log.act,"Setting Engine LANGUAGE = " + 
                    currentLocale.getDisplayLanguage() );
            
            Locale.setDefault( currentLocale );
        }
        catch( Exception e )
        {
            Log.debug( e );
            
        }
    }
    
    public static void resetApplicationTimeZone()
    {
        try
        {
            TimeZone tz = TimeZone.getDefault();
            Log.log( Log.act, Messages.getString( "Engine.defTimeZoneMsg" ) + " = " + 
                    tz.getDisplayName( true, TimeZone.LONG ) + " - " +
                    tz.getID() );
            
            // getTimeZone rereads the file and also updates TIME_ZONE itself.
            TIME_ZONE = getTimeZone();
            if ( !TIME_ZONE.equals( "default" ) )
            {
                // Java returns GMT rather than an error for an ID it does not recognise, so an
                // unknown setting switches the engine to GMT.
                tz = TimeZone.getTimeZone( TIME_ZONE );

                
                TimeZone.setDefault( tz );
                Log.log( Log.act, Messages.getString( "Engine.settAppTimeZoneMsg" ) + " = " + 
                        tz.getDisplayName( true, TimeZone.LONG ) + " - " +
                        tz.getID() );
                
            }
        }
        catch( Exception e )
        {
            Log.debug( e );
        }
    }
    
    /** Returns the socket port for Messaging from the Scheduler client 
      *     to the Scheduler engine, reading it from engineSettings.jsd
      *     if not yet known. */
    public static int getEnginePort()
    {
        // Only the first call in a process reads the file, and getStoredEnginePort assigns
        // ENGINE_PORT itself, so its return value is not needed here. Unlike main, no 1100–3000
        // check is applied on this path.
        if ( ENGINE_PORT == -1 )
        {
            getStoredEnginePort();
        }
        return ENGINE_PORT;
    }
    
    private static int getStoredEnginePort()
    {
        Properties props    = UtilityMethods.loadProperties( "engineSettings.jsd" );
        // The program's default port is used when the key is absent; parseInt throws
        // NumberFormatException on a non-numeric value.
        String     temp     = props.getProperty( ENGINE_PORT_KEY, Integer.toString( getDefaultEnginePort() ) );
        ENGINE_PORT = Integer.parseInt( temp );
        
        return ENGINE_PORT;
    }
    
    /** enginePort is the socket port for Messaging from the Scheduler 
      *     client to the Scheduler engine; it is saved to engineSettings.jsd. */
    public static void setEnginePort( final int enginePort )
    {
        ENGINE_PORT       = enginePort;
        // The cache is updated before the file; loading first keeps every other key already in the
        // file.
        Properties props  = UtilityMethods.loadProperties( "engineSettings.jsd" );
        
        props.put( ENGINE_PORT_KEY, Integer.toString( ENGINE_PORT ) );
        UtilityMethods.saveProperties( props, "engineSettings.jsd", propFileHeader );
    }
    
    /** Returns the time zone ID stored in engineSettings.jsd, 
      *     or "default" if none is set. */
    public static String getTimeZone()
    {
        Properties props  = UtilityMethods.loadProperties( "engineSettings.jsd" );
        // A missing key gives the "default" marker.
        TIME_ZONE = props.getProperty( TIME_ZONE_KEY, "default" );
        
        return TIME_ZONE;
    }
    
    /** Saves the time zone ID to engineSettings.jsd. */
    public static void setTimeZone( final String timeZone )
    {
        TIME_ZONE         = timeZone;
        Properties props  = UtilityMethods.loadProperties( "engineSettings.jsd" );
        
        props.put( TIME_ZONE_KEY, TIME_ZONE );
        UtilityMethods.saveProperties( props, "engineSettings.jsd", propFileHeader );
    }
    
    /** Returns the engine language stored in engineSettings.jsd; 
      *     stores and returns English if none is set. */
    public static String getLanguage()
    {
        try
        {
            File f = new File( "engineSettings.jsd" );
            if( !f.exists() )
            {
                // A missing file gets English stored so the next read finds a value.
                setLanguage( Engine.EN );
                return Engine.EN;
            }
            
            Properties props = UtilityMethods.loadProperties( "engineSettings.jsd" );
            if ( props==null )
            {
                setLanguage( Engine.EN );
                return Engine.EN;
            }
            
            LANGUAGE = props.getProperty( LANGUAGE_KEY );
            // A missing key is treated like a missing file: English is both stored and returned.
            if ( LANGUAGE==null )
            {
                LANGUAGE = Engine.EN;
                setLanguage( Engine.EN );
            }
            
            return LANGUAGE;
        }
        catch ( Exception e )
        {
           // Errors return English without storing it.
           return Engine.EN; 
        }
    }
    
    /** Saves the engine language to engineSettings.jsd. */
    public static void setLanguage( final String language )
    {
        LANGUAGE          = language;
        Properties props  = UtilityMethods.loadProperties( "engineSettings.jsd" );
        // This setter alone replaces a null result from loadProperties, which covers the
        // missing-file path in getLanguage.
        if ( props==null )
        {
            props = new Properties();
        }
        
        props.put( LANGUAGE_KEY, LANGUAGE );
        UtilityMethods.saveProperties( props, "engineSettings.jsd", propFileHeader );
    }
    
    /**
     * Maps a language name to its two-letter code: "swedish" gives "sv", while "english" and any
     * name not tested give "en". A null name throws NullPointerException on the first equals.
     */
    public static String getLocaleFromLanguage( final String language )
    {
        String locale = "en";
        if( language.equals( Engine.FR ) )
        {
            locale = "fr";
        }
        else if( language.equals( Engine.DE ) )
        {
            locale = "de";
        }
        else if( language.equals( Engine.ES ) )
        {
            locale = "es";
        }
        else if( language.equals( Engine.JA ) )
        {
            locale = "ja";
        }
        else if( language.equals( Engine.KO ) )
        {
            locale = "ko";
        }
        else if( language.equals( Engine.NL ) )
        {
            locale = "nl";
        }
        else if( language.equals( Engine.IT ) )
        {
            locale = "it";
        }
        else if( language.equals( Engine.PT ) )
        {
            locale = "pt";
        }
        else if( language.equals( Engine.ZH ) )
        {
            locale = "zh";
        }
        else if( language.equals( Engine.RU ) )
        {
            locale = "ru";
        }
        else if( language.equals( Engine.SV ) )
        {
            locale = "sv";
        }
        else
        {
            locale = "en";
        }
        
        return locale;
    }
    
    /** Returns the engine start count stored in engineSettings.jsd. */
    public static int getInstance()
    {
        Properties props  = UtilityMethods.loadProperties( "engineSettings.jsd" );
        // A missing key counts as zero starts; a non-numeric value makes parseInt throw.
        String temp = props.getProperty( INSTANCE_KEY, "0" );
        
        return Integer.parseInt( temp );
    }
    
    /** Saves the engine start count to engineSettings.jsd. */
    public static void setInstance( final int instance )
    {
        Properties props  = UtilityMethods.loadProperties( "engineSettings.jsd" );
        
        props.put( INSTANCE_KEY, Integer.toString( instance ) );
        UtilityMethods.saveProperties( props, "engineSettings.jsd", propFileHeader );
    }

    public static final String getVersion()
    {
        return version;
    }

    public static String getEncryptedAdminPassword()
    {
        Properties props  = UtilityMethods.loadProperties( Paths.PASSWORDS_SETTINGS_FILEPATH );

        // Gives an empty string when unset; EngineLauncher treats any value of three characters or
        // fewer as no password.
        return props.getProperty( ADMIN_PASSWORD_KEY, "" );
    }

    /**
     * The value is stored as given, so callers pass the already encoded form.
     */
    public static void setEncryptedAdminPassword( final String password )
    {
        Properties props  = UtilityMethods.loadProperties( Paths.PASSWORDS_SETTINGS_FILEPATH );

        props.put( ADMIN_PASSWORD_KEY, password );
        UtilityMethods.saveProperties( props, Paths.PASSWORDS_SETTINGS_FILEPATH, 
                Engine.propFileHeaderPass );
    }

    public static final String getDataFolder()
    {
        Properties props  = UtilityMethods.loadProperties( "engineSettings.jsd" );
        // Reread on every call and cached in DATA_FOLDER; a missing key gives "data".
        DATA_FOLDER = props.getProperty( DATA_FOLDER_KEY, "data" );

        return DATA_FOLDER;
    }

    public static final void setDataFolder( final String data_folder )
    {
        DATA_FOLDER         = data_folder;
        Properties props  = UtilityMethods.loadProperties( "engineSettings.jsd" );

        props.put( DATA_FOLDER_KEY, data_folder );
        UtilityMethods.saveProperties( props, "engineSettings.jsd", propFileHeader );
    }

    /**
     * Five known program names map to ports 1967 through 1971 in the order tested, and any other
     * name gets 1967; a null program name throws on the first equals.
     */
    private static int getDefaultEnginePort()
    {
        String program = Programs.getProgram();
        
        int port = 1967;
        if ( program.equals( "Automize" ) )
        {
            port = 1967;
        } else if ( program.equals( "AbleFtp" ) )
        {
            port = 1968;
        } else if ( program.equals( "JaSFtp" ) )
        {
            port = 1969;
        } else if ( program.equals( "AutoKrypt" ) )
        {
            port = 1970;
        } else if ( program.equals( "JaBack" ) )
        {
            port = 1971;
        } 
        
        else
        {
            port = 1967;
        }
        return port;
    }
    
}
