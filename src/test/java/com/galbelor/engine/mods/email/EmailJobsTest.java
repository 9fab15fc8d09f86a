package com.galbelor.engine.mods.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.galbelor.testing.StoredTasks.storeUnique;
import static com.galbelor.testing.StoredTasks.var;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.RunTask;
import com.galbelor.testing.LocalMailServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * The bulk mail, mail check and mail-the-logs jobs: each task is stored the way its wizard stores
 * it, run by title through RunTask against a GreenMail SMTP/POP3 server on 127.0.0.1, and its
 * effect on the mail server or the local folder is checked.
 */
public class EmailJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	@Rule
	public final LocalMailServer mail = new LocalMailServer();
	private GreenMail greenMail;
	private ServerSetup smtp, pop3;
	private String profile;

	@Before
	public void start() throws Exception {
		mail.startSmtpAndPop3();
		greenMail = mail.greenMail;
		smtp = mail.smtp;
		pop3 = mail.pop3;

		// a mail server profile as the profiles dialog stores it, added to those already there
		profile = "local" + System.nanoTime();
		File profiles = new File(Paths.EMAIL_SERVER_PROFILES_FILEPATH);
		Properties p = new Properties();
		if (profiles.isFile())
			try (FileInputStream in = new FileInputStream(profiles)) {
				p.load(in);
			}
		p.setProperty(profile + "_host", "127.0.0.1");
		p.setProperty(profile + "_port", Integer.toString(smtp.getPort()));
		p.setProperty(profile + "_senderName", "Scheduler");
		p.setProperty(profile + "_senderEmail", "scheduler@example.com");
		p.setProperty(profile + "_authenticateType", EmailCode.NO_AUTHENTICATION);
		p.setProperty(profile + "_username", "");
		p.setProperty(profile + "_password", "");
		p.setProperty(profile + "_encoding", "default");
		profiles.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(profiles)) {
			p.store(out, null);
		}
	}

	private static Part attachment(MimeMessage m) throws Exception {
		Multipart mp = (Multipart) m.getContent();
		for (int i = 0; i < mp.getCount(); i++)
			if (mp.getBodyPart(i).getFileName() != null) return mp.getBodyPart(i);
		return null;
	}

	@Test
	public void bulkMailFillsEachRecipientsFieldsAndAttachment() throws Exception {
		File dir = tmp.newFolder("bulk");
		Files.write(new File(dir, "a.txt").toPath(), "statement A".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, "b.txt").toPath(), "statement B".getBytes(StandardCharsets.UTF_8));
		File recipients = new File(dir, "recipients.txt");
		Files.write(recipients.toPath(), ("alice@example.com^Alice^a.txt\n"
				+ "bob@example.com^Bob^b.txt\n").getBytes(StandardCharsets.UTF_8));

		String title = storeUnique("TaskTypes.EMAIL_BULK", "Bulk", recipients.getPath(), "Statement for %%1",
				dir.getPath() + File.separator + "%%2", "Dear %%1,*EOL*your statement is attached.", profile,
				"AppendFilenameCode.APPEND_NONE", "1", "X-Customer=%%1");

		assertEquals(0, new RunTask().runTaskWait(title));

		assertTrue(greenMail.waitForIncomingEmail(5000, 2));
		MimeMessage[] got = greenMail.getReceivedMessages();
		assertEquals(2, got.length);
		for (MimeMessage m : got) {
			String to = m.getRecipients(Message.RecipientType.TO)[0].toString();
			String name = to.startsWith("alice") ? "Alice" : "Bob";
			assertEquals("Statement for " + name, m.getSubject());
			assertEquals("Scheduler <scheduler@example.com>", m.getFrom()[0].toString());
			assertEquals(name, m.getHeader("X-Customer")[0]);
			assertTrue(GreenMailUtil.getBody(m).contains("Dear " + name + ","));
			Part a = attachment(m);
			String file = name.equals("Alice") ? "a.txt" : "b.txt";
			assertEquals(file, a.getFileName());
			assertEquals("statement " + (name.equals("Alice") ? "A" : "B"),
					new String(a.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		}
		assertEquals("2", var(title, "Successful"));
		assertEquals("0", var(title, "Failed"));
		// with the mail server down both sends fail: counted, and the task ends with 1
		greenMail.stop();
		assertEquals("exit 1, failed 2", "exit " + new RunTask().runTaskWait(title) + ", failed " + var(title, "Failed"));
	}

	@Test
	public void bulkMailSkipsBlankLinesInRecipientFile() throws Exception {
		File recipients = tmp.newFile("recipients.txt");
		Files.write(recipients.toPath(), "alice@example.com^Alice\n\nbob@example.com^Bob\n"
				.getBytes(StandardCharsets.UTF_8));
		String title = storeUnique("TaskTypes.EMAIL_BULK", "Bulk", recipients.getPath(), "Hello %%1", "",
				"Dear %%1", profile, "AppendFilenameCode.APPEND_NONE", "1", "");

		assertEquals(0, new RunTask().runTaskWait(title));
		assertTrue(greenMail.waitForIncomingEmail(5000, 2));
		assertEquals("2", var(title, "Successful"));
		assertEquals("0", var(title, "Failed"));
	}

	@Test
	public void mailCheckDownloadsTheMessagesThatPassBothFilters() throws Exception {
		GreenMailUser carol = greenMail.setUser("carol@example.com", "carol", "pw");
		GreenMailUtil.sendAttachmentEmail("carol@example.com", "billing@shop.example", "Invoice 17",
				"Invoice body 17", "total 42".getBytes(StandardCharsets.UTF_8), "text/plain", "invoice17.txt",
				"invoice", smtp);
		GreenMailUtil.sendTextEmail("carol@example.com", "other@elsewhere.example", "Invoice 18", "from elsewhere",
				smtp);
		GreenMailUtil.sendTextEmail("carol@example.com", "billing@shop.example", "Newsletter", "news", smtp);
		assertTrue(greenMail.waitForIncomingEmail(5000, 3));

		File dir = tmp.newFolder("inbox");
		String title = storeUnique("TaskTypes.EMAIL_CHECK", "Check", EmailCheckCode.SUBJECT, "VariablesTask.STARTS_WITH",
				"Invoice", EmailCheckCode.SENDER, "VariablesTask.ENDS_WITH", "@shop.example", "All.and",
				dir.getPath(), "AppendFilenameCode.APPEND_NONE", "POP3", "127.0.0.1",
				Integer.toString(pop3.getPort()), "carol", "pw", "true", "NO");

		// -100: messages were downloaded
		assertEquals(-100, new RunTask().runTaskWait(title));

		assertEquals("2", var(title, "PassCrit1"));
		assertEquals("2", var(title, "PassCrit2"));
		assertEquals("1", var(title, "Messages"));
		assertEquals("Invoice 17", var(title, "Subject"));
		String saved = new String(Files.readAllBytes(new File(dir, title + "_0_").toPath()), StandardCharsets.UTF_8);
		assertTrue(saved.contains("Subject: Invoice 17"));
		assertTrue(saved.contains("Invoice body 17"));
		assertEquals("total 42",
				new String(Files.readAllBytes(new File(dir, "invoice17.txt").toPath()), StandardCharsets.UTF_8));
		// the downloaded message was deleted from the server, the others stay
		assertEquals(2, greenMail.getManagers().getImapHostManager().getInbox(carol).getMessageCount());
	}

	@Test
	public void emailLogsSendsTheChosenLogsAsTextFiles() throws Exception {
		String title = storeUnique("TaskTypes.EMAIL_LOGS", "MailLogs", "admin@example.com,ops@example.com", "output,activity",
				profile);

		assertEquals(0, new RunTask().runTaskWait(title));

		assertTrue(greenMail.waitForIncomingEmail(5000, 2));
		MimeMessage m = greenMail.getReceivedMessages()[0];
		assertEquals("Log attachment", m.getSubject());
		assertEquals(2, m.getRecipients(Message.RecipientType.TO).length);
		Multipart mp = (Multipart) m.getContent();
		assertEquals(3, mp.getCount());
		assertEquals("outputLog.txt", mp.getBodyPart(1).getFileName());
		assertEquals("activityLog.txt", mp.getBodyPart(2).getFileName());
		String activity = new String(mp.getBodyPart(2).getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(activity.contains(title));
	}
}
