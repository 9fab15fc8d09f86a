package com.galbelor.engine.mods.sftp.maverick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.galbelor.engine.core.Paths;
import com.galbelor.testing.LocalSshServer;
import com.galbelor.testing.WorkFiles;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * SFTP synchronize job: SFtpSynchronizeTask mirrors a local tree to a local Apache MINA SSHD
 * server (removing what the local side lacks), finds nothing to do on a second run, and mirrors
 * the remote tree back down, through the com.maverick / com.sshtools stand-ins.
 */
public class SFtpSynchronizeTaskTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	@Rule
	public final LocalSshServer sshd = new LocalSshServer();

	private int sync(String option, File localDir) {
		SFtpSynchronizeTask task = new SFtpSynchronizeTask(new String[] { "junitSftpSync", "junitSync", "/sync",
				localDir.getPath(), option, "true", "true", "" });
		task.run();
		return task.exitCode;
	}

	@Test
	public void mirrorsTreeUpAndDown() throws Exception {
		File root = tmp.newFolder("server");
		sshd.startSftp(root, tmp.getRoot(), "pw");
		WorkFiles.writeProperties(new File(Paths.SSH_PROFILES_FILEPATH), sshd.profile("junitSync", "pw"));

		File src = tmp.newFolder("src");
		new File(src, "sub").mkdirs();
		Files.write(new File(src, "a.txt").toPath(), "alpha".getBytes("UTF-8"));
		Files.write(new File(src, "sub/b.txt").toPath(), "beta".getBytes("UTF-8"));
		new File(root, "sync").mkdirs();
		Files.write(new File(root, "sync/stale.txt").toPath(), "old".getBytes("UTF-8"));

		// -100: something was changed (here the stale remote file deleted)
		assertEquals(-100, sync("FtpTask.PUT_FILES", src));
		assertEquals("alpha", new String(Files.readAllBytes(new File(root, "sync/a.txt").toPath()), "UTF-8"));
		assertEquals("beta", new String(Files.readAllBytes(new File(root, "sync/sub/b.txt").toPath()), "UTF-8"));
		assertFalse(new File(root, "sync/stale.txt").exists());
		// the uploaded files kept the local times, so nothing is copied again
		assertEquals(0, sync("FtpTask.PUT_FILES", src));

		File dst = tmp.newFolder("dst");
		Files.write(new File(dst, "extra.txt").toPath(), "x".getBytes("UTF-8"));
		assertEquals(-100, sync("FtpTask.GET_FILES", dst));
		assertEquals("alpha", new String(Files.readAllBytes(new File(dst, "a.txt").toPath()), "UTF-8"));
		assertEquals("beta", new String(Files.readAllBytes(new File(dst, "sub/b.txt").toPath()), "UTF-8"));
		assertFalse(new File(dst, "extra.txt").exists());
	}
}
