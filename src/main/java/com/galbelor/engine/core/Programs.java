/*
 * Determines which product in the family the shared engine is running as, and which edition. Both
 * are kept in static fields backed by the PROGRAM and EDITION keys of the engine settings
 * properties file. getProgram and getEdition read the file once and then serve the cached value,
 * while the setters update the cache and write the file. When no program name is stored, it is
 * guessed from the installation folder name. Paths calls getProgram during its own class loading,
 * so the Paths fields read here must already be set by then.
 */
package com.galbelor.engine.core;

import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;

import java.util.Properties;

public class Programs {
	// PROGRAM
	///////////////////////////////////////////////////////////////
	private static String program;
	//public types of programs
	private static String PROGRAM_KEY="PROGRAM";//key used in properties file
	public static final String Automize="Automize";
	public static final String AbleFtp="AbleFtp";
	public static final String JaSFtp="JaSFtp";
	public static final String JaBack="JaBack";
	public static final String AutoKrypt="AutoKrypt";
	public static final String XMLmotor="XMLmotor";
	public static final String ZipKrypt="ZipKrypt";
	public static final String WebxBot="WebxBot";

	// EDITION
	//////////////////////////////////////////////////////
	private static String edition; //edition of program
	private static String EDITION_KEY="EDITION";//key used in properties file
	public static final String EDITION_STANDARD="Standard"; 
	public static final String EDITION_PROFESSIONAL="Professional";
	public static final String EDITION_ENTERPRISE="Enterprise";
	
	// Properties file for settings
	///////////////////////////////////////////////////
	private static final String propFileHeader="ENGINE_SETTINGS";   
	
	/**
	 * Synchronized so that concurrent first callers load and cache the name only once. A null from
	 * loadProperties is treated as a missing settings file. Neither fallback result is written
	 * back, so the folder guess is repeated on each start until setProgram stores a name.
	 */
	public synchronized static String getProgram() {
		if (program != null) { return program; }
		Properties props=UtilityMethods.loadProperties(Paths.ENGINE_SETTINGS_FILEPATH);
		if(props==null) { //missing settings file
			Log.log(Log.debug,"Failed to read Engine Settings file for stored program.  Trying to obtain program name based on working directory.");
			program=getProgramNameFromWorkingDirectory();
			return program;
		}
		// The empty default makes a missing key and an empty value take the same folder-name
		// fallback.
		program=props.getProperty(PROGRAM_KEY, "");
		if(program.length()==0) { //missing value
			Log.log(Log.debug,"Engine settings: Program name not set.  Trying to obtain program name based on working directory.");
			program=getProgramNameFromWorkingDirectory();
			return program;
		}
		return program;
	}

	/**
	 * Matches case-insensitively against the whole main folder path, in the order shown, and the
	 * first hit wins: a path containing both ableftp and automize yields AbleFtp. A path with no
	 * match falls back to Automize.
	 */
	private synchronized static String getProgramNameFromWorkingDirectory() {
		String mainDirName = Paths.MAIN_FOLDER.toLowerCase();
		if(mainDirName.contains("ableftp")) return Programs.AbleFtp;
		if(mainDirName.contains("automize")) return Programs.Automize;
		if(mainDirName.contains("autokrypt")) return Programs.AutoKrypt;
		if(mainDirName.contains("jasftp")) return Programs.JaSFtp;
		if(mainDirName.contains("xmlmotor")) return Programs.XMLmotor;
		if(mainDirName.contains("zipkrypt")) return Programs.ZipKrypt;
		if(mainDirName.contains("webxbot")) return Programs.WebxBot;
		if (mainDirName.contains("jaback")) return Programs.JaBack;		
		return Programs.Automize;
	}

	/**
	 * Not synchronized, unlike getProgram. The cache is updated before the file is touched, so it
	 * keeps the new name even if saving throws. The file is rewritten only when the key is absent
	 * or holds a different value, and other keys in an existing file are kept because the loaded
	 * properties are saved back whole.
	 */
	public static void setProgram(String program) {
		try {
			Programs.program = program;
			Properties props=UtilityMethods.loadProperties(Paths.ENGINE_SETTINGS_FILEPATH);
			if(props==null) { //file does not exist
				props=new Properties();
				props.put(PROGRAM_KEY,program);
				UtilityMethods.saveProperties(props, Paths.ENGINE_SETTINGS_FILEPATH, propFileHeader);
			} else {
				String storedProgram=props.getProperty(PROGRAM_KEY);
				if(storedProgram==null) { //settings file exists, but PROGRAM key does not exist
					props.put(PROGRAM_KEY,program);
					UtilityMethods.saveProperties(props, Paths.ENGINE_SETTINGS_FILEPATH, propFileHeader);    				
				} else if(!storedProgram.equals(program)) {
					props.put(PROGRAM_KEY,program);
					UtilityMethods.saveProperties(props, Paths.ENGINE_SETTINGS_FILEPATH, propFileHeader);    				
				}
			}
		} catch(RuntimeException e) {
			Log.log(Log.debug, "Programs.java: SetProgram(): Error in setting program name");
			Log.debug(e);
		}
	}	 


	/** Method returns the Edition of implementation of program, read from the
	 * engine settings file on first use.
	 */
	public final static String getEdition() {
		// A missing or unreadable file caches an empty string, so later calls do not read the file
		// again.
		if(edition == null) edition=getStoredEdition(); 
		return edition;
	}
	/**
	 * Always rereads the file, and on success also replaces the cached edition, so it refreshes
	 * what getEdition returns. Returns an empty string when the file is missing, the key is
	 * absent, or reading throws a runtime exception.
	 */
	public static String getStoredEdition() {
		try{
			Properties props=UtilityMethods.loadProperties(Paths.ENGINE_SETTINGS_FILEPATH);
			if(props==null) return "";
			edition=props.getProperty(EDITION_KEY,"");
			return edition;
		} catch(RuntimeException e) {
			Log.debug(e);
			return "";
		}
	}
	/**
	 * Unlike setProgram, this always saves, even when the stored edition is the same. Loading the
	 * file first keeps the PROGRAM key and any other entries.
	 */
	public final static void setEdition(String edition) {
		try{
			Programs.edition = edition;
			Properties props=UtilityMethods.loadProperties(Paths.ENGINE_SETTINGS_FILEPATH);
			if(props==null) { //file does not exist
				props=new Properties();
			}
			props.put(EDITION_KEY, edition);
			UtilityMethods.saveProperties(props, Paths.ENGINE_SETTINGS_FILEPATH, propFileHeader);
		} catch(RuntimeException e) {
			Log.debug(e);
		}
	}	 
	/**
	 * Uses getStoredEdition, so the edition is read fresh from the file on every call. Only
	 * Automize gets a suffix, giving Automize Enterprise; any other program or edition returns the
	 * bare program name.
	 */
	public static String getProgramDisplayString() {
		String display = getProgram();
		if(display.equals(Programs.Automize) && getStoredEdition().equals(Programs.EDITION_ENTERPRISE))
			display=display+ " " + Programs.EDITION_ENTERPRISE;
		return display;
	}
}
