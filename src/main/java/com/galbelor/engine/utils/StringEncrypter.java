package com.galbelor.engine.utils;

import com.galbelor.engine.core.Paths;

import java.nio.charset.StandardCharsets;
import java.security.spec.KeySpec;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Encrypts and decrypts strings (passwords, user variables) with DESede. The key is the one stored
 * under JAVA_KEY in the password encryption settings; "default" or no stored key means the
 * program's own default key. Encrypted text is Base64.
 */
public class StringEncrypter {

	public static final String JAVA_KEY = "JAVA_KEY";

	private static final String DEFAULT_KEY = "GalbelorDefaultPasswordEncryptionKey";

	private Cipher encryptCipher;
	private Cipher decryptCipher;

	public StringEncrypter(String encryptionScheme) throws EncryptionException {
		try {
			String key = getKey();
			if (key.equals("default") || key.equals(""))
				key = DEFAULT_KEY;
			KeySpec keySpec = new DESedeKeySpec(key.getBytes(StandardCharsets.UTF_8));
			SecretKey secretKey = SecretKeyFactory.getInstance(encryptionScheme).generateSecret(keySpec);
			encryptCipher = Cipher.getInstance(encryptionScheme);
			encryptCipher.init(Cipher.ENCRYPT_MODE, secretKey);
			decryptCipher = Cipher.getInstance(encryptionScheme);
			decryptCipher.init(Cipher.DECRYPT_MODE, secretKey);
		} catch (Exception e) {
			throw new EncryptionException(e);
		}
	}

	/** The stored key, or "default" when none is stored. */
	public static String getKey() {
		Properties props = UtilityMethods.loadProperties(Paths.ENCRYPT_PASSWORDS_SETTINGS_FILEPATH);
		if (props == null)
			return "default";
		return props.getProperty(JAVA_KEY, "default");
	}

	public String encrypt(String unencryptedString) throws EncryptionException {
		try {
			byte[] cleartext = unencryptedString.getBytes(StandardCharsets.UTF_8);
			return Base64.getEncoder().encodeToString(encryptCipher.doFinal(cleartext));
		} catch (Exception e) {
			throw new EncryptionException(e);
		}
	}

	public String decrypt(String encryptedString) throws EncryptionException {
		try {
			byte[] ciphertext = decryptCipher.doFinal(Base64.getDecoder().decode(encryptedString));
			return new String(ciphertext, StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new EncryptionException(e);
		}
	}

	public static class EncryptionException extends Exception {
		private static final long serialVersionUID = 1L;

		public EncryptionException(Throwable t) {
			super(t);
		}
	}
}
