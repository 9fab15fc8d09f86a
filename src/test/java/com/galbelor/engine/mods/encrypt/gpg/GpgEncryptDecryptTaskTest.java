package com.galbelor.engine.mods.encrypt.gpg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.galbelor.engine.core.RunTask;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.core.WriteData;
import com.galbelor.gui.mods.encrypt.gpg.EncryptKeyStore;
import com.galbelor.gui.mods.encrypt.gpg.PinentryDialog;
import com.galbelor.testing.WorkFiles;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * GnuPG job: a stored Encrypt task encrypts a folder's files with a public key through gpg, and a
 * stored Decrypt task with the key's passphrase restores them. Both run by title through RunTask,
 * with the key pair made here in the tests' GnuPG home (also set through the key store's shell
 * command setting), which the encryption manager's key store tab sets up for loopback pinentry.
 * With "include subfolders" (EncryptDirTree, DecryptDirTree) the Encrypt task encrypts a source
 * tree into a mirrored target tree and deletes the encrypted sources, and the Decrypt task
 * restores the tree.
 */
public class GpgEncryptDecryptTaskTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File home;

	@After
	public void stopAgent() throws Exception {
		if (home != null) {
			ProcessBuilder pb = new ProcessBuilder("gpgconf", "--kill", "gpg-agent");
			pb.environment().put("GNUPGHOME", home.getAbsolutePath());
			pb.start().waitFor();
		}
	}

	/** A key pair in a fresh GnuPG home, the key store settings and the two encryption profiles. */
	@Before
	public void makeKeysAndProfiles() throws Exception {
		assumeTrue(run(new ProcessBuilder("gpg", "--version")) == 0);

		home = WorkFiles.gnupgHome();
		File keyParams = tmp.newFile("keyparams");
		Files.write(keyParams.toPath(), ("Key-Type: EDDSA\nKey-Curve: ed25519\nSubkey-Type: ECDH\nSubkey-Curve: cv25519\n"
				+ "Name-Real: Task Tester\nName-Email: tester@example.com\nExpire-Date: 0\nPassphrase: pass4711\n%commit\n")
				.getBytes(StandardCharsets.UTF_8));
		ProcessBuilder gen = new ProcessBuilder("gpg", "--batch", "--gen-key", keyParams.getAbsolutePath());
		gen.environment().put("GNUPGHOME", home.getAbsolutePath());
		assertEquals(0, run(gen));
		// A fresh agent holds no cached passphrase, so the decryption needs the profile's one.
		stopAgent();
		// the encryption manager opened once: its key store tab configures the home and reports it
		final String[] report = { "" };
		SwingUtilities.invokeAndWait(() -> {
			new EncryptKeyStore();
			for (Window w : Window.getWindows()) if (w instanceof PinentryDialog && w.isShowing()) { report[0] = ((PinentryDialog) w).getInfo(); w.dispose(); }
		});
		assertTrue(report[0], report[0].contains("Creating gpg.conf"));

		WorkFiles.encryptionProfiles("toTester", "fromTester", "tester@example.com", "pass4711");
	}

	@Test
	public void encryptTaskAndDecryptTaskRoundTrip() throws Exception {
		File src = tmp.newFolder("src");
		File enc = tmp.newFolder("enc");
		File dec = tmp.newFolder("dec");
		byte[] plain = "quarterly figures: 42".getBytes(StandardCharsets.UTF_8);
		Files.write(new File(src, "report.txt").toPath(), plain);

		storeTask("TaskTypes.ENCRYPT", "gpgEncryptReports", src, "", ".pgp", enc, "toTester", "false", "false");
		storeTask("TaskTypes.DECRYPT", "gpgDecryptReports", enc, "*.pgp", "\\.pgp$<REPLACE>", dec, "fromTester", "false", "false");

		assertEquals(0, new RunTask().runTaskWait("gpgEncryptReports"));
		File encrypted = new File(enc, "report.txt.pgp");
		assertTrue(encrypted.isFile());
		assertFalse(new String(Files.readAllBytes(encrypted.toPath()), StandardCharsets.ISO_8859_1).contains("quarterly"));

		assertEquals(0, new RunTask().runTaskWait("gpgDecryptReports"));
		assertArrayEquals(plain, Files.readAllBytes(new File(dec, "report.txt").toPath()));
	}

	@Test
	public void encryptAndDecryptTasksMirrorFolderTree() throws Exception {
		File src = tmp.newFolder("src");
		File enc = tmp.newFolder("enc");
		File dec = tmp.newFolder("dec");
		byte[] top = "top level".getBytes(StandardCharsets.UTF_8);
		byte[] deep = "two folders down".getBytes(StandardCharsets.UTF_8);
		Files.write(new File(src, "a.txt").toPath(), top);
		new File(src, "x/y").mkdirs();
		Files.write(new File(src, "x/y/b.txt").toPath(), deep);
		Files.write(new File(src, "x/skip.log").toPath(), deep);

		storeTask("TaskTypes.ENCRYPT", "gpgEncryptTree", src, "*.txt", ".pgp", enc, "toTester", "true", "true");
		storeTask("TaskTypes.DECRYPT", "gpgDecryptTree", enc, "*.pgp", "\\.pgp$<REPLACE>", dec, "fromTester", "true", "false");

		assertEquals(0, new RunTask().runTaskWait("gpgEncryptTree"));
		assertTrue(new File(enc, "a.txt.pgp").isFile());
		assertTrue(new File(enc, "x/y/b.txt.pgp").isFile());
		assertFalse(new File(enc, "x/skip.log.pgp").exists());
		// the encrypted sources are deleted, the filtered-out one stays
		assertFalse(new File(src, "x/y/b.txt").exists());
		assertTrue(new File(src, "x/skip.log").exists());

		assertEquals(0, new RunTask().runTaskWait("gpgDecryptTree"));
		assertArrayEquals(top, Files.readAllBytes(new File(dec, "a.txt").toPath()));
		assertArrayEquals(deep, Files.readAllBytes(new File(dec, "x/y/b.txt").toPath()));
	}

	@Test
	public void encryptTaskTakesFileNameWithDollarSign() throws Exception {
		File src = tmp.newFolder("src"), enc = tmp.newFolder("enc");
		Files.write(new File(src, "cost$1.txt").toPath(), "42".getBytes(StandardCharsets.UTF_8));
		storeTask("TaskTypes.ENCRYPT", "gpgEncryptDollar", src, "", ".pgp", enc, "toTester", "false", "false");
		assertEquals(0, new RunTask().runTaskWait("gpgEncryptDollar"));
		assertTrue(new File(enc, "cost$1.txt.pgp").isFile());
	}

	/** Stores a task as the Encrypt and Decrypt dialogs do. */
	private static void storeTask(String type, String title, File source, String filter, String append, File target,
			String profile, String subfolders, String deleteSources) {
		Properties props = new Properties();
		props.setProperty("Task.TASK_TYPE", type);
		props.setProperty("Task.TASK_TITLE", title);
		props.setProperty(Task.PARAMETERS[0], title);
		props.setProperty(Task.PARAMETERS[1], source.getAbsolutePath());
		props.setProperty(Task.PARAMETERS[2], filter);
		props.setProperty(Task.PARAMETERS[3], "false");
		props.setProperty(Task.PARAMETERS[4], "VariablesTask.OLDER_THAN");
		props.setProperty(Task.PARAMETERS[5], "1");
		props.setProperty(Task.PARAMETERS[6], "Schedule.MINUTE");
		props.setProperty(Task.PARAMETERS[7], subfolders);
		props.setProperty(Task.PARAMETERS[8], append);
		props.setProperty(Task.PARAMETERS[9], target.getAbsolutePath());
		props.setProperty(Task.PARAMETERS[10], "AppendFilenameCode.APPEND_NONE");
		props.setProperty(Task.PARAMETERS[11], profile);
		props.setProperty(Task.PARAMETERS[12], deleteSources);
		props.setProperty(Task.PARAMETERS[13], "false");
		props.setProperty(Task.PARAMETERS[14], "");
		props.setProperty(Task.PARAMETERS[15], "false");
		props.setProperty(Task.PARAMETERS[16], "");
		props.setProperty(Task.PARAMETERS[17], "");
		WriteData.writeTaskData("", props);
	}

	private static int run(ProcessBuilder pb) throws Exception {
		try {
			Process p = pb.redirectErrorStream(true).start();
			p.getInputStream().readAllBytes();
			return p.waitFor();
		} catch (java.io.IOException e) {
			return -1;
		}
	}
}
