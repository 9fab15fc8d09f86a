/*
 * Resolves a help topic, which may be a literal key, a localized caption or a window title, to a
 * JavaHelp map ID and an HTML page under the help folder, then shows that page or binds it to a
 * window's help key. The two topic constructors resolve through getFilenameFromResource and pass
 * the resulting file URL to displayTopic, which picks an HTML viewer thread, the system browser or
 * a JavaHelp window from the help-viewer setting. The JFrame and JDialog constructors instead bind
 * the help key of the window's root pane to the resolved map ID, using a help set and broker held
 * in static fields that are built once and shared by every instance. Resolution passes its results
 * through the instance fields mapID, filename and url, which the lookup methods overwrite as side
 * effects, so each instance handles one lookup at a time. Constructors, lookups and display catch
 * and log failures inside their try blocks rather than rethrowing them.
 */
package com.galbelor.gui.utils;

import com.galbelor.engine.Engine;
import com.galbelor.engine.Messages;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.WebInterfaceWindow;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.net.URL;
import java.util.Locale;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.JHelp;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRootPane;

/**
 * The constructors do all the work, so an instance is created per help request; addComponentHelp,
 * for example, creates one on each click and keeps no reference to it.
 */
public class HelpFile	{
	
	// ****************************************************************
	// declarations
	// ****************************************************************
	static HelpSet hs;
	/**
	 * Shared by every window and dialog: the null test on hb in those constructors is the only
	 * lazy-init guard, and hs must already be assigned whenever hb is non-null.
	 */
	static HelpBroker hb;
	static JHelp jh;
	/**
	 * Map ID of the latest match, written by isValidResourceName; a miss leaves the previous
	 * value, and getFilenameFromResource sets "default" only when every candidate misses.
	 */
	String mapID;
	/**
	 * File URL built by getFilenameFromResource and read by the topic constructors; it stays null
	 * on a fresh instance if resolution throws before any URL is assigned.
	 */
	String url;
	/**
	 * Page path relative to the language folder, such as gui/options.htm; isValidResourceName
	 * resets it before each test so that a miss can be told apart from a match.
	 */
	String filename;
	
	// ****************************************************************
	// constructor
	// ****************************************************************
	public HelpFile(String topic)	{
		try	{
			// Resolution must run before display because displayTopic reads the url field that
			// this call fills; the help folder comes from the engine's language name, while the
			// viewer locale comes from the engine's mapping of that same name.
			this.getFilenameFromResource(topic, Engine.getLanguage());
			// The Locale is used only by the JavaHelp branch of displayTopic; the HTML and browser
			// branches rely on the URL alone.
			displayTopic(url, new Locale(Engine.getLocaleFromLanguage(Engine.getLanguage())));
		}
		catch(Exception e)	{
			// Failures from the engine calls or from building the Locale are logged at debug level
			// only, and no help appears.
			Log.debug(e);
		}
	}
	
	
	// ****************************************************************
	// constructor
	// ****************************************************************
	public HelpFile(String topic, String languageCode)	{
		try	{
                        // Stores the requested code in the settings first, so the setting changes
                        // even if the lookup or display below fails.
                        SettingsWindow.setSecondHelpLanguageCode(languageCode);
			// One code drives both the help folder, through its language name ("fr" becomes
			// french), and the viewer locale; an unmapped code falls back to the english folder
			// while the Locale still uses the code as given.
			this.getFilenameFromResource(topic, getLanguageFromLanguageCode(languageCode)); 
                        displayTopic(url, new Locale(languageCode));
		}
		catch(Exception e)	{
			Log.debug(e);
		}
	}
	
	
	
	// ****************************************************************
	// constructor
	// ****************************************************************
	public HelpFile(JFrame f)	{
		// Runs outside the try, so a null window throws to the caller instead of being logged.
		JRootPane rp = f.getRootPane();
		
		try	{
			// One-time setup shared by all windows: the help set is loaded for the default JVM
			// locale, not the engine language. If loading fails, createHelpBroker throws before hb
			// is assigned, so hb stays null and the next window retries.
			if (hb == null)	{
				hs = getHelpSet("galbelor.hs", Locale.getDefault());
				hb = hs.createHelpBroker();
			}
        	// The window title serves as the topic, so titles must match a caption or key tested
        	// in isValidResourceName; an unmatched title binds the help key to the default map ID.
        	getFilenameFromResource(f.getTitle(), Engine.getLanguage());
			// Ties the JavaHelp help key on this root pane to mapID. This path never reads url or
			// filename, so the page shown comes from the help set's map entry for that ID.
			hb.enableHelpKey(rp, mapID, hs);
		}
		catch(Exception e)	{
			Log.debug(e);
		}
	}
	
	

	// ****************************************************************
	// constructor
	// ****************************************************************
	public HelpFile(JDialog f)	{
		JRootPane rp = f.getRootPane();
		
		try	{
			// Same lazy setup and binding as the JFrame constructor, writing to the same static
			// help set and broker.
			if (hb == null)	{
				hs = getHelpSet("galbelor.hs", Locale.getDefault());
				hb = hs.createHelpBroker();
			}
        	getFilenameFromResource(f.getTitle(), Engine.getLanguage());
			hb.enableHelpKey(rp, mapID, hs);
		}
		catch(Exception e)	{
			Log.debug(e);
		}
	}
	
	
	
	// ****************************************************************
	// get filename from resource
	// ****************************************************************
	private String getFilenameFromResource(String topic, String language)	{
		// Tries five forms of the topic in order: as given, its text from each of the two message
		// bundles, then its key from each bundle; the first form isValidResourceName accepts wins.
		// On success url is file: followed by user.dir, help, the language name and filename,
		// joined with the platform separator. For example, user.dir /opt/app, language german and
		// filename gui/options.htm give file:/opt/app/help/german/gui/options.htm. Callers read
		// url and mapID from the fields.
		try	{
			// All four lookups run before any test, so a RuntimeException from any of them skips
			// every candidate and goes straight to the catch below.
			String topic1 = Messages.getString(topic);
			String topic2 = MessagesGui.getString(topic);
			String topic3 = Messages.getKey(topic);
			String topic4 = MessagesGui.getKey(topic);
			
			/*
			 * check all possible forms of the topic
			 */
			if (isValidResourceName(topic))	{
				url = "file:" + System.getProperty("user.dir") + File.separator + 
				      "help" + File.separator + 
                      language + File.separator + filename;
				return filename;
			}
			// The remaining candidates build the same URL form; a null candidate is rejected
			// inside isValidResourceName, which then lets the next form be tried.
			if (isValidResourceName(topic1))	{
				url = "file:" + System.getProperty("user.dir") + File.separator + 
				      "help" + File.separator + 
                      language + File.separator + filename;
				return filename;
			}
			if (isValidResourceName(topic2))	{
				url = "file:" + System.getProperty("user.dir") + File.separator + 
				      "help" + File.separator + 
                      language + File.separator + filename;
				return filename;
			}
			if (isValidResourceName(topic3))	{
				url = "file:" + System.getProperty("user.dir") + File.separator + 
				      "help" + File.separator + 
                      language + File.separator + filename;
				return filename;
			}
			if (isValidResourceName(topic4))	{
				url = "file:" + System.getProperty("user.dir") + File.separator + 
				      "help" + File.separator + 
                      language + File.separator + filename;
				return filename;
			}
			
			/*
			 * invalid resource, use default filname
			 */
			mapID = "default";
			filename = "gui/index.htm";
			url = "file:" + System.getProperty("user.dir") + File.separator + 
                  "help" + File.separator + 
                  language + File.separator + filename;
			return filename;
		}
		catch(RuntimeException e)	{
			// Returns whatever filename the last test left, which may be null or empty; url is not
			// updated on this path.
			Log.debug(e);
			return filename;
		}
	}
		
			
	
	// ****************************************************************
	// is valid resource name
	// ****************************************************************
	private boolean isValidResourceName(String topic)	{
		
		// Sets mapID and filename as a side effect and returns whether a branch matched.
		// Comparisons ignore case and the first matching branch wins. Branches compare either
		// against a fixed key such as TaskTypes.ZIP or a window name, or against a caption fetched
		// from MessagesGui, so the caption branches follow the current UI language. mapID is not
		// reset, so after a miss it still holds its earlier value.
		try	{
			// Cleared so the closing check can tell a miss from a match, even when an earlier call
			// matched.
			filename = "";
			/*
			 * Automize main window
			 */
			if (topic.equalsIgnoreCase("Automize"))	{
				mapID = "Automize";
				filename = "gui/index.htm";
			}
			else if (topic.equalsIgnoreCase("AbleFtp"))	{
				mapID = "AbleFtp";
				filename = "gui/index.htm";
			}
			else if (topic.equalsIgnoreCase("JaBack"))	{
				mapID = "JaBack";
				filename = "gui/index.htm";
			}
			else if (topic.equalsIgnoreCase("JaSFtp"))	{
				mapID = "JaSFtp";
				filename = "gui/index.htm";
			}
			else if (topic.equalsIgnoreCase("AutoKrypt"))	{
				mapID = "AutoKrypt";
				filename = "gui/index.htm";
			}
			/*
			 * get started
			 */
			else if (topic.equalsIgnoreCase("gettingStarted"))	{
				mapID = "gettingStarted";
				filename = "gui/gettingstarted.htm";
			}
			
			/*
			 * basics
			 */
			else if (topic.equalsIgnoreCase(MessagesGui.getString("Automize.backup")))	{
				mapID = "backup";
				filename = "gui/backuprestore.htm";
			}
			else if (topic.equalsIgnoreCase(MessagesGui.getString("Automize.restore")))	{
				mapID = "restore";
				filename = "gui/backuprestore.htm";
			}
			else if (topic.equalsIgnoreCase(MessagesGui.getString("Automize.taskRunners")))	{
				mapID = "taskRunners";
				filename = "gui/taskrunner.htm";
			}
			else if (topic.equalsIgnoreCase(MessagesGui.getString("Automize.setParameters")))	{
				mapID = "setParameters";
				filename = "gui/setparameters.htm";
			}
			
			/*
			 * tools
			 */
			else if (topic.equalsIgnoreCase(MessagesGui.getString("Automize.fileImportExport")))	{
				mapID = "fileImportExport";
				filename = "gui/importexport.htm";
			}
			else if (topic.equalsIgnoreCase(MessagesGui.getString("Automize.fileConvert")))	{
				mapID = "fileConvert";
				filename = "gui/convertold.htm";
			}
			
			/*
			 * settings
			 */
			else if (topic.equalsIgnoreCase(MessagesGui.getString("Automize.engineSettings")))	{
				// The engine settings caption is mapped to the scheduler settings ID and page.
				mapID = "schedulerSettings";
				filename = "gui/schedulersettings.htm";
			}
			else if (topic.equalsIgnoreCase(MessagesGui.getString("Automize.schedulerSynchronize")))	{
				mapID = "schedulerSynchronize";
				filename = "gui/synchronization.htm";
			}
			else if (topic.equalsIgnoreCase(MessagesGui.getString("Automize.taskWaitTime")))	{
				mapID = "taskWaitTime";
				filename = "gui/taskwaittime.htm";
			}
			else if (topic.equalsIgnoreCase(MessagesGui.getString("Automize.externalProcess")))	{
				mapID = "externalProcess";
				filename = "gui/externalprocess.htm";
			}
			
			/*
			 * Schedule Window
			 */
			else if (topic.equalsIgnoreCase("ScheduleWindow"))	{
				mapID = "ScheduleWindow";
				filename = "gui/schedulingtasks.htm";
			}
			else if (topic.equalsIgnoreCase("ScheduleWindow2"))	{
				mapID = "ScheduleWindow2";
				filename = "gui/schedulingtasks2.htm";
			}
			
			/*
			 * settings window
			 */
			else if (topic.equalsIgnoreCase(MessagesGui.getString("Automize.settingsWindow")))	{
				mapID = "configureDialog";
				filename = "gui/options.htm";
			}
			else if (topic.equalsIgnoreCase(MessagesGui.getString("Automize.appendFilename")))	{
				mapID = "appendFilename";
				filename = "gui/appendfilename.htm";
			}
			else if (topic.equalsIgnoreCase("filenameFilter"))	{
				mapID = "filenameFilter";
				filename = "gui/filenamefilter.htm";
			}
			else if (topic.equalsIgnoreCase("FileInUseSettings.0"))	{
				mapID = "filenameFilter";
				filename = "gui/fileinuse.htm";
			}
			else if (topic.equalsIgnoreCase("renameField"))	{
				mapID = "renameField";
				filename = "gui/rename.htm";
			}
			else if (topic.equalsIgnoreCase(MessagesGui.getString("Automize.adminPassword")))	{
				mapID = "adminPassword";
				filename = "gui/adminpassword.htm";
			}
			else if (topic.equalsIgnoreCase(MessagesGui.getString("Automize.passwordManager")))	{
				mapID = "passwordManager";
				filename = "gui/passwordmanager.htm";
			}
			else if (topic.equalsIgnoreCase(MessagesGui.getString("Automize.passwordEncryption")))	{
				mapID = "passwordEncryption";
				filename = "gui/passwordencryption.htm";
			}
			else if (topic.equalsIgnoreCase("httpsAddonInfo"))	{
				mapID = "httpsAddonInfo";
				filename = "gui/httpsaddon.htm";
			}
			
			/*
			 * tasks to run
			 */
			else if (topic.equalsIgnoreCase("tasktorun"))	{
				mapID = "taskToRun";
				filename = "gui/tasktorun.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.CHAIN"))	{
				mapID = "chainTask";
				filename = "gui/chains.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.SCRIPT"))	{
				mapID = "scriptTask";
				filename = "gui/script.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.TASK_SEQUENCE"))	{
				mapID = "tasksequenceTask";
				filename = "gui/tasksequence.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.TASK_ACCOUNT"))	{
				mapID = "taskAccountTask";
				filename = "gui/taskaccount.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.WINCOMMAND"))	{
				mapID = "winCommandTask";
				filename = "gui/wincommand.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.OPEN_DOCUMENTS"))	{
				mapID = "openDocTask";
				filename = "gui/opendocuments.htm";
			}
			else if (topic.equalsIgnoreCase("macroAddonInfo"))	{
				mapID = "macroAddonInfo";
				filename = "gui/macroaddon.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.ACCESS"))	{
				mapID = "accessTask";
				filename = "gui/msaccess.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.EXCEL"))	{
				mapID = "excelTask";
				filename = "gui/msexcel.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.POWERPOINT"))	{
				mapID = "pptTask";
				filename = "gui/mspowerpoint.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.WORD"))	{
				mapID = "wordTask";
				filename = "gui/msword.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.COMMAND"))	{
				mapID = "commandTask";
				filename = "gui/command.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.MACLAUNCH"))	{
				mapID = "macLaunchTask";
				filename = "gui/maclauncher.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.ECHO"))	{
				mapID = "echoTask";
				filename = "gui/echo.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.DELAY"))	{
				mapID = "delayTask";
				filename = "gui/delay.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.KEY_STROKES"))	{
				mapID = "keyStrokesTask";
				filename = "gui/keyStrokes.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.BACKUP"))	{
				mapID = "backupTask";
				filename = "gui/backup.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.COPY"))	{
				mapID = "copyTask";
				filename = "gui/copyfile.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.SYNCHRONIZE"))	{
				mapID = "synchronizeTask";
				filename = "gui/synchronizefolders.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.ZIP"))	{
				mapID = "zipTask";
				filename = "gui/zipdirs.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.UNZIP"))	{
				mapID = "unzipTask";
				filename = "gui/unziparchive.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.DELETE_FILE"))	{
				mapID = "deleteFileTask";
				filename = "gui/deletefile.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.PRINT"))	{
				mapID = "printTask";
				filename = "gui/printfile.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.ENCRYPT"))	{
				mapID = "encryptTask";
				filename = "gui/encrypt.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.DECRYPT"))	{
				mapID = "decryptTask";
				filename = "gui/decrypt.htm";
			}
			else if (topic.equalsIgnoreCase(MessagesGui.getString("EncryptionProfiles.encryptionProfiles")))	{
				mapID = "encryptionProfiles";
				filename = "gui/encryptionprofiles.htm";
			}
			else if (topic.equalsIgnoreCase(MessagesGui.getString("EncryptKeyGen.encryptionKeyGen")))	{
				mapID = "encryptionKeyGen";
				filename = "gui/encryptionkeygen.htm";
			}
			else if (topic.equalsIgnoreCase(MessagesGui.getString("EncryptPanel.encryptPanel")))	{
				mapID = "encryptPanel";
				filename = "gui/encryptpanel.htm";
			}
			else if (topic.equalsIgnoreCase(MessagesGui.getString("EncryptPanel.encryptTreePane")))	{
				mapID = "encryptTreePane";
				filename = "gui/encrypttreepane.htm";
			}
			else if (topic.equalsIgnoreCase(MessagesGui.getString("EncryptKeyStore.encryptKeyStore")))	{
				mapID = "encryptKeyStore";
				filename = "gui/encryptkeystore.htm";
			}
			else if (topic.equalsIgnoreCase(MessagesGui.getString("EncryptKeyStoreSettings.keyStoTitle")))	{
				mapID = "encryptKeyStore";
				filename = "gui/gnupgsettings.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.ZIP_ENCRYPT"))	{
				mapID = "zipEncryptTask";
				filename = "gui/zipencrypt.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.ZIP_DECRYPT"))	{
				mapID = "zipDecryptTask";
				filename = "gui/zipdecrypt.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.TEXT_SEARCH"))	{
				mapID = "textSearchTask";
				filename = "gui/textsearch.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.SET_KEY_VALUE"))	{
				mapID = "setKeyValueTask";
				filename = "gui/keyvaluefile.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.GET_KEY_VALUE"))	{
				mapID = "getKeyValueTask";
				filename = "gui/keyvaluefile.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.SCHEDULE"))	{
				mapID = "schedTask";
				filename = "gui/scheduletask.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.PING"))	{
				mapID = "pingTask";
				filename = "gui/ping.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.TELNET"))	{
				mapID = "telnetTask";
				filename = "gui/telnet.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.TELNET_ADVANCED"))	{
				mapID = "telnetAdvTask";
				filename = "gui/telnetadv.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.REMOTE_TASK"))	{
				mapID = "remoteTask";
				filename = "gui/remote.htm";
			}
			else if (topic.equalsIgnoreCase(MessagesGui.getString("FtpProfiles.ftpProfiles")))	{
				mapID = "ftpProfiles";
				filename = "gui/ftpprofiles.htm";
			}
			else if (topic.equalsIgnoreCase(MessagesGui.getString("Automize.utilFtpBrowser")))	{
				mapID = "utilFtpBrowser";
				filename = "gui/ftpbrowser.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.FTP"))	{
				mapID = "ftpTask";
				filename = "gui/ftp.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.FTP_COMMAND"))	{
				mapID = "ftpCommandTask";
				filename = "gui/ftpcommands.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.FTP_MONITOR"))	{
				mapID = "ftpMonitorTask";
				filename = "gui/ftpmonitor.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.FTP-J"))	{
				mapID = "ftpTask";
				filename = "gui/ftp-j.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.FTP_COMMAND-J"))	{
				mapID = "ftpCommandTask";
				filename = "gui/ftpcommands-j.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.FTP_MONITOR-J"))	{
				mapID = "ftpMonitorTask";
				filename = "gui/ftpmonitor-j.htm";
			}
			else if (topic.equalsIgnoreCase(MessagesGui.getString("Automize.emailProfiles")))	{
				mapID = "emailProfiles";
				filename = "gui/emailprofiles.htm";
			}
			else if (topic.equalsIgnoreCase(MessagesGui.getString("Automize.emailNotify")))	{
				mapID = "emailNotify";
				filename = "gui/emailnotification.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.EMAIL"))	{
				mapID = "emailTask";
				filename = "gui/email.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.EMAIL_BULK"))	{
				mapID = "emailBulkTask";
				filename = "gui/bulkemail.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.EMAIL_CHECK"))	{
				mapID = "emailCheckTask";
				filename = "gui/checkemail.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.WEB"))	{
				mapID = "webTask";
				filename = "gui/webdownloads.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.URL_MONITOR"))	{
				mapID = "urlMonitorTask";
				filename = "gui/urlmonitor.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.DIRECTORY_CHANGE"))	{
				mapID = "dirChangeTask";
				filename = "gui/dirchange.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.DIRECTORY_MONITOR"))	{
				mapID = "dirMonitorTask";
				filename = "gui/dirmonitor.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.SUBDIRECTORY_MONITOR"))	{
				mapID = "subdirMonitorTask";
				filename = "gui/subdirmonitor.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.DIRECTORY_LOOP"))	{
				mapID = "directoryLoopTask";
				filename = "gui/directoryloop.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.SUBDIRECTORY_LOOP"))	{
				mapID = "subdirectoryLoopTask";
				filename = "gui/subdirectoryloop.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.FILE_MONITOR"))	{
				mapID = "fileMonitorTask";
				filename = "gui/filemonitor.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.LOG_MONITOR"))	{
				mapID = "logMonitorTask";
				filename = "gui/logmonitor.htm";
			}
			else if (topic.equalsIgnoreCase("variables"))	{
				mapID = "variables";
				filename = "gui/variables.htm";
			}
			else if (topic.equalsIgnoreCase(MessagesGui.getString("Automize.variablesUser")))	{
				mapID = "variablesUser";
				filename = "gui/uservariables.htm";
			}
			else if (topic.equalsIgnoreCase(MessagesGui.getString("Automize.variablesSyntax")))	{
				mapID = "variablesSyntax";
				filename = "gui/variablessyntax.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.VARIABLES"))	{
				mapID = "variablesTask";
				filename = "gui/varmonitor.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.VARIABLES_OUTPUT"))	{
				mapID = "variablesOutputTask";
				filename = "gui/filevariables.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.VARIABLES_DATE"))	{
				mapID = "variablesDateTask";
				filename = "gui/variabledate.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.VARIABLES_MANIPULATE"))	{
				mapID = "variablesManipulateTask";
				filename = "gui/variablesmanipulate.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.VARIABLES_EXTRACT"))	{
				mapID = "variablesExtractTask";
				filename = "gui/variableextract.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.VARIABLES_SET"))	{
				mapID = "variableSetTask";
				filename = "gui/setvariables.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.SET_TASK_PARAMETER"))	{
				mapID = "parameterSetTask";
				filename = "gui/settaskparameter.htm";
			}
			else if (topic.equalsIgnoreCase(MessagesGui.getString("Automize.variablesSystem")))	{
				mapID = "variablesSystem";
				filename = "gui/systemvariables.htm";
			}
			else if (topic.equalsIgnoreCase(MessagesGui.getString("Automize.variablesTaskList")))	{
				mapID = "variablesTaskList";
				filename = "gui/taskvariables.htm";
			}
			else if (topic.equalsIgnoreCase("TaskVariablesCL"))	{
				mapID = "TaskVariablesCL";
				filename = "gui/taskvariablescl.htm";
			}
			else if (topic.equalsIgnoreCase(WebInterfaceWindow.title))	{
				mapID = "WebInterface";
				filename = "gui/webinterface.htm";
			}
			else if (topic.equalsIgnoreCase(MessagesGui.getString("Automize.utilDBMetadata")))	{
				mapID = "utilDBMetadata";
				filename = "gui/databasetest.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.DATABASE_SELECT"))	{
				mapID = "dbSelectTask";
				filename = "gui/databasesql.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.DATABASE_STORED_PROCEDURE"))	{
				mapID = "dbStoredProcedureTask";
				filename = "gui/databasestoredprocedure.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.RESTART"))	{
				mapID = "restartTask";
				filename = "gui/maintain.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.EMAIL_LOGS"))	{
				mapID = "emailLogsTask";
				filename = "gui/emaillogs.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.AUTO_BACKUP"))	{
				mapID = "autoBackupTask";
				filename = "gui/autobackup.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.ARCHIVE_LOGS"))	{
				mapID = "archiveLogsTask";
				filename = "gui/archivelogs.htm";
			}
			
			/*
			 * SSH2 add-on help
			 */
			else if (topic.equalsIgnoreCase("ssh2AddonInfo"))	{
				mapID = "ssh2AddonInfo";
				filename = "gui/ssh2information.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.SSH2"))	{
				mapID = "ssh2Task";
				filename = "gui/ssh2.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.SSH2-J"))	{
				mapID = "ssh2-jTask";
				filename = "gui/ssh2-j.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.SFTP"))	{
				mapID = "sftpTask";
				filename = "gui/sftp.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.SFTP-J"))	{
				mapID = "sftp-jTask";
				filename = "gui/sftp-j.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.SFTP_MONITOR"))	{
				mapID = "sftpMonitorTask";
				filename = "gui/sftpmonitor.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.SFTP_SYNCHRONIZE"))	{
				mapID = "sftpSynchronizeTask";
				filename = "gui/sftpsynchronize.htm";
			}
			else if (topic.equalsIgnoreCase(MessagesGui.getString("Automize.ssh2Keygen")))	{
				mapID = "ssh2Keygen";
				filename = "gui/keygen.htm";
			}
			else if (topic.equalsIgnoreCase(MessagesGui.getString("Automize.sshProfiles")))	{
				mapID = "sshProfiles";
				filename = "gui/sftpprofiles.htm";
			}
			else if (topic.equalsIgnoreCase(MessagesGui.getString("Automize.sftpBrowser")))	{
				mapID = "sftpBrowser";
				filename = "gui/sftpbrowser.htm";
			}
			
			// *************************************************************
			// ftp ssl
			// *************************************************************
			else if (topic.equalsIgnoreCase("ftpssl"))	{
				mapID = "ftpssl";
				filename = "gui/ftpssl.htm";
			}
			
			// *************************************************************
			// logic tasks
			// *************************************************************
			else if (topic.equalsIgnoreCase("TaskTypes.LOGIC_IF"))	{
				mapID = "logicIfTask";
				filename = "gui/logicif.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.LOGIC_IF_AND_OR"))	{
				mapID = "logicIfAndOrTask";
				filename = "gui/logicifandor.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.LOGIC_FOR"))	{
				mapID = "logicForTask";
				filename = "gui/logicfor.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.LOGIC_WHILE"))	{
				mapID = "logicWhileTask";
				filename = "gui/logicwhile.htm";
			}
			
			
			// *************************************************************
			// file and directory tasks
			// *************************************************************
			else if (topic.equalsIgnoreCase("TaskTypes.FILE_DIRECTORY_PROPERTIES"))	{
				mapID = "fileDirPropertiesTask";
				filename = "gui/filedirproperties.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.FILE_DIRECTORY_SET_PERMISSIONS"))	{
				mapID = "fileDirSetPermissionsTask";
				filename = "gui/filedirsetpermissions.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.FILE_DIRECTORY_SET_TIMESTAMP"))	{
				mapID = "fileDirSetTimestampTask";
				filename = "gui/filedirsettimestamp.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.DIRECTORY_LISTING"))	{
				mapID = "directoryListingTask";
				filename = "gui/directorylisting.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.DIRECTORY_MAKE"))	{
				mapID = "makeDirectoryTask";
				filename = "gui/makedirectory.htm";
			}
			
			// *************************************************************
			// csv tasks
			// *************************************************************
			else if (topic.equalsIgnoreCase("TaskTypes.CSV_READ"))	{
				mapID = "csvReadTask";
				filename = "gui/csvread.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.CSV_WRITE"))	{
				mapID = "csvWriteTask";
				filename = "gui/csvwrite.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.CSV_LOOP"))	{
				mapID = "csvLoopTask";
				filename = "gui/csvloop.htm";
			}
			
			// *************************************************************
			// array tasks
			// *************************************************************
			else if (topic.equalsIgnoreCase("TaskTypes.ARRAY_READ"))	{
				mapID = "arrayReadTask";
				filename = "gui/arrayread.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.ARRAY_LOOP"))	{
				mapID = "arrayLoopTask";
				filename = "gui/arrayloop.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.ARRAY_TO_FILENAMES"))	{
				mapID = "arrayToFilenamesTask";
				filename = "gui/arraytofilenames.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.FILENAMES_TO_ARRAY"))	{
				mapID = "FilenamesToArrayTask";
				filename = "gui/filenamestoarray.htm";
			}
			
                        
                        // *********************************************************
                        // generic file and text tasks
                        // *********************************************************
                        else if (topic.equalsIgnoreCase("TaskTypes.XML_VALIDATE"))	{
				mapID = "xmlValidateTask";
				filename = "gui/xmlvalidate.htm";
			}
                        else if (topic.equalsIgnoreCase("TaskTypes.XML_LOOP"))	{
				mapID = "xmlLoopTask";
				filename = "gui/xmlloop.htm";
			}
                        else if (topic.equalsIgnoreCase("Regular Expression Tester"))	{
				mapID = "regexTester";
				filename = "gui/regextester.htm";
			}
			
                        
			// *************************************************************
			// additional utilities
			// *************************************************************
			else if (topic.equalsIgnoreCase(MessagesGui.getString("Automize.ntService")))	{
				mapID = "ntService";
				filename = "gui/ntservice.htm";
			}
			else if (topic.equalsIgnoreCase(MessagesGui.getString("Automize.utilCLM")))	{
				mapID = "utilCLM";
				// The only entry outside the gui folder: this page sits under clm inside the
				// language folder.
				filename = "clm/index.htm";
			}
			else if (topic.equalsIgnoreCase(MessagesGui.getString("Automize.unixService")))	{
				mapID = "unixService";
				filename = "gui/unixservice.htm";
			}
			else if (topic.equalsIgnoreCase("unixnohup"))	{
				mapID = "unixNohup";
				filename = "gui/unixnohup.htm";
			}
			else if (topic.equalsIgnoreCase("macService"))	{
				mapID = "macService";
				filename = "gui/macservice.htm";
			}
			else if (topic.equalsIgnoreCase(MessagesGui.getString("Automize.logfileDialog")))	{
				mapID = "logfileDialog";
				filename = "gui/logoptions.htm";
			}
			else if (topic.equalsIgnoreCase(MessagesGui.getString("Automize.helpEmail")))	{
				mapID = "helpEmail";
				filename = "gui/emailsupport.htm";
			}
			else if (topic.equalsIgnoreCase("uncFormat"))	{
				mapID = "uncFormat";
				filename = "gui/uncformat.htm";
			}
			else if (topic.equalsIgnoreCase("RegistrationHelp"))	{
				mapID = "RegistrationHelp";
				filename = "gui/registration.htm";
			}
			else if (topic.equalsIgnoreCase(MessagesGui.getString("Automize.helpDebug")))	{
				mapID = "Debugger";
				filename = "gui/debugger.htm";
			}
			
			// *************************************************************
			// xml tasks and settings
			// *************************************************************
			else if (topic.equalsIgnoreCase("XMLmotorSettings"))	{
				mapID = "XMLmotorSettings";
				filename = "gui/xmlmotorsettings.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.XML_LOOP"))	{
				mapID = "xmlLoopTask";
				filename = "gui/xmlloop.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.XML_MONITOR"))	{
				mapID = "xmlMonitorTask";
				filename = "gui/xmlmonitor.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.XML_VALIDATE"))	{
				mapID = "xmlValidateTask";
				filename = "gui/xmlvalidate.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.XSL_TRANSFORM"))	{
				mapID = "xslTransformTask";
				filename = "gui/xsltransform.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.XML_XPATH"))	{
				mapID = "xmlXPathTask";
				filename = "gui/xmlxpath.htm";
			}
			else if (topic.equalsIgnoreCase("TaskTypes.XML_XPATH_LOOP"))	{
				mapID = "xmlXPathLoopTask";
				filename = "gui/xmlxpathloop.htm";
			}
			
			/*
			 * was a valid resource found? 
			 */
			if (!filename.equals(""))	{
				return true;
			}
			else	{
				return false;
			}
		}
		catch(Exception e)	{
			// An exception during any comparison, including a null topic, counts as no match, and
			// getFilenameFromResource moves on to its next candidate.
			Log.debug(e);
			return false;
		}
	}
	
	
	
	// *********************************************************************
    // display topic in the configured help viewer
    // *********************************************************************
    void displayTopic(String url, Locale locale)	{
    	// Chooses the viewer by comparing the help-viewer setting to two resource-key strings:
    	// HTML help, the system browser, or, for any other value, a JavaHelp window. The url must
    	// start with file:, as getFilenameFromResource builds it.
    	try	{
    		if (SettingsWindow.getHelpViewer().equals("SettingsWindow.htmlHelp"))	{
    			// Runs Online on a new thread, so displayTopic returns without waiting for the
    			// viewer; when reached from a label click, this keeps that work off the Swing
    			// event thread.
    			Thread t = new Thread(new Online(url));
    			t.start();
    		}
    		else if (SettingsWindow.getHelpViewer().equals("SettingsWindow.browserHelp"))	{
    			// Cuts exactly the five characters of file: to hand the browser a plain path, so
    			// file:/opt/app/help/english/gui/index.htm becomes
    			// /opt/app/help/english/gui/index.htm.
    			url = url.substring(5);
    	    	OpenBrowser.displayURL(url);
    		}
    		else	{
    			// Builds a new help set and broker for the given locale on every call instead of
    			// using the static pair, so this window can follow a second help language. A null
    			// help set makes createHelpBroker throw into the catch below.
    			HelpSet     hs2 = getHelpSet("galbelor.hs", locale);
				HelpBroker  hb2 = hs2.createHelpBroker();
				hb2.initPresentation();
				hb2.setDisplayed(true);
				
				// Requests display a second time only if the broker still reports itself hidden
				// after the first request.
				if (hb2.isDisplayed() == false)	{
					hb2.setDisplayed(true);
				}
				
				// Opens the page by URL, not by map ID, so here filename decides what is shown.
				hb2.setCurrentURL(new URL(url));
    		}
		}
		catch(Exception e)	{
			// The exception goes to the debug log and its message to the regular output log;
			// nothing reaches the caller.
			Log.debug(e);
			Log.log(Log.out, e.getMessage());
		}
	}
	
	
	
	// *********************************************************************
    // get help set for locale
    // *********************************************************************
    HelpSet getHelpSet(String helpsetfile, Locale locale)	{
    	// Locates the help set file through this class's class loader, letting HelpSet.findHelpSet
    	// pick a variant that matches the locale. Any failure is logged and null is returned, so
    	// callers fail at createHelpBroker and log there. The local variable shadows the static
    	// hs, which changes only when a caller assigns this result.
    	HelpSet hs = null;
    	
    	try	{
			ClassLoader cl = this.getClass().getClassLoader();
			URL hsURL = HelpSet.findHelpSet(cl, helpsetfile, locale);
			hs = new HelpSet(null, hsURL);
		}
		catch(Exception e)	{
			Log.debug(e);
		}
		
		return hs;
	}
    
    
    
    // ****************************************************************
	// add component help
	// ****************************************************************
	public static JLabel addComponentHelp(final String topic)	{
		// Builds a grey bold question-mark label to place beside a field; each click opens help
		// for the captured topic in the current engine language. topic is final so the anonymous
		// listener can capture it. If building the label fails, an empty label is returned so the
		// caller still has a component to add.
		try	{
			JLabel helpLabel = new JLabel("?");
			helpLabel.setForeground(Color.GRAY);
			// A null font name gives the logical Default family at 20 points.
			helpLabel.setFont(new Font(null, Font.BOLD, 20));
			helpLabel.setToolTipText(MessagesGui.getString("HelpFile.disHelpLabel"));
			helpLabel.addMouseListener(new MouseListener()	{
				
				@Override
				public void mouseClicked(MouseEvent e) {
					// The constructor performs the lookup and display; the instance itself is not
					// kept.
					new HelpFile(topic);
					
				}
				
				// Only a completed click opens help; the other four handlers stay empty because
				// MouseListener requires all five methods.
				@Override
				public void mouseEntered(MouseEvent e) {
					
				}
				
				@Override
				public void mouseExited(MouseEvent e) {
					
				}
				
				@Override
				public void mousePressed(MouseEvent e) {
					
				}
				
				@Override
				public void mouseReleased(MouseEvent e) {
					
				}
			});
			return helpLabel;
		}
		catch(Exception e)	{
			Log.debug(e);
			return new JLabel("");
		}
	}
	
    
	
    // ****************************************************************
	// get language from language code
	// @param languageCode
	// ****************************************************************
	public static String getLanguageFromLanguageCode(String languageCode)	{
		// Maps a two-letter language code to the folder name used under help. Matching is exact
		// and case-sensitive, so "de" gives german while "DE" or an unknown code gives english. A
		// null code throws a NullPointerException here; when called from the two-argument
		// constructor, that exception is caught and logged there.
		String language = "english";
		if (languageCode.equals("fr"))	{
			language = "french";
		}
		else if (languageCode.equals("de"))	{
			language = "german";
		}
		else if (languageCode.equals("es"))	{
			language = "spanish";
		}
		else if (languageCode.equals("ja"))	{
			language = "japanese";
		}
		else if (languageCode.equals("ko"))	{
			language = "korean";
		}
		else if (languageCode.equals("nl"))	{
			language = "dutch";
		}
		else if (languageCode.equals("it"))	{
			language = "italian";
		}
		else if (languageCode.equals("pt"))	{
			language = "portuguese";
		}
		else if (languageCode.equals("zh"))	{
			language = "chinese";
		}
		else if (languageCode.equals("ru"))	{
			language = "russian";
		}
		else if (languageCode.equals("sv"))	{
			language = "swedish";
		}
		else	{
			language = "english";
		}
		return language;
	}
	
 }
