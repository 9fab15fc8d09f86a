package com.galbelor.engine.mods.encrypt.gpg;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Properties;

public class EncryptDecrypt
{
	private String profile;
	private String startFile;
	private String endFile;
	private String encryptionMethod;
	private String signMethod;
	private String recipientIdentity;
	private String senderIdentity;
	private String password;
	int exitCode = 0;
	boolean armor;
	File taskLogFile;

	public EncryptDecrypt(final String profile, final String startFile, final String endFile,
			final File taskLogFile)
	{
		this.profile = profile; // Encryption profile key prefix
		this.startFile = startFile; // Full path and filename of the file
									// to
									// process
		this.endFile = endFile; // Full path and filename of the output file
		this.taskLogFile = taskLogFile;

		loadProfileData(this.profile);
		this.exitCode = encryptDecrypt();
	}

	private void loadProfileData(final String profile)
	{
		try
		{
			Properties props = UtilityMethods.loadProperties(Paths.ENCRYPTION_PROFILES_FILEPATH,
					null);

			this.encryptionMethod = props.getProperty(profile + "_encryptionMethod", ""); //$NON-NLS-1$ //$NON-NLS-2$
			this.recipientIdentity = props.getProperty(profile + "_recipientIdentity", ""); //$NON-NLS-1$ //$NON-NLS-2$
			this.senderIdentity = props.getProperty(profile + "_senderIdentity", ""); //$NON-NLS-1$ //$NON-NLS-2$
			this.signMethod = props.getProperty(profile + "_signMethod", "Sign (default)"); //$NON-NLS-1$ //$NON-NLS-2$
			this.password = props.getProperty(profile + "_password", ""); //$NON-NLS-1$ //$NON-NLS-2$
			if ( this.password.startsWith("***") ) {
				this.password = PasswordEncDec.decodePassword(this.password);
			}

			this.armor = Boolean.valueOf(props.getProperty(profile + "_armor", "")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		catch ( Exception e )
		{
			Log.debug(e);
		}
	}

	public int encryptDecrypt()
	{
		long current = System.currentTimeMillis();
		// Create a temporary file (passFile) to store password for gpg
		File passFile = new File(Paths.TEMP_FOLDER, Long.toString(current)); // Note:
																				// Only
																				// written
																				// if
																				// PASSPHRASE_FILE
		String passwordMethod = GnuPGBroker.getPasswordMethod();

		String gpg = "\"" + Paths.GNUPG_FOLDER + File.separator + "gpg\""; //$NON-NLS-1$ //$NON-NLS-2$

		String os = System.getProperty("os.name").toLowerCase(); //$NON-NLS-1$
		String type = " type "; //$NON-NLS-1$
		if ( !os.startsWith("windows") ) { //$NON-NLS-1$
			type = " cat "; // Used to output text to standard out (if not MS-DOS
							// shell)
		}

		try
		{
			// If endFile exists, it must be deleted before gpg writes it
			File f = new File(this.endFile);
			if ( f.exists() && !f.delete() )
			{
				logResponseData("ERROR: File exists and cannot be deleted/overwritten: " //$NON-NLS-1$
						+ this.endFile);
				return 1;
			}

			String command = ""; // command
			String shellCommand = GnuPGBroker.getShellCommand();
			String path = passFile.getAbsolutePath();

			// If PASSPHRASE_FILE is selected, proceed to create the passFile
			if ( passwordMethod.equals("PASSPHRASE_FILE") )
			{
				// Write the password to a temporary file for gpg purposes
				BufferedWriter bw = new BufferedWriter(new FileWriter(passFile));
				bw.write(this.password);
				bw.close();
			}

			// Add armor output switch if selected
			String arm = "";
			if ( this.armor )
			{
				arm = " --armor ";
			}
			// Encrypt only
			if ( this.encryptionMethod.equals("Encrypt") )
			{
				command = gpg + " --batch " + arm + " --recipient \"" + this.recipientIdentity //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
						+ "\" --output \"" + this.endFile + "\" --encrypt \"" + this.startFile //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
						+ "\""; //$NON-NLS-1$
			}

			// Decrypt only
			if ( this.encryptionMethod.equals("Decrypt") )
			{
				if ( passwordMethod.equals("PASSPHRASE_FILE") )
				{
					command = shellCommand + type + " \"" + path + "\" |" + gpg + " --batch " + //$NON-NLS-1$
							"--passphrase-fd 0 " + arm + " --recipient \"" + this.recipientIdentity //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3
							+ "\" --output \"" + escapeShell(this.endFile) + "\" --decrypt \"" + escapeShell(this.startFile) //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3
							+ "\""; //$NON-NLS-1$
				}
				else
				{
					command = shellCommand + " echo " + shellQuote(this.password) + "|" + gpg + " --batch " + //$NON-NLS-1$
							"--passphrase-fd 0 " + arm + " --recipient \"" + this.recipientIdentity //$NON-NLS-1$ $NON-NLS-2$ //$NON-NLS-3
							+ "\" --output \"" + this.endFile + "\" --decrypt \"" + this.startFile //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
							+ "\""; //$NON-NLS-1$
				}
			}

			// Sign only
			if ( this.encryptionMethod.equals("Sign") )
			{
				if ( passwordMethod.equals("PASSPHRASE_FILE") )
				{
					if ( this.signMethod.equals("Sign (default)") ) { //$NON-NLS-1$
						command = shellCommand + type + " \"" + path + "\" |" + gpg + " --batch " + //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$ $NON-NLS-4$ $NON-NLS-5$
								"--passphrase-fd 0 " + arm + " --local-user \"" //$NON-NLS-1$ $NON-NLS-2$ //$NON-NLS-3
								+ this.senderIdentity + "\" --output \"" + this.endFile //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3
								+ "\" --sign \"" + this.startFile + "\""; //$NON-NLS-1$ //$NON-NLS-2$
					}
					if ( this.signMethod.equals("Sign (clear text)") ) { //$NON-NLS-1$
						command = shellCommand + type + " \"" + path + "\" |" + gpg + " --batch " + //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$ $NON-NLS-4$ $NON-NLS-5
								"--passphrase-fd 0 " + arm + " --local-user \"" //$NON-NLS-1$ $NON-NLS-2$ //$NON-NLS-3
								+ this.senderIdentity + "\" --output \"" + this.endFile //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3
								+ "\" --clearsign \"" + this.startFile + "\""; //$NON-NLS-1$ //$NON-NLS-2$
					}
					if ( this.signMethod.equals("Sign (detached)") ) { //$NON-NLS-1$
						command = shellCommand + type + " \"" + path + "\" |" + gpg + " --batch " + //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$ $NON-NLS-4$ $NON-NLS-5
								"--passphrase-fd 0 " + arm + " --local-user \"" //$NON-NLS-1$ $NON-NLS-2$ //$NON-NLS-3
								+ this.senderIdentity
								+ "\" --output \"" + this.endFile + "\" --detach-sign \"" //$NON-NLS-1$ $NON-NLS-2$ //$NON-NLS-3
								+ this.startFile + "\""; //$NON-NLS-1$
					}
				}
				else
				{
					if ( this.signMethod.equals("Sign (default)") ) { //$NON-NLS-1$
						command = shellCommand + " echo " + shellQuote(this.password) + "|" + gpg + " --batch " + //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$  $NON-NLS-4$
								"--passphrase-fd 0 " + arm + " --local-user \"" //$NON-NLS-1$ $NON-NLS-2$ //$NON-NLS-3
								+ this.senderIdentity + "\" --output \"" + this.endFile //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3
								+ "\" --sign \"" + this.startFile + "\""; //$NON-NLS-1$ //$NON-NLS-2$
					}
					if ( this.signMethod.equals("Sign (clear text)") ) { //$NON-NLS-1$
						command = shellCommand + " echo " + shellQuote(this.password) + "|" + gpg + " --batch " + //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$ $NON-NLS-4$
								"--passphrase-fd 0 " + arm + " --local-user \"" //$NON-NLS-1$ $NON-NLS-2$ //$NON-NLS-3
								+ this.senderIdentity + "\" --output \"" + this.endFile //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3
								+ "\" --clearsign \"" + this.startFile + "\""; //$NON-NLS-1$ //$NON-NLS-2$
					}
					if ( this.signMethod.equals("Sign (detached)") ) { //$NON-NLS-1$
						command = shellCommand + " echo " + shellQuote(this.password) + "|" + gpg + " --batch " + //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$ $NON-NLS-4$
								"--passphrase-fd 0 " + arm + " --local-user \"" //$NON-NLS-1$ $NON-NLS-2$ //$NON-NLS-3
								+ this.senderIdentity
								+ "\" --output \"" + this.endFile + "\" --detach-sign \"" //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3
								+ this.startFile + "\""; //$NON-NLS-1$
					}
				}
			}

			// Verify only
			if ( this.encryptionMethod.equals("Verify") )
			{
				if ( passwordMethod.equals("PASSPHRASE_FILE") )
				{
					command = shellCommand + type + " \"" + path + "\" |" + gpg + " --batch " + //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$ $NON-NLS-4$ $NON-NLS-5
							"--passphrase-fd 0 " + arm + " --local-user \"" //$NON-NLS-1$ $NON-NLS-2$ //$NON-NLS-3
							+ this.senderIdentity + "\" --output \"" + this.endFile //$NON-NLS-1$ $NON-NLS-2$ //$NON-NLS-3
							+ "\" --verify \"" + this.startFile + "\""; //$NON-NLS-1$ //$NON-NLS-2$
				}
				else
				{
					command = shellCommand + " echo " + shellQuote(this.password) + "|" + gpg + " --batch " + // $NON-NLS-1 $NON-NLS-2 $NON-NLS-3 $NON-NLS-4 $NON-NLS-5
							"--passphrase-fd 0 " + arm + " --local-user \"" //$NON-NLS-1$ $NON-NLS-2$ //$NON-NLS-3
							+ this.senderIdentity + "\" --output \"" + this.endFile //$NON-NLS-1$ $NON-NLS-2$ //$NON-NLS-3
							+ "\" --verify \"" + this.startFile + "\""; //$NON-NLS-1$ //$NON-NLS-2$
				}
			}

			// Encrypt and sign
			if ( this.encryptionMethod.equals("Encrypt and Sign") )
			{
				if ( passwordMethod.equals("PASSPHRASE_FILE") )
				{
					command = shellCommand + type + " \"" + path + "\" |" + gpg + " --batch " + //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$ $NON-NLS-4$
							"--passphrase-fd 0 " + arm + " --local-user \"" //$NON-NLS-1$ $NON-NLS-2$ 
							+ this.senderIdentity + "\" --recipient \"" //$NON-NLS-1$
							+ this.recipientIdentity + "\" --output \"" + this.endFile + "\" --sign --encrypt \"" //$NON-NLS-1$ $NON-NLS-2$
							+ this.startFile + "\""; //$NON-NLS-1$
				}
				else
				{
					command = shellCommand + " echo " + shellQuote(this.password) + "|" + gpg + " --batch " + //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3
							"--passphrase-fd 0 " + arm + " --local-user \"" //$NON-NLS-1$ $NON-NLS-2$ 
							+ this.senderIdentity + "\" --recipient \"" //$NON-NLS-1$
							+ this.recipientIdentity + "\" --output \"" + this.endFile + "\" --sign --encrypt \"" //$NON-NLS-1$ $NON-NLS-2$
							+ this.startFile + "\""; //$NON-NLS-1$
				}
			}

			// Decrypt and verify
			if ( this.encryptionMethod.equals("Decrypt and Verify") )
			{
				if ( passwordMethod.equals("PASSPHRASE_FILE") )
				{
					command =
							shellCommand + type + " \"" + path + "\" |" + gpg + " --batch " + //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$ $NON-NLS-4$
									"--passphrase-fd 0 " + arm + " --local-user \"" + //$NON-NLS-1$ $NON-NLS-2$
									this.senderIdentity + "\" --recipient \"" + //$NON-NLS-1$
									this.recipientIdentity + "\" --output \"" + this.endFile + "\" --decrypt \"" //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
									+ this.startFile + "\""; //$NON-NLS-1$
				}
				else
				{
					command = shellCommand + " echo " + shellQuote(this.password) + "|" + gpg + " --batch " + //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
							"--passphrase-fd 0 " + arm + " --local-user \"" + //$NON-NLS-1$ $NON-NLS-2$
							this.senderIdentity + "\" --recipient \"" + //$NON-NLS-1$
							this.recipientIdentity + "\" --output \"" + this.endFile + "\" --decrypt \"" //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
							+ this.startFile + "\""; //$NON-NLS-1$
				}
			}

			// Password based encryption
			if ( this.encryptionMethod.equals("Password based encryption") ) {
				if ( passwordMethod.equals("PASSPHRASE_FILE") )
				{
					command = shellCommand + type + " \"" + path + "\" |" + gpg + " --batch " + //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$ $NON-NLS-4$
							"--passphrase-fd 0 " + arm + " " + //$NON-NLS-1$ $NON-NLS-2$
							"--output \"" + this.endFile + "\" --symmetric \"" //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
							+ this.startFile + "\""; //$NON-NLS-1$
				}
				else
				{
					command = shellCommand + " echo " + shellQuote(this.password) + "|" + gpg + " --batch " + //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
							"--passphrase-fd 0 " + arm + " " + //$NON-NLS-1$ $NON-NLS-2$
							"--output \""
							+ this.endFile + "\" --symmetric \"" //$NON-NLS-1$ $NON-NLS-2$
							+ this.startFile + "\""; //$NON-NLS-1$
				}
			}

			// Password based decryption
			if ( this.encryptionMethod.equals("Password based decryption") ) {
				if ( passwordMethod.equals("PASSPHRASE_FILE") )
				{
					command = shellCommand + type + " \"" + path + "\" |" + gpg + " --batch " + //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$ $NON-NLS-4$
							"--passphrase-fd 0 " + arm + " " + //$NON-NLS-1$ $NON-NLS-2$
							"--output \"" + this.endFile + "\" --decrypt \"" //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
							+ this.startFile + "\""; //$NON-NLS-1$
				}
				else
				{
					command = shellCommand + " echo " + shellQuote(this.password) + "|" + gpg + " --batch " + //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
							"--passphrase-fd 0 " + arm + " " + //$NON-NLS-1$ $NON-NLS-2$
							"--output \""
							+ this.endFile + "\" --decrypt \"" //$NON-NLS-1$ $NON-NLS-2$
							+ this.startFile + "\""; //$NON-NLS-1$
				}
			}

			GnuPGBroker broker = new GnuPGBroker();
			this.exitCode = broker.command(command, GnuPGBroker.getCommandTime());

			String reply = broker.output; // standard out
			String error = broker.error; // standard error
			reply = reply + Paths.line + error;
			if ( this.exitCode > 0 && reply.length() > 0 )
			{
				logResponseData(reply); // Write to task log what GPG returned (if an error)
			}
			else
			{
				if ( reply.length() > 0 ) {
					Log.log(Log.debug, reply);
				}
			}
		}
		catch ( Exception e )
		{
			Log.debug(e);
			return 1;
		}
		finally
		{
			if ( passwordMethod.equals("PASSPHRASE_FILE") )
			{
				passFile.delete();
			}
		}

		return this.exitCode;
	}

	private static String escapeShell(final String value)
	{
		if ( System.getProperty("os.name").toLowerCase().startsWith("windows") ) { //$NON-NLS-1$ //$NON-NLS-2$
			return value;
		}
		return value.replaceAll("([\\\\\"$`])", "\\\\$1"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static String shellQuote(final String value)
	{
		if ( System.getProperty("os.name").toLowerCase().startsWith("windows") ) { //$NON-NLS-1$ //$NON-NLS-2$
			return value;
		}
		return "'" + value.replace("'", "'\\''") + "'"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private void logResponseData(final String message)
	{
		try
		{
			Log.log(Log.out, message);
			Log.log(this.taskLogFile, message);
		}
		catch ( Exception e )
		{
			Log.debug(e);
		}
	}
}
