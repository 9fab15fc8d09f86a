package com.galbelor.engine.mods.ftp;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.engine.utils.UtilityMethods;

import java.util.ArrayList;
import java.util.Properties;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;

/**
 * Connects to FTP servers using saved profiles.
 * 
 */

public class FtpConnect {
    /**
     * The <code>String</code> containing an associated response message.
     */
    public String message;

    /**
     * The <code>int</code> containing a return code.
     */
    public int code;
    
    /**
     * The <code>String</code> containing the FTP list style for the directory
     * parsing.
     */
    public String listStyle;
    
    /**
     * The <code>String</code> containing the FTP server address.
     */
    public String host;

    /**
     * The <code>String</code> containing the FTP server type.
     */
    public String serverType;

    /**
     * The <code>FtpClient</code> object for FTP communications.
     */
    FTPClient ftp;

    /**
     * The <code>String</code> for the last used FTP profile key.
     */
    public static final String lastProfileKey = "last_profile"; //$NON-NLS-1$

    /**
     * The <code>String</code> for the FTP profiles key.
     */
    public static final String profileKey = "profile_";

    /**
     * The <code>String</code> for the FTP host key.
     */
    public static final String hostKey = "_host";

    /**
     * The <code>String</code> for the FTP port key.
     */
    public static final String portKey = "_port";

    /**
     * The <code>String</code> for the FTP username key.
     */
    public static final String usernameKey = "_username";

    /**
     * The <code>String</code> for the FTP password key.
     */
    public static final String passwordKey = "_password";

    /**
     * The <code>String</code> for the FTP server type key.
     */
    public static final String serverTypeKey = "_serverType";

    /**
     * The <code>String</code> for the FTP language key.
     */
    public static final String languageKey = "_language";

    /**
     * The <code>String</code> for the FTP language timezone key.
     */
    public static final String timezoneKey = "_timezone";

    /**
     * The <code>String</code> for the FTP date format key.
     */
    public static final String dateFormatKey = "_dateFormat";

    /**
     * The <code>String</code> for the FTP account number key.
     */
    public static final String accountKey = "_account";

    /**
     * The <code>String</code> for the FTP list style key.
     */
    public static final String listStyleKey = "_listStyle";

    /**
     * The <code>String</code> for the local directory key.
     */
    public static final String locDirKey = "_locDir";

    /**
     * The <code>String</code> for the remote directory key.
     */
    public static final String remDirKey = "_remDir";

    /**
     * The <code>String</code> for the passive mode key.
     */
    public static final String passiveKey = "_passive";

    /**
     * The <code>String</code> for the timeout key.
     */
    public static final String timeoutKey = "_timeout";

    /**
     * The <code>String</code> for the encoding key.
     */
    public static final String encodingKey = "_encoding";

    /**
     * The <code>String</code> for the ASCII Extensions key.
     */
    public static final String asciiExtKey = "_asciiExtensions";

    /**
     * The <code>String</code> for the binary Extensions key.
     */
    public static final String binaryExtKey = "_binaryExtensions";

    /**
     * The <code>String</code> for the default encoding.
     */
    public static final String DEFAULT_ENCODING = "DEFAULT_ENCODING";

    /**
     * The <code>Objects</code> for the firewall type.
     */
    public static Object[] fireTypeItems = {"USER", "OPEN",
        "SITE", Messages.getString("FtpConnect.customFirewall")}; 

    /**
     * The <code>String</code> for the firewall type key.
     */
    public static final String firewallTypeKey = "_type";

    /**
     * The <code>String</code> for the firewall custom commands key.
     */
    public static final String customCommandsKey = "_customCommands";

    /**
     * The <code>String</code> for the firewall key.
     */
    public static final String firewallKey = "_firewall";

    /**
     * Connects to the FTP server for the specified profile.
     * 
     * @param profile Name of the profile.
     * @return FTPClient object, else null if an error occurred.
     */

    public FTPClient connect(String profile) {
        
        /**
         * Variable Declarations.
         */
        String command;
        boolean connected;
        String port;
        String user;
        String encoding;
        String customCommands;
        String firePassword;
        String fireType;
        String firewall;
        String fireHost;
        String firePort;
        String account;
        String timeout;
        String passive;
        String password;
        
        // The message field keeps the latest status, so callers can read the last reply or error
        // after connect returns.
        message = Messages.getString("FtpConnect.connFtpProfMsg") + profile; //$NON-NLS-1$
        Log.log(Log.out,message);
        
        try {
            /*****************************************************************
             * Load the FTP profile data.
             ****************************************************************/
            
            Properties props = UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH, null);
            
            // Retrieve the settings corresponding to the profile.
            host = props.getProperty(profile + hostKey, ""); // host //$NON-NLS-1$
            host = GetVariables.parseVariables(host);
            user = props.getProperty(profile + usernameKey, ""); // user //$NON-NLS-1$
            user = GetVariables.parseVariables(user);
            password = props.getProperty(profile + passwordKey, ""); // password //$NON-NLS-1$
            password = GetVariables.parseVariables(password);
            // Variables are expanded before decoding, so an encoded value may come from a variable
            // too.
            if (password.startsWith("***")) { //$NON-NLS-1$
                //Decode the password.
                password = PasswordEncDec.decodePassword(password);
            } 
            // Passive mode is on unless the profile stores something other than "true".
            passive = props.getProperty(profile + passiveKey, "true"); // passive //$NON-NLS-1$
            firewall = props.getProperty(profile + firewallKey, "All.none"); // firewall //$NON-NLS-1$
            // A missing firewall, or the stored text "null" or "none", all mean a direct
            // connection.
            if (firewall == null || firewall.equals("null") || firewall.equals("none")) {
                firewall = "All.none";
            }
            port = props.getProperty(profile + portKey, "21"); // port //$NON-NLS-1$
            port = GetVariables.parseVariables(port);
            account = props.getProperty(profile + accountKey, ""); // account code //$NON-NLS-1$
            listStyle = props.getProperty(profile + listStyleKey, ""); // list syle //$NON-NLS-1$
            listStyle = listStyle.trim();
            serverType = props.getProperty(profile + serverTypeKey, ""); // server type //$NON-NLS-1$
            timeout = props.getProperty(profile + timeoutKey, "65"); // timeout value //$NON-NLS-1$
            encoding = props.getProperty(profile + encodingKey, DEFAULT_ENCODING); // encoding //$NON-NLS-1$

            /*****************************************************************
             * Load the FTP firewall data.
             ****************************************************************/
            
            //Load the firewall profiles.
            Properties fireProps = UtilityMethods.loadProperties(Paths.FTP_FIREWALL_PROFILES_FILEPATH, null);
            
                // Retrieve the settings corresponding to the firewall.
                fireHost = fireProps.getProperty(firewall + hostKey, "");
                firePassword = fireProps.getProperty(firewall + passwordKey, "");
                // With no firewall profile fireType is "", so a named firewall with no type
                // matches no branch and nothing connects or logs in.
                fireType = fireProps.getProperty(firewall + firewallTypeKey, "");
                firePort = fireProps.getProperty(firewall + portKey, "");
                customCommands = fireProps.getProperty(firewall + customCommandsKey, "");
                if(fireType == null) fireType = ""; //$NON-NLS-1$
            /*****************************************************************
             * Attempt to connect to the server
             ****************************************************************/
            // Create a new FTPClient object.
            ftp = new FTPClient();

            // The control encoding must be set before connect to apply to the greeting and all
            // later replies.
            if (!encoding.equals(DEFAULT_ENCODING) && !encoding.equals("") ) {
                
                Log.log(Log.out,"Setting Encoding = " + encoding);
                // Set the encoding.
                ftp.setControlEncoding(encoding);
                
            }
            
            // Configure the client for the server type.
            FTPClientConfig conf = new FTPClientConfig(serverType);
            ftp.configure(conf);

            if (firewall.equals("All.none")) { //$NON-NLS-1$

                /**************************************************************
                 * Connect with no firewall.
                 *************************************************************/
                
                // Connect to the FTP site server.
                code = 2;
                ftp.connect(host,Integer.parseInt(port));
                message = ftp.getReplyString();
                Log.log(Log.out,message);
                
                // Login with the supplied details.
                code = 3;
                // login returns false on rejected credentials without throwing, so a failed login
                // still returns the client.
                connected = ftp.login(user, password, account);
                if (!connected){
                    message = Messages.getString("FtpConnect.logFailErrMsg") + ftp.getReplyString(); //$NON-NLS-1$
                    Log.log(Log.out,message);
                } else {
                    message = ftp.getReplyString();
                    Log.log(Log.out,message);
                }
            } else if (fireType.equals("USER")) { //$NON-NLS-1$

                /**************************************************************
                 * Connect with USER type firewall.
                 *************************************************************/

                user = user + "@" + host; //$NON-NLS-1$

                // Connect to the firewall server.
                code = 2;
                ftp.connect(fireHost,Integer.parseInt(firePort));
                message = ftp.getReplyString();
                Log.log(Log.out,ftp.getReplyString());
                code = 3;
                // Send the userid@host command.
                command = "USER " + user; //$NON-NLS-1$
                Log.log(Log.out,command);
                ftp.sendCommand(command);
                message = ftp.getReplyString();
                Log.log(Log.out,message);
                // Send the password.
                command = "PASS " + password; //$NON-NLS-1$
                // Only a masked form of the PASS command is logged; the real password goes to the
                // server alone.
                Log.log(Log.out,"PASS " + Messages.getString("FtpCommandTask.hiddenMsg")); //$NON-NLS-1$
                ftp.sendCommand(command);
                message = ftp.getReplyString();
                Log.log(Log.out,message);
            } else if (fireType.equals("OPEN")) { //$NON-NLS-1$

                /**************************************************************
                 * Connect with OPEN type firewall.
                 *************************************************************/

                // Connect to the firewall.
                code = 2;
                ftp.connect(fireHost,Integer.parseInt(firePort));
                message = ftp.getReplyString();
                Log.log(Log.out,message);
                code = 3;
                // Send open host command.
                command = "OPEN " + host; //$NON-NLS-1$
                Log.log(Log.out,command);
                ftp.sendCommand(command);
                message = ftp.getReplyString();
                Log.log(Log.out,message);
                // Send username.
                command = "USER " + user; //$NON-NLS-1$
                Log.log(Log.out,command);
                ftp.sendCommand(command);
                message = ftp.getReplyString();
                Log.log(Log.out,message);
                // Send password.
                command = "PASS " + password; //$NON-NLS-1$
                Log.log(Log.out,"PASS " + Messages.getString("FtpCommandTask.hiddenMsg")); //$NON-NLS-1$
                ftp.sendCommand(command);
                message = ftp.getReplyString();
                Log.log(Log.out,message);
            } else if (fireType.equals("SITE")) { //$NON-NLS-1$

                /**************************************************************
                 * Connect with SITE type firewall.
                 *************************************************************/

                // connect to the firewall site.
                code = 2;
                ftp.connect(fireHost,Integer.parseInt(firePort));
                message = ftp.getReplyString();
                Log.log(Log.out,message);
                code = 3;
                // Send the site command.
                command = "SITE " + host; //$NON-NLS-1$
                Log.log(Log.out,command);
                ftp.sendCommand(command);
                message = ftp.getReplyString();
                Log.log(Log.out,message);
                // Send the username.
                command = "USER " + user; //$NON-NLS-1$
                Log.log(Log.out,command);
                ftp.sendCommand(command);
                message = ftp.getReplyString();
                Log.log(Log.out,message);
                // Send the password.
                command = "PASS " + password; //$NON-NLS-1$
                Log.log(Log.out,"PASS " + Messages.getString("FtpCommandTask.hiddenMsg")); //$NON-NLS-1$
                ftp.sendCommand(command);
                message = ftp.getReplyString();
                Log.log(Log.out,message);
            } else if (fireType.equals("FtpConnect.customFirewall")) { //$NON-NLS-1$

                /**************************************************************
                 * Connect with Custom type firewall.
                 *************************************************************/

                // connect to the firewall site.
                code = 2;
                ftp.connect(fireHost,Integer.parseInt(firePort));
                message = ftp.getReplyString();
                Log.log(Log.out,message);
                code = 3;
                // Send the custom commands.
                ArrayList al = UtilityMethods.getTokens(customCommands,"\n"); //$NON-NLS-1$
                command = ""; //$NON-NLS-1$
                for (int i=0; i<al.size();i++){
                    command = al.get(i).toString().trim();
                    // The command is logged before password substitution so no password reaches
                    // the log.
                    Log.log(Log.out,command);
                    // Replace all of the possible variables.
                    command = GetVariables.parseVariables(command);
                    command = UtilityMethods.replaceString(command, "$PASSWORD$", password); //$NON-NLS-1$
                    command = UtilityMethods.replaceString(command, "$FIREPASSWORD$", firePassword); //$NON-NLS-1$
                    ftp.sendCommand(command);
                    message = ftp.getReplyString();
                    Log.log(Log.out,message);
                }
            }

            // Set the timeout value. The default is 65 seconds.
            if (timeout.equals("")) timeout = "65";  //$NON-NLS-1$
            // The timeout is stored in seconds: "65" gives 65000 ms. A value that is not a number
            // throws and connect returns null.
            int dataTimeout = (Integer.parseInt(timeout)) * 1000;
            // Zero would mean waiting forever, so it falls back to 65 seconds.
            if (dataTimeout == 0) dataTimeout = 65000; // Use 65 seconds if zero.
            ftp.setDataTimeout(dataTimeout);


            // Use Passive mode if necessary
            if (passive.equals("true")) { //$NON-NLS-1$
                // Passive mode is set after login and applies to later data transfers.
                ftp.enterLocalPassiveMode();
            }
        } catch (Exception e) {
            // Log the error message.
            Log.log(Log.out,e.getMessage());
            Log.debug(e); 
            // null tells the caller no usable client exists; code and message hold the stage and
            // reason.
            return null;
        } 
        return ftp;
    }
}
