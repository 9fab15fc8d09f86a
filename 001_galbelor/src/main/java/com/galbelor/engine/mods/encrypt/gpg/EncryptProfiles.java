package com.galbelor.engine.mods.encrypt.gpg;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.UtilityMethods;

import java.util.Properties;

/**
 * This class is designed to load up the imported profiles file and
 * search by profile name for the encryption method
 * 
 *
 */
public
class EncryptProfiles {		
	
	
	/**
	 * Returns the encryption method property.  If none is found then returns empty string ""
	 * 
	 * This also relies on the ENCRYPTION_PROFILES_FILEPATH in the Paths class.
	 */
	public static String getMethod(String profile) {			
		// The profiles file is reloaded on every call, so edits show up without a restart.
		Properties props = UtilityMethods.loadProperties(Paths.ENCRYPTION_PROFILES_FILEPATH,null);		
		// The key is the profile name plus a suffix; for example, profile "p1" looks up
		// "p1_encryptionMethod".
		return props.getProperty(new StringBuffer(String.valueOf(profile)).append("_encryptionMethod").toString(),"");		
	}	
		
	public static String getSenderIdentity(String profile) {			
		Properties props = UtilityMethods.loadProperties(Paths.ENCRYPTION_PROFILES_FILEPATH,null);		
		// A missing identity gives "-" rather than empty, so the log field is never blank.
		return props.getProperty(new StringBuffer(String.valueOf(profile)).append("_senderIdentity").toString(),"-");		
	}
	
	public static String getRecipientIdentity(String profile) {			
		Properties props = UtilityMethods.loadProperties(Paths.ENCRYPTION_PROFILES_FILEPATH,null);		
		return props.getProperty(new StringBuffer(String.valueOf(profile)).append("_recipientIdentity").toString(),"-");		
	}
	
	
}
