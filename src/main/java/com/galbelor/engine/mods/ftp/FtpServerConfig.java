package com.galbelor.engine.mods.ftp;

import com.galbelor.engine.utils.Log;

import org.apache.commons.net.ftp.FTPClientConfig;

/**
 * FtpServerConfig.java
 * <P>
 * This class is used to add settings to the FTP which relate to timezones,
 * language (codes), and date formatting
 * <P>
 */

public class FtpServerConfig extends FTPClientConfig
{
    // auto mode config string
    public static String AUTO = "AUTO";

    /**
     * Creates a new instance of FtpServerConfig.  Settings that are null or
     * empty are not applied.
     *
     * @param serverType the FTP server type
     * @param timeZone the time zone of the server
     * @param language the language code of the server
     * @param dateFormat the date formatting to use for parsing the retrieved
     * server FTP data
     */
    public FtpServerConfig(
        String serverType, String timeZone, String language, String dateFormat)
    {
        // serverType must be a type that the commons-net FTPClientConfig accepts. It decides how
        // listings are parsed.
        super(serverType);
        // Each optional setting is applied only when it is non-empty, leaving the library default
        // otherwise. A runtime failure here is logged and the object is still built.
        try
        {
            if (timeZone != null && timeZone.length() > 0)
                setServerTimeZoneId(timeZone);

            // if a language is specified, set it
            if (language != null && language.length() > 0)
                setServerLanguageCode(language);

            if (dateFormat != null && dateFormat.length() > 0)
                setDefaultDateFormatStr(dateFormat);
        }
        catch (RuntimeException e)
        {
            Log.debug(e);
        }
    }
}
