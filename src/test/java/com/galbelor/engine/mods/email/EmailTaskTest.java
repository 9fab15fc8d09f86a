package com.galbelor.engine.mods.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.Task;
import com.galbelor.testing.LocalMailServer;
import com.galbelor.testing.WorkFiles;

import java.io.File;
import java.util.Arrays;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

/**
 * EMAIL job: the engine runs a stored email task with a stored mail server profile that logs in
 * with SMTP authentication; the message reaches a local GreenMail SMTP server.
 * Run from a temporary working folder: the program keeps data/ under it.
 */
public class EmailTaskTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	@Rule
	public final LocalMailServer mail = new LocalMailServer();

	@Test
	public void engineSendsEmailWithSmtpLogin() throws Exception {
		mail.startSmtp();
		GreenMail greenMail = mail.greenMail;
		int port = mail.smtp.getPort();
		greenMail.setUser("robot@example.com", "robot", "secret");

		Properties profiles = new Properties();
		profiles.setProperty("office_host", "127.0.0.1");
		profiles.setProperty("office_port", Integer.toString(port));
		profiles.setProperty("office_senderName", "Robot");
		profiles.setProperty("office_senderEmail", "robot@example.com");
		profiles.setProperty("office_authenticateType", EmailCode.SMTP_AUTHENTICATION);
		profiles.setProperty("office_username", "robot");
		profiles.setProperty("office_password", "secret");
		WorkFiles.writeProperties(new File(Paths.EMAIL_SERVER_PROFILES_FILEPATH), profiles);

		String[] par = new String[9];
		Arrays.fill(par, "");
		par[0] = "MailReport";
		par[1] = "To:alice@example.com,Cc:bob@example.com";
		par[2] = "Nightly report";
		par[4] = "All jobs ran.";
		par[5] = "office";
		par[6] = "AppendFilenameCode.APPEND_NONE";
		par[8] = "false";
		Properties task = new Properties();
		for (int i = 0; i < par.length; i++) task.setProperty(Task.PARAMETERS[i], par[i]);
		File taskFile = tmp.newFile("MailReport.jsd");
		WorkFiles.writeProperties(taskFile, task);

		int exit = new Task().launchTask(taskFile.getPath(), "TaskTypes.EMAIL", "MailReport");

		assertEquals(0, exit);
		assertTrue(greenMail.waitForIncomingEmail(5000, 2));
		MimeMessage[] received = greenMail.getReceivedMessages();
		assertEquals(2, received.length);
		MimeMessage m = received[0];
		assertEquals("Nightly report", m.getSubject());
		assertEquals("Robot <robot@example.com>", m.getFrom()[0].toString());
		assertEquals("alice@example.com", m.getRecipients(Message.RecipientType.TO)[0].toString());
		assertEquals("bob@example.com", m.getRecipients(Message.RecipientType.CC)[0].toString());
		assertTrue(GreenMailUtil.getBody(m).contains("All jobs ran."));
	}
}
