/*
 * Reversibly encodes and decodes stored passwords and marks the scheme with a prefix: "***" for a
 * letter-and-digit swap done by codeCharacter, "****" for DESede through StringEncrypter.
 * encryptPassword picks the scheme from the SettingsWindow setting. decodePassword picks it from
 * the prefix and tests the longer one first, because every "****" text also begins with "***".
 */
package com.galbelor.engine.utils;

import com.galbelor.gui.utils.SettingsWindow;

public class PasswordEncDec {

	public static String encryptPassword(String password) {

		String result = "";

		try {

			// Input that already carries either prefix is returned as is, so encoding twice
			// doesn't stack prefixes.
			if (password.startsWith("***"))
				return password;

			if (SettingsWindow.getEncryptionMethod().equals(
					SettingsWindow.GALBELOR_ENCRYPTION)) {
				for (int i = 0; i < password.length(); i++) {

					String character = password.substring(i, i + 1);
					// Example: "ab1" becomes "xo7", which is returned as "***xo7".
					result += codeCharacter(character);

				}

				result = "***" + result;
				return result;
			}

			if (SettingsWindow.getEncryptionMethod().equals(
					SettingsWindow.JAVA_ENCRYPTION)) {
				StringEncrypter encrypter = new StringEncrypter("DESede");

				String encryptedString = encrypter.encrypt(password);
				result = "****" + encryptedString;
				return result;
			}

			// If neither method is selected, the password is returned unchanged and without a
			// prefix.
			return password;

		} catch (Exception e) {
			// Any exception, such as one from the settings lookup or StringEncrypter, falls back
			// to the swap scheme with the "***" prefix.
			for (int i = 0; i < password.length(); i++) {
				String character = password.substring(i, i + 1);

				result += codeCharacter(character);

			}

			result = "***" + result;
		}
		return result;
	}

	public static String decodePassword(String password) {
		String result = "";

		if (password.startsWith("****")) {
			try {
				password = password.substring(4);

				StringEncrypter encrypter = new StringEncrypter("DESede");

				return encrypter.decrypt(password);
			} catch (Exception e) {
				Log.debug(e);
				Log.log(Log.out, "Failed to decode version 7.x encrypted password");
				// On failure the text is returned with its prefix removed but still encrypted.
				return password;
			}
		} else if (password.startsWith("***")) {
			// Decoding reuses codeCharacter because the swap is its own inverse: "***xo7" gives
			// back "ab1".
			password = password.substring(3);
			for (int i = 0; i < password.length(); i++) {

				String character = password.substring(i, i + 1);

				result += codeCharacter(character);

			}

		} else
			return password;

		return result;
	}

	private static String codeCharacter(String character) {
		// Letters swap in fixed pairs within each case and digits swap in pairs (a↔x, 1↔7); any
		// other character passes through unchanged. Each input equals at most one literal, so only
		// one branch changes code.
		String code = character;
		if (character.equals("a"))
			code = "x";
		if (character.equals("b"))
			code = "o";
		if (character.equals("c"))
			code = "r";
		if (character.equals("d"))
			code = "s";
		if (character.equals("e"))
			code = "v";
		if (character.equals("f"))
			code = "z";
		if (character.equals("g"))
			code = "q";
		if (character.equals("h"))
			code = "t";
		if (character.equals("i"))
			code = "u";
		if (character.equals("j"))
			code = "n";
		if (character.equals("k"))
			code = "p";
		if (character.equals("l"))
			code = "y";
		if (character.equals("m"))
			code = "w";
		if (character.equals("n"))
			code = "j";
		if (character.equals("o"))
			code = "b";
		if (character.equals("p"))
			code = "k";
		if (character.equals("q"))
			code = "g";
		if (character.equals("r"))
			code = "c";
		if (character.equals("s"))
			code = "d";
		if (character.equals("t"))
			code = "h";
		if (character.equals("u"))
			code = "i";
		if (character.equals("v"))
			code = "e";
		if (character.equals("w"))
			code = "m";
		if (character.equals("x"))
			code = "a";
		if (character.equals("y"))
			code = "l";
		if (character.equals("z"))
			code = "f";

		if (character.equals("A"))
			code = "X";
		if (character.equals("B"))
			code = "O";
		if (character.equals("C"))
			code = "R";
		if (character.equals("D"))
			code = "S";
		if (character.equals("E"))
			code = "V";
		if (character.equals("F"))
			code = "Z";
		if (character.equals("G"))
			code = "Q";
		if (character.equals("H"))
			code = "T";
		if (character.equals("I"))
			code = "U";
		if (character.equals("J"))
			code = "N";
		if (character.equals("K"))
			code = "P";
		if (character.equals("L"))
			code = "Y";
		if (character.equals("M"))
			code = "W";
		if (character.equals("N"))
			code = "J";
		if (character.equals("O"))
			code = "B";
		if (character.equals("P"))
			code = "K";
		if (character.equals("Q"))
			code = "G";
		if (character.equals("R"))
			code = "C";
		if (character.equals("S"))
			code = "D";
		if (character.equals("T"))
			code = "H";
		if (character.equals("U"))
			code = "I";
		if (character.equals("V"))
			code = "E";
		if (character.equals("W"))
			code = "M";
		if (character.equals("X"))
			code = "A";
		if (character.equals("Y"))
			code = "L";
		if (character.equals("Z"))
			code = "F";

		if (character.equals("1"))
			code = "7";
		if (character.equals("2"))
			code = "6";
		if (character.equals("3"))
			code = "8";
		if (character.equals("4"))
			code = "0";
		if (character.equals("5"))
			code = "9";
		if (character.equals("6"))
			code = "2";
		if (character.equals("7"))
			code = "1";
		if (character.equals("8"))
			code = "3";
		if (character.equals("9"))
			code = "5";
		if (character.equals("0"))
			code = "4";

		return code;
	}

}
