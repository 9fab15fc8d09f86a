package com.galbelor.engine.utils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Collects the install, registration and usage data at the start of a program (what
 * Registration.postData did in the older parts): the install is sent up to three times until it
 * went through, a valid key is registered once, and usage is sent every 61 days after that.
 * Registration.info hands each one to RegisterToWebsite, which records the result.
 */
public class Data {

	public void data() {
		try {
			Registration reg = new Registration();
			int installPostAttempts = reg.getInstallPostAttempts();
			if (!reg.isInstalled() && installPostAttempts < 3) {
				reg.setInstallPostAttempts(installPostAttempts + 1);
				reg.info(RegisterToWebsite.INSTALL);
			}
			String key = reg.getRegistrationKey();
			if (key.indexOf("200") > -1 || key.indexOf("201") > -1)
				return;

			boolean isValidCode = reg.isTheStoredRegistrationKeyValid();
			if (isValidCode && !reg.isRegistered())
				reg.info(RegisterToWebsite.REGISTER);

			if (isValidCode) {
				DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.FULL, Locale.US);
				if (reg.getPostDate().equals("")) {
					reg.setPostDate(df.format(new Date()));
					return;
				}
				GregorianCalendar postDate = new GregorianCalendar();
				postDate.setTime(df.parse(reg.getPostDate()));
				postDate.add(Calendar.DAY_OF_MONTH, 61);
				if (postDate.before(new GregorianCalendar()))
					reg.info(RegisterToWebsite.USAGE);
			}
		} catch (Exception e) {
			Log.debug(e);
		}
	}
}
