package com.galbelor.engine.mods.sftp.jscape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.RunTask;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.utils.PasswordEncDec;
import com.galbelor.testing.LocalSshServer;
import com.galbelor.testing.WorkFiles;
import com.galbelor.testing.StoredTasks;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * SFTP_SYNCHRONIZE-J job: tasks stored as the SFtpSynchronize_jscape wizard stores them, on a
 * profile stored as SFtpProfiles2_jscape stores it, run by title through RunTask against a local
 * Apache MINA SSHD server; the trees are mirrored both ways (newer files only, files missing on
 * the source side deleted).
 */
public class SFtpSynchronizeJscapeTaskTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	@Rule
	public final LocalSshServer sshd = new LocalSshServer();
	private File root;

	@Before
	public void start() throws Exception {
		root = tmp.newFolder("server");
		sshd.startSftp(root, tmp.getRoot(), "pw");
	}

	private void storeProfile(String name) {
		Properties profile = sshd.profile(name, PasswordEncDec.encryptPassword("pw"));
		profile.setProperty("profile_" + name, name);
		WorkFiles.addProperties(Paths.SSH_PROFILES_JSCAPE_FILEPATH, "Host_Data", profile);
	}

	/** The parameters the SFtpSynchronize_jscape wizard stores: sub-folders and synchronize (delete) on. */
	private static void storeSyncTask(String title, String profile, String remoteDir, File localDir, String option) {
		StoredTasks.store("TaskTypes.SFTP_SYNCHRONIZE-J", title, profile, remoteDir, localDir.getPath(), option, "true", "true", "");
	}

	private static void write(File f, String text, long modified) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		f.setLastModified(modified);
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	private static String var(String name) {
		return GetVariables.parseVariables("$%" + name + "%$");
	}

	@Test
	public void mirrorsTreesBothWays() throws Exception {
		storeProfile("junitSyncJ");
		long hourAgo = System.currentTimeMillis() - 3600000L, dayAgo = hourAgo - 23 * 3600000L;

		// GET: remote /down mirrored into a local folder
		write(new File(root, "down/new.txt"), "new", hourAgo);
		write(new File(root, "down/sub/deep.txt"), "deep", hourAgo);
		write(new File(root, "down/changed.txt"), "remote v2", hourAgo);
		write(new File(root, "down/kept.txt"), "remote old", dayAgo);
		File local = tmp.newFolder("local");
		write(new File(local, "changed.txt"), "local v1", dayAgo);
		write(new File(local, "kept.txt"), "local newer", hourAgo);
		write(new File(local, "sub/gone.txt"), "gone", hourAgo);
		storeSyncTask("junitSyncGetJ", "junitSyncJ", "/down", local, "FtpTask.GET_FILES");

		assertEquals(-100, new RunTask().runTaskWait("junitSyncGetJ"));
		assertEquals("new", read(new File(local, "new.txt")));
		assertEquals("deep", read(new File(local, "sub/deep.txt")));
		assertEquals("remote v2", read(new File(local, "changed.txt")));
		assertEquals(hourAgo / 1000, new File(local, "changed.txt").lastModified() / 1000);
		assertEquals("local newer", read(new File(local, "kept.txt")));
		assertFalse(new File(local, "sub/gone.txt").exists());
		assertEquals("2", var("junitSyncGetJ::NewFiles"));
		assertEquals("1", var("junitSyncGetJ::UpdatedFiles"));
		assertEquals("1", var("junitSyncGetJ::UnchangedFiles"));
		assertEquals("1", var("junitSyncGetJ::DeletedFiles"));
		assertEquals("3", var("junitSyncGetJ::FileCount"));
		assertEquals("16", var("junitSyncGetJ::Bytes"));
		// a second run finds nothing newer
		assertEquals(0, new RunTask().runTaskWait("junitSyncGetJ"));
		assertEquals("4", var("junitSyncGetJ::UnchangedFiles"));
		assertEquals("0", var("junitSyncGetJ::FileCount"));

		// PUT: a local folder mirrored into remote /up
		File out = tmp.newFolder("out");
		write(new File(out, "a.txt"), "a", hourAgo);
		write(new File(out, "sub/b.txt"), "b", hourAgo);
		write(new File(root, "up/stale.txt"), "stale", dayAgo);
		write(new File(root, "up/sub/old.txt"), "old", dayAgo);
		storeSyncTask("junitSyncPutJ", "junitSyncJ", "/up", out, "FtpTask.PUT_FILES");

		assertEquals(-100, new RunTask().runTaskWait("junitSyncPutJ"));
		assertEquals("a", read(new File(root, "up/a.txt")));
		assertEquals("b", read(new File(root, "up/sub/b.txt")));
		assertEquals(hourAgo / 1000, new File(root, "up/sub/b.txt").lastModified() / 1000);
		assertFalse(new File(root, "up/stale.txt").exists());
		assertFalse(new File(root, "up/sub/old.txt").exists());
		assertEquals("2", var("junitSyncPutJ::NewFiles"));
		assertEquals("2", var("junitSyncPutJ::DeletedFiles"));
	}
}
