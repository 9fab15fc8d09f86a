/*
 * The constructor stores nothing from its arguments. It only reads the length of each non-null
 * setting and logs any RuntimeException at debug level. AUTO is a public string constant.
 */
package com.galbelor.engine.mods.ftp.jscape;

import com.galbelor.engine.utils.Log;
import com.jscape.inet.ftp.Ftp;

public class FtpServerConfig_jscape {

	public static String AUTO = "AUTO";

	public FtpServerConfig_jscape(Ftp ftp, String serverType, String timeZone, String language, String dateFormat) {
		try {
			if (timeZone != null) {
				timeZone.length();
			}
			if (language != null) {
				language.length();
			}
			if (dateFormat != null) {
				dateFormat.length();
			}
		} catch (final RuntimeException re) {
			Log.debug(re);
		}
	}
}
