/*
 * Defines the property key suffixes, option labels and choice lists for encryption profiles, and
 * reads single settings of a named profile from the profiles properties file. A key for one
 * setting is the profile name followed by a suffix constant; for example, profile "work" with
 * encryptionMethodKey gives the key "work_encryptionMethod". Each getter loads the whole file
 * again on every call, so nothing is cached between calls and an edited file is seen on the next
 * lookup. EncryptDirTree calls the three getters once per encrypted file to fill its log entry.
 */
package com.galbelor.engine.mods.encrypt.gpg;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.UtilityMethods;

import java.util.Properties;

public class EncryptProfiles 
{
	// encryption method key names
	public static final String lastProfileKey = "last_profile";
	/**
	 * Unlike the constants below, which begin with an underscore and are appended after a profile
	 * name, this value ends with an underscore.
	 */
	public static final String profileKey = "profile_";
	public static final String descriptionKey = "_description";
	public static final String encryptionMethodKey = "_encryptionMethod";
	public static final String recipientIdentityKey = "_recipientIdentity";
	public static final String senderIdentityKey = "_senderIdentity";
	public static final String passwordKey = "_password";
	public static final String signMethodKey = "_signMethod";
	public static final String armorKey = "_armor";
	public static final String textmodeKey = "_textmode";
	public static final String integrityKey = "_integrityCheck";
	public static final String cipherAlgorithmKey = "_cipherAlgorithm";

	// encryption method selections:
	public static final String	ENCRYPT = "Encrypt";
	public static final String	DECRYPT = "Decrypt";
	public static final String	SIGN = "Sign";
	public static final String	VERIFY = "Verify";
	public static final String	ENCRYPT_SIGN = "Encrypt and Sign";				// public key encryption and signing
	public static final String	DECRYPT_VERIFY = "Decrypt and Verify";			// public key decryption and verification
	public static final String	PASSWORD_ENCRYPT = "Password based encryption";
	public static final String	PASSWORD_DECRYPT = "Password based decryption";
	
	// sign method selections:
	public static final String	SIGN_DEFAULT = "Sign (default)";
	public static final String	SIGN_DETACHED = "Sign (detached)";
	public static final String	SIGN_CLEAR = "Sign (clear text)";

	// pgp encryption algorithms:
	public static final String 	DSA         			= "DSA";
	public static final String 	RSA      				= "RSA";
	public static final String 	AES       				= "AES";
	public static final String 	AES192      			= "AES192";
	public static final String 	AES256       			= "AES256";
	public static final String 	CAST5       			= "CAST5";
	public static final String 	IDEA       				= "IDEA";
	public static final String 	SAFER       			= "SAFER";
	public static final String 	TWOFISH    				= "TWOFISH";
	public static final String 	DIFFIE_HELLMAN       	= "DIFFIE_HELLMAN";
	public static final String 	DSAELGAMAL      		= "DSA/ElGamal(DH/DSS)";
	public static final String 	DES        				= "DES";
	public static final String 	DESEDE    				= "DESEDE";
	public static final String 	TRIPLEDES     			= "3DES";
	public static final String 	ELGAMAL       			= "ELGAMAL";
	public static final String 	BLOWFISH  				= "BLOWFISH";
	public static final String	ECDSA					= "ECDSA";	
	public static final String 	ELGAMAL_GENERAL 		= "ELGAMAL_GENERAL";
	public static final String 	ELGAMAL_ENCRYPT 		= "ELGAMAL_ENCRYPT";
	public static final String 	RSA_GENERAL         	= "RSA_GENERAL";
	public static final String 	RSA_ENCRYPT         	= "RSA_ENCRYPT";

	// encryption method object list
	public static final Object[] encryptionMethodItems = 
	{ 
			ENCRYPT, DECRYPT, SIGN, VERIFY, ENCRYPT_SIGN, DECRYPT_VERIFY, PASSWORD_ENCRYPT, PASSWORD_DECRYPT
	};
	// sign method object list
	public static final Object[] signMethodItems = 
		{ SIGN_DEFAULT, SIGN_DETACHED, SIGN_CLEAR };
		
	// cipher algorithm object list
	public static final Object[] cipherAlgorithmItems =		 
		{ CAST5, TRIPLEDES, BLOWFISH, AES, AES192, AES256, TWOFISH };

	// fetches the encryption method of a profile
    public static String getMethod(String profile)
    {
     	// Loads the profiles file from the fixed path in Paths on every call, with null passed as
     	// the second argument.
     	Properties props = UtilityMethods.loadProperties(Paths.ENCRYPTION_PROFILES_FILEPATH, null);
		// A profile with no method entry yields an empty string, which then shows up as an empty
		// first field in the encryption log entry.
		return( props.getProperty(profile+EncryptProfiles.encryptionMethodKey, ""));
    }
 
	// fetches the sender identity of a profile
    public static String getSenderIdentity(String profile)
    {
     	Properties props = UtilityMethods.loadProperties(Paths.ENCRYPTION_PROFILES_FILEPATH, null);
		// A missing sender identity yields "-" instead of an empty string, so that field of the
		// log entry is never blank.
		return( props.getProperty(profile+EncryptProfiles.senderIdentityKey, "-"));
    }
    
	// fetches the recipient identity of a profile
    public static String getRecipientIdentity(String profile)
    {
     	Properties props = UtilityMethods.loadProperties(Paths.ENCRYPTION_PROFILES_FILEPATH, null);
		// A missing recipient identity also yields "-", matching the sender default.
		return( props.getProperty(profile+EncryptProfiles.recipientIdentityKey, "-"));
    }
}
