package com.galbelor.engine.mods.sftp.maverick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.galbelor.engine.core.Paths;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Properties;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.After;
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
	private SshServer sshd;

	@After
	public void stop() throws Exception {
		if (sshd != null) sshd.stop(true);
	}

	private int sync(String option, File localDir) {
		SFtpSynchronizeTask task = new SFtpSynchronizeTask(new String[] { "junitSftpSync", "junitSync", "/sync",
				localDir.getPath(), option, "true", "true", "" });
		task.run();
		return task.exitCode;
	}

	@Test
	public void mirrorsTreeUpAndDown() throws Exception {
		File root = tmp.newFolder("server");
		sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		sshd.setPort(0);
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(new File(tmp.getRoot(), "hostkey.ser").toPath()));
		sshd.setPasswordAuthenticator((u, p, s) -> "tester".equals(u) && "pw".equals(p));
		sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		sshd.setFileSystemFactory(new VirtualFileSystemFactory(root.toPath()));
		sshd.start();
		Properties profiles = new Properties();
		profiles.setProperty("junitSync_host", "127.0.0.1");
		profiles.setProperty("junitSync_port", Integer.toString(sshd.getPort()));
		profiles.setProperty("junitSync_username", "tester");
		profiles.setProperty("junitSync_password", "pw");
		File profileFile = new File(Paths.SSH_PROFILES_FILEPATH);
		profileFile.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(profileFile)) {
			profiles.store(out, null);
		}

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
