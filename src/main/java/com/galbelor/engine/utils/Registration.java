/*
 * Manages trial and license state for the running program by combining a serialized file of trial
 * dates with a properties file of registration settings. The constructor loads or creates the
 * trial dates and caches the stored key. runPermit, expireWarning and getStatusBarLabel then
 * check, in order, the persisted licensed marker, whether the stored key matches the current
 * program and edition, and finally whether the trial window has passed. Most setters reload the
 * whole properties file, change one entry and save it again, so other entries survive each write.
 * The three trial dates are static and are shared by every instance.
 */
package com.galbelor.engine.utils;

import com.galbelor.engine.core.Programs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Properties;

import static com.galbelor.engine.core.Paths.EXPIRY_SETTINGS_FILEPATH;
import static com.galbelor.engine.core.Paths.REGISTRATION_SETTINGS_FILEPATH;
import static com.galbelor.engine.utils.UtilityMethods.loadProperties;
import static com.galbelor.engine.utils.UtilityMethods.saveProperties;

public class Registration
{

   private String POST_DATE_KEY = "POSTED";
   private String USAGE_KEY = "USAGE";
   private String INSTALLED_KEY = "INSTALLED";
   private String INSTALL_POST_ATTEMPTS_KEY = "COUNT";
   private String REGISTER_POST_ATTEMPTS_KEY = "COUNTR";
   private String REGISTERED_KEY = "REGISTERED";
   private String IS_LICENSED_KEY = "LICENSED";
   private String IS_LICENSED_YES_VALUE = "UNJAPEET";
   /**
    * Runs during field initialization, so it must stay below the declarations of IS_LICENSED_KEY
    * and IS_LICENSED_YES_VALUE; placed above them, both would still be null when getISLICENSED
    * reads them.
    */
   private boolean isLicensed = getISLICENSED();
   private String EULA_ACCEPTED_ON_FIRST_USE = "EULA_ACCEPTED_ON_FIRST_USE";
   private String EULA_ACCEPTED_IN_REGISTER_WINDOW = "EULA_ACCEPTED_IN_REGISTER_WINDOW";
   private String CONFIRMED_KEY_GENERATED_LEGALLY_IN_REGISTER_WINDOW =
      "CONFIRMED_KEY_GENERATED_LEGALLY_IN_REGISTER_WINDOW";
   private String CONFIRMED_NUMBER_LICENSES = "CONFIRMED_NUMBER_LICENSES";

   private String registrationKey;
   private String REGISTRATION_KEY_KEY = "REGISTRATION_KEY";

   private final String automizeCode = "QXY8R-RQRXR";
   private final String ableftpCode = "QXA6J-EFT8J";
   private final String jasftpCode = "QXY8R-W4DRM";
   private final String autokryptCode = "QSD9P-FGY8K";
   private final String xmlmotorCode = "QUZS8-CF6GK";
   private final String zipkryptCode = "QVZS9-DR6HK";
   private static final String computerCode = "ETIS";
   private final String baseCode = "RTH4U";
   private final String enterpriseCode = "SR5GY";
   private final String currentVersionCode = "X1STU";

   /**
    * Trial length and warning point in units of trialFreq, which is days. A fresh install expires
    * 30 days after setup and starts warning after 21 days.
    */
   private static int trialPeriod = 30;
   private static int warningPeriod = 21;
   private static int trialFreq = GregorianCalendar.DAY_OF_MONTH;
   /**
    * Static, so a value loaded by one instance is seen by all others.
    */
   private static Date installDate, expireDate, warningDate;

   private static String propFileHeader = "USER_SETTINGS";

   public Registration()
   {
      // Must run before any expiry check, because runPermit and expireWarning read expireDate and
      // warningDate.
      readExpirySettings ();
      registrationKey = getStoredRegistrationKey ();
   }

   /**
    * Checks three things in order: the cached licensed flag, then a valid stored key (which also
    * persists the licensed marker so later calls stop at the first check), then the trial window.
    * Because after() is strict, the program is still permitted at the exact expiry instant.
    */
   public boolean runPermit ()
   {
      GregorianCalendar current, expDate;
      try
      {
         if( isLicensed )
         {
            return true;
         }
         else if( isTheStoredRegistrationKeyValid () )
         {
            setLICENSED ();
            return true;
         }
         else
         {
            current = new GregorianCalendar ();
            expDate = new GregorianCalendar ();
            expDate.setTime (expireDate);
            if( current.after (expDate) )
            {
               return false;
            }
            else
            {
               return true;
            }
         }
      }
      catch( Exception e )
      {
         Log.debug (e);
      }
      return true;
   }

   /**
    * Falls back to the settings file when no key is cached and validates it against the program
    * reported by Programs, not a caller-supplied one.
    */
   public boolean isTheStoredRegistrationKeyValid ()
   {
      boolean valid = false;
      try
      {
         if( registrationKey == null )
         {
            registrationKey = getStoredRegistrationKey ();
         }
         valid = isValid (Programs.getProgram (), registrationKey);
      }
      catch( Exception e )
      {
         Log.debug (e);
      }
      return valid;
   }

   /**
    * On success the key is saved and the licensed marker is set, so later runPermit calls return
    * true without checking the key again.
    */
   public boolean isThisKeyEnteredByUserValid (String program, String keyEntered)
   {
      boolean valid = false;
      try
      {
         if( isValid (program, keyEntered) )
         {
            setRegistrationKey (keyEntered);
            setLICENSED ();
            valid = true;
         }
      }
      catch( Exception e )
      {
         Log.debug (e);
      }
      return valid;
   }

   /**
    * A key is accepted when it contains the current version code, the program code and the edition
    * code as substrings, and passes the host name check. For example, an AbleFtp key for the
    * standard edition must contain currentVersionCode, ableftpCode and baseCode. The program
    * "JaBack" is accepted for any key, and a null program or key ends in the catch and returns
    * false.
    */
   private boolean isValid (String program, String key)
   {
      boolean valid = false;
      try
      {
         if( program.equals ("JaBack") )
         {
            return true;
         }
         String programCode = getProgramCode (program);
         String editionCode = getEditionCode ();
         if( ( key.indexOf (currentVersionCode ) > -1 ) &&
             ( key.indexOf (programCode) > -1 ) && ( key.indexOf (editionCode) > -1 ) &&
             satisfiesComputerName (key) )
         {
            valid = true;
         }
      }
      catch( Exception e )
      {
         Log.debug (e);
      }
      return valid;
   }

   /**
    * Runs the local host name, prefixed with "***", through PasswordEncDec.decodePassword and
    * compares the result with the key, ignoring case. A key that does not contain computerCode is
    * accepted on any host, while one that does contain it must also contain the host-derived text.
    * Any exception, including an unknown host, counts as a match.
    */
   public boolean satisfiesComputerName (String key)
   {
      try
      {
         String name = InetAddress.getLocalHost ().getHostName ();
         String encryptedName = PasswordEncDec.decodePassword ("***" + name);
         if( key.toUpperCase ().contains (encryptedName.toUpperCase ()) )
         {
            return true;
         }
         else if( !key.toUpperCase ().contains (computerCode) )
         {
            return false;
         }
         return true;
      }
      catch( UnknownHostException ex )
      {
         return true;
      }
      catch( Exception ex )
      {
         return true;
      }
   }

   /**
    * enterpriseCode is used only when the edition is "Enterprise" and the program is "Automize";
    * every other combination falls back to baseCode.
    */
   public String getEditionCode ()
   {
      String editionCode = baseCode;
      if( Programs.getEdition ().equals ("Enterprise") )
      {
         editionCode = enterpriseCode;
      }
      // Only Automize edition has these codes
      if( !Programs.getProgram ().equals ("Automize") )
      {
         editionCode = baseCode;
      }
      return editionCode;
   }

   /**
    * Any program name not listed here, including null-safe misses such as "JaBack", gets
    * automizeCode as the default. A null program throws a NullPointerException.
    */
   public String getProgramCode (String program)
   {
      String programCode = automizeCode;
      if( program.equals ("AbleFtp") )
      {
         programCode = ableftpCode;
      }
      else if( program.equals ("AutoKrypt") )
      {
         programCode = autokryptCode;
      }
      else if( program.equals ("JaSFtp") )
      {
         programCode = jasftpCode;
      }
      else if( program.equals ("XMLmotor") )
      {
         programCode = xmlmotorCode;
      }
      else if( program.equals ("ZipKrypt") )
      {
         programCode = zipkryptCode;
      }

      return programCode;
   }

   /**
    * Reads three Dates in the same order setExpirySettings writes them: install, expire, warning.
    * Changing either order would load the wrong dates.
    */
   @SuppressWarnings({"unchecked"})
   private void readExpirySettings ()
   {
      ObjectInputStream in;
      File f;
      FileInputStream fis;

      try
      {
         f = new File (EXPIRY_SETTINGS_FILEPATH);
         // A newly created file starts a fresh trial period immediately instead of being read
         // while still empty.
         if( !f.exists () )
         {
            if( f.createNewFile () )
            {
               setExpirySettings ();
               return;
            }
         }
         fis = new FileInputStream (f);
         in = new ObjectInputStream (fis);
         installDate = (Date) in.readObject ();
         expireDate = (Date) in.readObject ();

         warningDate = (Date) in.readObject ();
         in.close ();
      }
      catch( Exception e )
      {
         // Any read failure, such as a corrupt file or a class mismatch, resets the trial to start
         // from now and rewrites the file.
         setExpirySettings ();
         Log.debug (e);
      }
   }

   /**
    * Computes all three dates from the current moment. installDate is now, expireDate is now plus
    * trialPeriod days and warningDate is now plus warningPeriod days, and all three are then
    * overwritten in the file.
    */
   private void setExpirySettings ()
   {
      GregorianCalendar expDate, warnDate;
      File f;
      ObjectOutputStream out;
      try
      {
         installDate = new Date ();
         expDate = new GregorianCalendar ();
         warnDate = new GregorianCalendar ();
         expDate.add (trialFreq, trialPeriod);
         expireDate = expDate.getTime ();
         warnDate.add (trialFreq, warningPeriod);
         warningDate = warnDate.getTime ();
         f = new File (EXPIRY_SETTINGS_FILEPATH);
         if( !f.exists () )
         {
            f.createNewFile ();
         }
         out = new ObjectOutputStream (new FileOutputStream (
            EXPIRY_SETTINGS_FILEPATH));
         out.writeObject (installDate);
         out.writeObject (expireDate);
         out.writeObject (warningDate);
         out.close ();
      }
      catch( Exception e )
      {
         Log.debug (e);
      }
   }

   /**
    * Returns false when a valid key is stored. Otherwise it returns true once the current time is
    * past warningDate, which is day 21 of the 30-day trial.
    */
   public boolean expireWarning ()
   {
      GregorianCalendar current, warning;
      try
      {
         if( isTheStoredRegistrationKeyValid () )
         {
            return false;
         }
         if( isTheStoredRegistrationKeyValid () )
         {
            return false;
         }
         current = new GregorianCalendar ();
         warning = new GregorianCalendar ();
         // The current date is assumed to be on or after the install date,
         // so it is not checked against the install date here.
         warning.setTime (warningDate);
         return current.after (warning);
      }
      catch( Exception e )
      {
         Log.debug (e);
      }
      return false;
   }

   /**
    * An empty stored key shows either the expiry date or the expired message. A non-empty key
    * shows the licensee unless runPermit refuses it, so an invalid key after the trial ends still
    * produces the expired message.
    */
   public String getStatusBarLabel ()
   {
      String statusBarLabel, key;
      key = getStoredRegistrationKey ();
      if( key.length () == 0 )
      {
         if( !runPermit () )
         {
            statusBarLabel = "Trial period has expired.  Please purchase a license";
         }
         else
         {
            statusBarLabel = "Trial version expires on: " +
                             getExpireDate ().toString ();
         }
      }
      else
      {
         if( key.length () > 0 && !runPermit () )
         {
            statusBarLabel = "Trial period has expired.  Please purchase a license";
         }
         else
         {
            String licensee = getLicensee (key);
            statusBarLabel = "Licensed to: " + licensee;
         }

      }
      return statusBarLabel;
   }

   /**
    * Takes the text after the "-LIC-" marker and runs it, with a "***" prefix, through
    * PasswordEncDec.decodePassword. For example, "ABCD-LIC-XYZ" has its marker at index 4, so the
    * text passed on is "XYZ". The method returns "" when the marker is missing or at index 0, when
    * the stored key is invalid, or when decoding throws.
    */
   public String getLicensee (String key)
   {
      String errmsg = "";
      int licenseLocation = key.indexOf ("-LIC-");
      if( licenseLocation > 0 )
      {
         try
         {
            if( isTheStoredRegistrationKeyValid () )
            {
               String licensee = key.substring (licenseLocation + 5);
               licensee = PasswordEncDec.decodePassword ("***" + licensee);
               return licensee;
            }
            return errmsg;
         }
         catch( Exception e )
         {
            return errmsg;
         }
      }
      return errmsg;
   }

   // for both install & register
   public void info (String mode)
   {
      try
      {
         // For JaBack only the install mode posts anything; every other program posts in any mode.
         if( Programs.getProgram ().equals ("JaBack") && !mode.equals (RegisterToWebsite.INSTALL) )
         {
            return;
         }
         // Runs the post on a separate started object, so this method returns without waiting for
         // it.
         new RegisterToWebsite (mode).start ();
      }
      catch( Exception e )
      {
         Log.debug (e);
      }
   }

   /**
    * Rereads the file on every call and overwrites the cached key, returning "" when no key is
    * stored.
    */
   public String getStoredRegistrationKey ()
   {
      Properties props;
      props = loadProperties (REGISTRATION_SETTINGS_FILEPATH);
      registrationKey = props.getProperty (REGISTRATION_KEY_KEY, "");
      return registrationKey;
   }

   /**
    * Reads the file only on first use. Afterwards it returns the cached value, which
    * setRegistrationKey and getStoredRegistrationKey keep up to date.
    */
   public String getRegistrationKey ()
   {
      if( registrationKey == null )
      {
         registrationKey = getStoredRegistrationKey ();
      }
      return registrationKey;
   }

   /**
    * Saves before updating the cache, so the cached key and the file agree once this returns.
    */
   public void setRegistrationKey (String registrationKey)
   {
      Properties props;
      props = loadProperties (REGISTRATION_SETTINGS_FILEPATH);
      props.put (REGISTRATION_KEY_KEY, registrationKey);
      saveProperties (props, REGISTRATION_SETTINGS_FILEPATH, propFileHeader);
      this.registrationKey = registrationKey;
   }

   public Date getExpireDate ()
   {
      return expireDate;
   }

   public Date getInstallDate ()
   {
      // The dates are static, so building a new instance runs readExpirySettings in its
      // constructor and fills installDate for this instance as well.
      if(installDate == null)
      {
         Registration r = new Registration ();
         r.readExpirySettings ();
      }
      return installDate;
   }

   public boolean isInstalled ()
   {
      Properties props;
      props = loadProperties (REGISTRATION_SETTINGS_FILEPATH);
      // Boolean parsing treats only "true", in any case, as true; a missing or other value gives
      // false.
      return new Boolean (props.getProperty (INSTALLED_KEY, "false"));
   }

   public void setInstalled (boolean installed)
   {
      Properties props;
      props = loadProperties (REGISTRATION_SETTINGS_FILEPATH);
      props.put (INSTALLED_KEY, new Boolean (installed).toString ());
      saveProperties (props, REGISTRATION_SETTINGS_FILEPATH, propFileHeader);
   }

   public boolean isUsage ()
   {
      Properties props;
      props = loadProperties (REGISTRATION_SETTINGS_FILEPATH);
      return new Boolean (props.getProperty (USAGE_KEY, "false"));
   }

   public void setUsage (boolean usage)
   {
      Properties props;
      props = loadProperties (REGISTRATION_SETTINGS_FILEPATH);
      props.put (USAGE_KEY, new Boolean (usage).toString ());
      saveProperties (props, REGISTRATION_SETTINGS_FILEPATH, propFileHeader);
   }

   public boolean isRegistered ()
   {
      Properties props;
      props = loadProperties (REGISTRATION_SETTINGS_FILEPATH);
      return new Boolean (props.getProperty (REGISTERED_KEY, "false"));
   }

   public void setRegistered (boolean registered)
   {
      Properties props;
      props = loadProperties (REGISTRATION_SETTINGS_FILEPATH);
      props.put (REGISTERED_KEY, new Boolean (registered).toString ());
      saveProperties (props, REGISTRATION_SETTINGS_FILEPATH, propFileHeader);
   }

   public String getPostDate ()
   {
      Properties props;
      props = loadProperties (REGISTRATION_SETTINGS_FILEPATH);
      return props.getProperty (POST_DATE_KEY, "");
   }

   public void setPostDate (String postDate)
   {
      Properties props;
      props = loadProperties (REGISTRATION_SETTINGS_FILEPATH);
      props.put (POST_DATE_KEY, postDate);
      saveProperties (props, REGISTRATION_SETTINGS_FILEPATH, propFileHeader);
   }

   /**
    * A missing or non-numeric stored count is reported as 0.
    */
   public int getInstallPostAttempts ()
   {
      Properties props;
      props = loadProperties (REGISTRATION_SETTINGS_FILEPATH);
      String installAttempts = props.getProperty (INSTALL_POST_ATTEMPTS_KEY, "0");
      try
      {
         return Integer.parseInt (installAttempts);
      }
      catch( Exception e )
      {
         return 0;
      }
   }

   public void setInstallPostAttempts (int install_post_attempts)
   {
      Properties props;
      props = loadProperties (REGISTRATION_SETTINGS_FILEPATH);
      props.put (INSTALL_POST_ATTEMPTS_KEY, Integer.toString (install_post_attempts));
      saveProperties (props, REGISTRATION_SETTINGS_FILEPATH, propFileHeader);
   }

   /**
    * Same fallback as the install count: a missing or non-numeric value is reported as 0.
    */
   public int getRegisterPostAttempts ()
   {
      Properties props;
      props = loadProperties (REGISTRATION_SETTINGS_FILEPATH);
      String registerAttempts = props.getProperty (REGISTER_POST_ATTEMPTS_KEY, "0");
      try
      {
         return Integer.parseInt (registerAttempts);
      }
      catch( Exception e )
      {
         return 0;
      }
   }

   public void setRegisterPostAttempts (int register_post_attempts)
   {
      Properties props;
      props = loadProperties (REGISTRATION_SETTINGS_FILEPATH);
      props.put (REGISTER_POST_ATTEMPTS_KEY, Integer.toString (register_post_attempts));
      saveProperties (props, REGISTRATION_SETTINGS_FILEPATH, propFileHeader);
   }

   public String getCurrentVersionCode ()
   {
      return currentVersionCode;
   }

   public boolean getCONFIRMED_KEY_GENERATED_LEGALLY_IN_REGISTER_WINDOW ()
   {
      Properties props;
      props = loadProperties (REGISTRATION_SETTINGS_FILEPATH);
      return new Boolean (props.getProperty (CONFIRMED_KEY_GENERATED_LEGALLY_IN_REGISTER_WINDOW, "false"));
   }

   public void setCONFIRMED_KEY_GENERATED_LEGALLY_IN_REGISTER_WINDOW (boolean confirm)
   {
      Properties props;
      props = loadProperties (REGISTRATION_SETTINGS_FILEPATH);
      props.put (CONFIRMED_KEY_GENERATED_LEGALLY_IN_REGISTER_WINDOW, new Boolean (confirm).toString ());
      saveProperties (props, REGISTRATION_SETTINGS_FILEPATH, propFileHeader);
   }

   public boolean getEULA_ACCEPTED_IN_REGISTER_WINDOW ()
   {
      Properties props;
      props = loadProperties (REGISTRATION_SETTINGS_FILEPATH);
      return new Boolean (props.getProperty (EULA_ACCEPTED_IN_REGISTER_WINDOW, "false"));
   }

   public void setEULA_ACCEPTED_IN_REGISTER_WINDOW (boolean confirm)
   {
      Properties props;
      props = loadProperties (REGISTRATION_SETTINGS_FILEPATH);
      props.put (EULA_ACCEPTED_IN_REGISTER_WINDOW, new Boolean (confirm).toString ());
      saveProperties (props, REGISTRATION_SETTINGS_FILEPATH, propFileHeader);
   }

   // Stores the version of the EULA that the user accepted on first use.
   public String getEULA_ACCEPTED_ON_FIRST_USE ()
   {
      Properties props;
      props = loadProperties (REGISTRATION_SETTINGS_FILEPATH);
      return props.getProperty (EULA_ACCEPTED_ON_FIRST_USE, "");
   }

   public void setEULA_ACCEPTED_ON_FIRST_USE (String version)
   {
      Properties props;
      props = loadProperties (REGISTRATION_SETTINGS_FILEPATH);
      props.put (EULA_ACCEPTED_ON_FIRST_USE, version);
      saveProperties (props, REGISTRATION_SETTINGS_FILEPATH, propFileHeader);
   }

   public boolean getCONFIRMED_NUMBER_LICENSES ()
   {
      Properties props;
      props = loadProperties (REGISTRATION_SETTINGS_FILEPATH);
      return new Boolean (props.getProperty (CONFIRMED_NUMBER_LICENSES, "false"));
   }

   public void setCONFIRMED_NUMBER_LICENSES (boolean confirm)
   {
      Properties props;
      props = loadProperties (REGISTRATION_SETTINGS_FILEPATH);
      props.put (CONFIRMED_NUMBER_LICENSES, new Boolean (confirm).toString ());
      saveProperties (props, REGISTRATION_SETTINGS_FILEPATH, propFileHeader);
   }

  /**
   * Returns true only when the stored value exactly equals IS_LICENSED_YES_VALUE; a missing entry
   * defaults to "no".
   */
  public boolean getISLICENSED ()
  {
      Properties props;
      props = loadProperties (REGISTRATION_SETTINGS_FILEPATH);
      String isLicensedValue = props.getProperty (IS_LICENSED_KEY, "no");
      if( isLicensedValue.equals (IS_LICENSED_YES_VALUE) )
      {
         return true;
      }
      return false;
   }

   /**
    * Also updates the cached flag, so runPermit in this instance stops at its first check without
    * rereading the file.
    */
   public void setLICENSED ()
   {
      Properties props;
      props = loadProperties (REGISTRATION_SETTINGS_FILEPATH);
      props.put (IS_LICENSED_KEY, IS_LICENSED_YES_VALUE);
      saveProperties (props, REGISTRATION_SETTINGS_FILEPATH, propFileHeader);
      isLicensed = true;
   }
}
