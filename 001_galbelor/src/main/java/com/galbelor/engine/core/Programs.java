package com.galbelor.engine.core;

import com.galbelor.engine.utils.UtilityMethods;

import java.util.Properties;

/**
 * Program and edition are cached in static fields. They are loaded from the engine settings file
 * on first use and written back through the setters. Access is not synchronized.
 */
public class Programs {

  //************************
  // Program
  //************************
  /**
   * Holds the program.
   */
   private static String program;
  /**
   * Key for program in properties.
   */
   private static String PROGRAM_KEY = "PROGRAM"; //$NON-NLS-1$
  /**
   * Use the Automize edition.
   */
  public static final String Automize = "Automize"; //$NON-NLS-1$
  /**
   * Use the AbleFTP edition.
   */
  public static final String AbleFtp = "AbleFtp"; //$NON-NLS-1$
  /**
   * Use the JaSFtp edition.
   */
  public static final String JaSFtp = "JaSFtp"; //$NON-NLS-1$
  /**
   * Use the JaBack edition
   */
  public static final String JaBack = "JaBack"; //$NON-NLS-1$
  /**
   * Use the AutoKrypt edition
   */
  public static final String AutoKrypt = "AutoKrypt"; //$NON-NLS-1$

  /**
   * Edition of program.
   */
  private static String edition;
  /**
   * Key for edition in properties.
   */
   private static String EDITION_KEY = "EDITION"; //$NON-NLS-1$
  /**
   * Standard edition.
   */
  public static final String EDITION_STANDARD = "Standard"; //$NON-NLS-1$
  /**
   * Professional edition.
   */
  public static final String EDITION_PROFESSIONAL = "Professional"; //$NON-NLS-1$
  /**
   * Enterprise edition.
   */
  public static final String EDITION_ENTERPRISE = "Enterprise"; //$NON-NLS-1$

  // Header written to the engine settings file
  private static final String propFileHeader = "ENGINE_SETTINGS"; //$NON-NLS-1$

    /**
     * Reads the properties.
     * @return  program
     */
    public static String getStoredProgram() {
      // Load the engine settings
      Properties props = UtilityMethods.loadProperties(Paths.ENGINE_SETTINGS_FILEPATH);

      // Read from key
      program = props.getProperty(PROGRAM_KEY, Automize);
      // Every call reloads the file and overwrites the cache. Automize is returned when the key is
      // missing.
      return program;
    }

    /**
     * @return  program
     */
    public static String getProgram() {
      // Loaded only once; later edits to the file are seen only through getStoredProgram.
      if (program == null) program = Programs.getStoredProgram();
      return program;
    }

    /**
     * Writes a new program property.
     * @param program used
     */
    public static void setProgram(String program) {
      // Set the private variable
      Programs.program = program;
      // Load the engine settings
      Properties props = UtilityMethods.loadProperties(Paths.ENGINE_SETTINGS_FILEPATH);
      // Load-modify-save keeps the other keys in the engine settings file. A null value makes put
      // throw after the cache field has already changed.
      props.put(PROGRAM_KEY, program);

      // Save properties
      UtilityMethods.saveProperties(props, Paths.ENGINE_SETTINGS_FILEPATH, propFileHeader);
    }

    /**
     * @return edition
     */
    public static final String getEdition() {
      if(edition == null) {
        edition = Programs.getStoredEdition();
      }
      return edition;
    }

    /**
     * Reads the edition from the engine settings.
     * @return edition
     */
    public static String getStoredEdition() {
      // Load the engine settings
      Properties props = UtilityMethods.loadProperties(Paths.ENGINE_SETTINGS_FILEPATH);

      // Read from key
      edition = props.getProperty(EDITION_KEY, ""); //$NON-NLS-1$
      // Defaults to an empty string, so the cached edition is never null after this call.
      return edition;
    }
    /**
     * Writes a new edition property.
     * @param edition used
     */
    public static final void setEdition(String edition) {
      // Set private variable
      Programs.edition = edition;

      // Load the engine settings
      Properties props = UtilityMethods.loadProperties(Paths.ENGINE_SETTINGS_FILEPATH);
      props.put(EDITION_KEY, edition);

      // Save properties
      UtilityMethods.saveProperties(props, Paths.ENGINE_SETTINGS_FILEPATH, propFileHeader);
    }
    /**
     * Builds the program name with its edition for display.
     * @return display string
     */
    public static String getProgramDisplayString() {
      // This reads the file directly, bypassing the cache and refreshing both cached fields. An
      // edition of Standard or empty appends nothing; Professional gives, for example, "Automize
      // Professional".
      String display = getStoredProgram();
      if(Programs.getStoredEdition().equals(Programs.EDITION_PROFESSIONAL)) {
        display = display + " " + "Professional"; //$NON-NLS-1$  //$NON-NLS-2$
      }
      if(Programs.getStoredEdition().equals(Programs.EDITION_ENTERPRISE)) {
        display = display + " " + "Enterprise"; //$NON-NLS-1$  //$NON-NLS-2$
      }
      return display;
    }
}
