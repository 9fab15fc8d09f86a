/*
 * Sends one report on its own thread, with a mode such as install, register, usage or eula. It
 * builds the parameters with CollectData and sends them with PostData.GetMethod. When the send
 * succeeds, it updates the matching flag or post date in Registration's settings and appends a
 * line to installs.jsd in both the settings folder and the user's home folder.
 */
package com.galbelor.engine.utils;

import com.galbelor.engine.Engine;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.Programs;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class RegisterToWebsite extends Thread {

	String mode;
	public static String REGISTER = "register";
	public static String USAGE = "usage";
	public static String INSTALL = "install";
	public static String EULA = "eula";

	public RegisterToWebsite(String mode) {
		this.mode = mode;
	}

	public void run() {
		try {
			CollectData cd = new CollectData();
			String parString = cd.GetParameterString(cd.GET, "***",
					"***", mode, Programs.getProgramDisplayString(), Engine
							.getVersion(), new Registration().getRegistrationKey(),
					"-");

			// A null parameter string ends the thread without sending anything.
			if (parString == null)
				return;
			PostData pd = new PostData();

			int result = pd.GetMethod(parString);

			if (result == 0) {
				Date date = new Date();
				// The post date format must stay the same as the one Registration.postData parses.
				DateFormat df = DateFormat.getDateTimeInstance(
						DateFormat.LONG, DateFormat.FULL, Locale.US);

				// Eula mode sets no flag and no date, but its line is still logged below.
				if (mode.equals(REGISTER)) {
					new Registration().setRegistered(true);
					new Registration().setPostDate(df.format(date));
				} else if (mode.equals(USAGE)) {
					new Registration().setPostDate(df.format(date));

				} else if (mode.equals(INSTALL)) {
					new Registration().setInstalled(true);
				}
				// The logged line comes from the CollectData instance.
				String dataLine = cd.dataLine;

				String instFile = Paths.SETTINGS_FOLDER + File.separator
						+ "installs.jsd";
				File inst = new File(instFile);
				if (!inst.exists())
					inst.createNewFile();
				// Opened in append mode, so each successful report adds one line; the same line
				// then goes to a second copy in the user's home folder.
				BufferedWriter bw = new BufferedWriter(new FileWriter(instFile,
						true));
				bw.write(dataLine);
				bw.newLine();
				bw.close();

				instFile = System.getProperty("user.home") + File.separator
						+ "installs.jsd";
				inst = new File(instFile);
				if (!inst.exists())
					inst.createNewFile();
				bw = new BufferedWriter(new FileWriter(instFile, true));
				bw.write(dataLine);
				bw.newLine();
				bw.close();

			}
		} catch (Exception e) {
			// Failures are only logged; the thread that started this one is not affected.
			Log.debug(e);

		}
	}
}
