/*
 * Decides whether the program may run by checking a stored registration key against the current
 * program and edition, and otherwise by comparing the clock with trial dates. The trial dates are
 * serialized to a per-program file in the user's home folder. The flags, counters and key are kept
 * as properties in userSettings.jsd and reloaded on every get or set. The constructor loads both
 * the dates and the key into static fields that all instances share. postData chooses which
 * install, register or usage reports to send, and each report runs on a RegisterToWebsite thread
 * that updates these settings when it succeeds.
 */
package com.galbelor.engine.utils;

import com.galbelor.engine.core.Programs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Properties;

public class Registration {

	/**
	 * Property names in userSettings.jsd; renaming one orphans any value already saved under the
	 * old name.
	 */
	private static String POST_DATE_KEY = "POSTED";
	private static String USAGE_KEY = "USAGE";
	private static String INSTALLED_KEY = "INSTALLED";
	private static String INSTALL_POST_ATTEMPTS_KEY = "COUNT";
	private static String REGISTERED_KEY = "REGISTERED";
	/**
	 * Cached key shared by every instance; null until the first load, and "" when no key is
	 * stored.
	 */
	private static String registrationKey;
	private static String REGISTRATION_KEY_KEY = "REGISTRATION_KEY";
	/**
	 * isValid accepts a key only if it contains the version fragment, the fragment for the program
	 * and the fragment for the edition, in any position and any order.
	 */
	private final static String automizeCode = "QXY8R-RQRXR";
	private final static String ableftpCode = "QXA6J-EFT8J";
	private final static String jasftpCode = "QXY8R-W4DRM";
	private final static String autokryptCode = "QSD9P-FGY8K";
	private final static String baseCode = "RTH4U";
	private final static String professionalCode = "GTK2K";
	private final static String enterpriseCode = "SR5GY";
	private final static String currentVersionCode = "HVV96";

	/**
	 * Counted in trialFreq units: with the install at day 0, warnings begin after day 21 and
	 * runPermit fails after day 30.
	 */
	private static int trialPeriod = 30;

	private static int warningPeriod = 21;

	private static int trialFreq = Calendar.DAY_OF_MONTH;

	/**
	 * Built when the class loads, so the program name must have at least three characters or
	 * substring throws during class initialization.
	 */
	private static String expirySettingsFile = System.getProperty("user.home")
			+ File.separator + ".userCfgIni7"
			+ Programs.getProgram().substring(0, 3);
	/**
	 * Filled by readExpirySettings when an instance is constructed; they stay null until then.
	 */
	private static Date installDate;

	private static Date expireDate;

	private static Date warningDate;
	private static String propFileHeader = "USER_SETTINGS";

	/**
	 * Every new Registration() does file I/O: it reads or creates the expiry file, then reloads
	 * the key from the settings.
	 */
	public Registration() {
		readExpirySettings();
		registrationKey = getStoredRegistrationKey();
	}

	/**
	 * Checks whether the program may run
	 * 
	 * @return true if the stored key is valid or the trial period is not over
	 */
	public boolean runPermit() {
		// A valid key wins; otherwise the result is false only once the current time is after
		// expireDate. Any exception yields true.
		try {
			if (isTheStoredRegistrationKeyValid())
				return true;
			GregorianCalendar current = new GregorianCalendar();
			GregorianCalendar expDate = new GregorianCalendar();
			expDate.setTime(expireDate);

			if (current.after(expDate))
				return false;
			else
				return true;
		} catch (Exception e) {
			Log.debug(e);
			return true;
		}
	}

	public boolean isTheStoredRegistrationKeyValid() {
		try {
			if (registrationKey == null)
				registrationKey = getStoredRegistrationKey();

			// The key is validated against the running program's name, not one passed in.
			return isValid(Programs.getProgram(), registrationKey);

		} catch (Exception e) {
			Log.debug(e);
			return false;
		}
	}

	public boolean isThisKeyEnteredByUserValid(String program, String keyEntered) {
		boolean valid = false;
		try {
			// Only a key that passes is persisted and cached; a rejected key leaves the stored one
			// untouched.
			if (isValid(program, keyEntered)) {
				setRegistrationKey(keyEntered);
				valid = true;
			}
		} catch (Exception e) {
			Log.debug(e);
		}
		return valid;
	}

	private boolean isValid(String program, String key) {

		boolean valid = false;
		try {

			// Program names that match none of the checks below keep this default fragment.
			String programCode = automizeCode;

			if (program.equals("AbleFtp"))
				programCode = ableftpCode;
			if (program.equals("AutoKrypt"))
				programCode = autokryptCode;
			if (program.equals("JaSFtp"))
				programCode = jasftpCode;
			// "JaBack" accepts any key, including null, because it returns before the key is read.
			if (program.equals("JaBack"))
				return true;

			String editionCode = baseCode;

			if (Programs.getEdition().equals("Professional"))
				editionCode = professionalCode;

			if (Programs.getEdition().equals("Professional"))
				editionCode = professionalCode;
			if (Programs.getEdition().equals("Enterprise"))
				editionCode = enterpriseCode;

			// Plain substring tests, so any text around the fragments is ignored; a null key
			// throws here and the catch returns false.
			if (key.indexOf(currentVersionCode) > -1
					&& key.indexOf(programCode) > -1
					&& key.indexOf(editionCode) > -1)
				valid = true;

		} catch (Exception e) {
			Log.debug(e);
		}
		return valid;
	}

	private void readExpirySettings() {
		try {

			File f = new File(expirySettingsFile);

			// A new empty file gets fresh dates. An existing file is read. If the file is missing
			// and cannot be created, opening it throws and the catch creates fresh dates.
			if (!f.exists() && f.createNewFile())
				setExpirySettings();
			else {
				ObjectInputStream in = new ObjectInputStream(
						new FileInputStream(f));

				// The read order must match the write order in setExpirySettings: install, expire,
				// warning.
				installDate = (Date) in.readObject();
				expireDate = (Date) in.readObject();
				warningDate = (Date) in.readObject();

				in.close();
			}

		} catch (Exception e) {
			// Any read failure, such as an empty, short or unreadable file, replaces the dates
			// with new ones counted from now and rewrites the file.
			setExpirySettings();
			Log.debug(e);

		}
	}

	private void setExpirySettings() {
		try {
			installDate = new Date();
			GregorianCalendar expDate = new GregorianCalendar();
			GregorianCalendar warnDate = new GregorianCalendar();

			// The expiry is now plus 30 days and the warning is now plus 21 days, both counted
			// from the same moment.
			expDate.add(trialFreq, trialPeriod);
			expireDate = expDate.getTime();

			warnDate.add(trialFreq, warningPeriod);
			warningDate = warnDate.getTime();

			File f = new File(expirySettingsFile);

			if (!f.exists())
				f.createNewFile();

			ObjectOutputStream out = new ObjectOutputStream(
					new FileOutputStream(expirySettingsFile));
			out.writeObject(installDate);
			out.writeObject(expireDate);
			out.writeObject(warningDate);
			out.close();

		} catch (Exception e) {
			Log.debug(e);

		}

	}

	/**
	 * Returns true only when there is no valid key and the current time is past warningDate; it
	 * returns false on any exception.
	 */
	public boolean expireWarning() {
		try {
			if (isTheStoredRegistrationKeyValid())
				return false;
			if (!isTheStoredRegistrationKeyValid()) {
				GregorianCalendar current = new GregorianCalendar();
				GregorianCalendar warning = new GregorianCalendar();
				warning.setTime(warningDate);

				if (current.after(warning))
					return true;
				else
					return false;
			} else
				return false;
		} catch (Exception e) {
			Log.debug(e);
			return false;
		}
	}

	public void postData() {
		try {

			// When the key is valid, this call also writes the same key back to userSettings.jsd.
			boolean isValidCode = isThisKeyEnteredByUserValid(Programs
					.getProgram(), getRegistrationKey());
			int installPostAttempts = getInstallPostAttempts();
			// The counter is raised before posting, whatever the outcome, so at most three install
			// posts are made (counts 0, 1 and 2). The installed flag is set only by the thread
			// when a post succeeds.
			if (!isInstalled() && installPostAttempts < 3) {
				setInstallPostAttempts(installPostAttempts + 1);
				postInformation(RegisterToWebsite.INSTALL);
			}
			String key = getRegistrationKey();
			// Keys containing either substring stop here, after the install step but before any
			// register or usage post.
			if (key.indexOf("200") > -1 || key.indexOf("201") > -1)
				return;

			// Sent on each call while the registered flag is still false, so a failed post is
			// retried on the next call.
			if (isValidCode && !isRegistered())
				postInformation(RegisterToWebsite.REGISTER);

			if (isValidCode) {
				DateFormat df = DateFormat.getDateTimeInstance(
						DateFormat.LONG, DateFormat.FULL, Locale.US);

				// The first pass with a valid key and no stored post date only records the current
				// time.
				if (getPostDate().equals("")) {
					setPostDate(df.format(new Date()));
					return;
				}

				// Parsing depends on RegisterToWebsite writing the post date in this exact format.
				Date datePosted = df.parse(getPostDate());
				GregorianCalendar postDate = new GregorianCalendar();
				GregorianCalendar now = new GregorianCalendar();
				postDate.setTime(datePosted);

				// Example: post recorded on day 0, usage sent on any call once the time is past
				// day 61. A successful usage post rewrites the date and starts the 61-day span
				// again.
				postDate.add(Calendar.DAY_OF_MONTH, 61);

				if (postDate.before(now)) {
					postInformation(RegisterToWebsite.USAGE);
				}
			}
		} catch (Exception e) {
			Log.debug(e);

		}
	}

	public void postInformation(String mode) {
		try {

			// For "JaBack" only install reports are sent.
			if (Programs.getProgram().equals("JaBack")
					&& !mode.equals(RegisterToWebsite.INSTALL))
				return;

			// Starts the thread and returns without waiting, so any flags the thread sets appear
			// later.
			new RegisterToWebsite(mode).start();

		} catch (Exception e) {
			Log.debug(e);

		}
	}

	public static String getStoredRegistrationKey() {
		Properties props = UtilityMethods.loadProperties("userSettings.jsd");
		// Also overwrites the shared cache, so the cache follows the file and holds "" when no key
		// is saved.
		registrationKey = props.getProperty(REGISTRATION_KEY_KEY, "");
		return registrationKey;
	}

	public static String getRegistrationKey() {
		if (registrationKey == null)
			registrationKey = getStoredRegistrationKey();
		return registrationKey;
	}

	public static void setRegistrationKey(String registrationKey) {
		Properties props = UtilityMethods.loadProperties("userSettings.jsd");
		props.put(REGISTRATION_KEY_KEY, registrationKey);
		UtilityMethods.saveProperties(props, "userSettings.jsd", propFileHeader);
		Registration.registrationKey = registrationKey;
	}

	public static Date getExpireDate() {
		return expireDate;
	}

	public static Date getInstallDate() {
		return installDate;
	}

	public static boolean isInstalled() {
		Properties props = UtilityMethods.loadProperties("userSettings.jsd");
		// new Boolean(String) is true only for "true", ignoring case; a missing property reads as
		// false.
		return new Boolean(props.getProperty(INSTALLED_KEY, "false"));
	}

	public static void setInstalled(boolean installed) {
		Properties props = UtilityMethods.loadProperties("userSettings.jsd");
		props.put(INSTALLED_KEY, new Boolean(installed).toString());
		UtilityMethods.saveProperties(props, "userSettings.jsd", propFileHeader);
	}

	public static boolean isUsage() {
		Properties props = UtilityMethods.loadProperties("userSettings.jsd");
		return new Boolean(props.getProperty(USAGE_KEY, "false"));
	}

	public static void setUsage(boolean usage) {
		Properties props = UtilityMethods.loadProperties("userSettings.jsd");
		props.put(USAGE_KEY, new Boolean(usage).toString());
		UtilityMethods.saveProperties(props, "userSettings.jsd", propFileHeader);
	}

	public static boolean isRegistered() {
		Properties props = UtilityMethods.loadProperties("userSettings.jsd");
		return new Boolean(props.getProperty(REGISTERED_KEY, "false"));
	}

	public static void setRegistered(boolean registered) {
		Properties props = UtilityMethods.loadProperties("userSettings.jsd");
		props.put(REGISTERED_KEY, new Boolean(registered).toString());
		UtilityMethods.saveProperties(props, "userSettings.jsd", propFileHeader);
	}

	public static String getPostDate() {
		Properties props = UtilityMethods.loadProperties("userSettings.jsd");
		return props.getProperty(POST_DATE_KEY, "");
	}

	public static void setPostDate(String postDate) {
		Properties props = UtilityMethods.loadProperties("userSettings.jsd");
		props.put(POST_DATE_KEY, postDate);
		UtilityMethods.saveProperties(props, "userSettings.jsd", propFileHeader);
	}

	/**
	 * @return Returns the number of install post attempts.
	 */
	private static int getInstallPostAttempts() {
		Properties props = UtilityMethods.loadProperties("userSettings.jsd");
		String installAttempts = props.getProperty(
				INSTALL_POST_ATTEMPTS_KEY, "0");
		try {
			return Integer.parseInt(installAttempts);
		} catch (Exception e) {
			// A missing or non-numeric count is treated as zero attempts.
			return 0;
		}
	}

	/**
	 * @param install_post_attempts
	 *            The number of install post attempts to set.
	 */
	private static void setInstallPostAttempts(int install_post_attempts) {
		Properties props = UtilityMethods.loadProperties("userSettings.jsd");
		props.put(INSTALL_POST_ATTEMPTS_KEY, Integer
				.toString(install_post_attempts));
		UtilityMethods.saveProperties(props, "userSettings.jsd", propFileHeader);
	}
}
