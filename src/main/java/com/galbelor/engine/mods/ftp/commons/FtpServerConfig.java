package com.galbelor.engine.mods.ftp.commons;

import com.galbelor.engine.utils.Log;

import org.apache.commons.net.ftp.FTPClientConfig;

/**    FtpServerConfig extends the Apache Commons Net FTPClientConfig class. It allows the server time zone,
*		language and default date format to be set when given.
*      The default values for the FTPClientConfig object will remain the same, unless specifically set.
*/
public class FtpServerConfig extends FTPClientConfig {
	
	/* Value used when a server setting is not forced to a specific setting.
	 */
	
    public static String AUTO = "AUTO"; //$NON-NLS-1$

	/** Creates the config for the given server type; empty or null values are left at their defaults.
	 */
	public FtpServerConfig(String serverType, String timeZone, String language, String dateFormat) {
		super(serverType);

		// Each setting is applied in turn, so a bad language leaves an earlier time zone in place
		// and skips the date format after it.
		try {
			
			/* Runtime exceptions from values of a wrong format are logged and ignored.
			 */
			if (timeZone != null && timeZone.length() > 0) {
				this.setServerTimeZoneId(timeZone);
			}
			
			if (language != null && language.length() > 0) {
				this.setServerLanguageCode(language);	
			}
			
			if (dateFormat != null && dateFormat.length() > 0) {
				this.setDefaultDateFormatStr(dateFormat);
			}
			
		}
		catch (RuntimeException e) {
			Log.debug(e);
					
		}
		
	}
}
