package com.galbelor.engine.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Reads string values from the Windows registry through the system's "reg query" command.
 */
public class WinRegistry {

	/**
	 * @param hkey the root key as its Windows handle value (-2147483646 is HKEY_LOCAL_MACHINE,
	 * -2147483647 is HKEY_CURRENT_USER)
	 * @return the value, or null when the value is not found
	 */
	public static String readString(int hkey, String key, String valueName) throws Exception {
		String root = (hkey == -2147483647) ? "HKEY_CURRENT_USER" : "HKEY_LOCAL_MACHINE";
		Process p = new ProcessBuilder("reg", "query", root + "\\" + key, "/v", valueName).redirectErrorStream(true).start();
		String value = null;
		BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
		String line;
		while ((line = br.readLine()) != null) {
			// A value line reads "    <name>    REG_SZ    <value>".
			String trimmed = line.trim();
			int typeIndex = trimmed.indexOf("REG_");
			if (typeIndex > 0 && trimmed.substring(0, typeIndex).trim().equalsIgnoreCase(valueName)) {
				String rest = trimmed.substring(typeIndex);
				int sep = rest.indexOf("    ");
				value = (sep > -1) ? rest.substring(sep).trim() : "";
			}
		}
		br.close();
		p.waitFor();
		return value;
	}
}
