package com.galbelor.engine.mods.ftp.jscape;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.chilkatsoft.CkFtp2;
import com.chilkatsoft.CkFtp2Progress;
import com.galbelor.engine.core.Paths;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Properties;
import java.util.Random;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * FTP job: connects with a stored profile (FtpConnect_jscape), uploads a local tree with
 * FtpPutDirTree_jscape and downloads it again with FtpGetDirTree_jscape, against a local Apache
 * FtpServer, through the CkFtp2 stand-in.
 */
public class FtpTreeTransferTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private FtpServer server;

	@After
	public void stop() {
		if (server != null) server.stop();
	}

	@Test
	public void uploadsAndDownloadsDirectoryTree() throws Exception {
		File root = tmp.newFolder("server");
		FtpServerFactory sf = new FtpServerFactory();
		ListenerFactory lf = new ListenerFactory();
		lf.setServerAddress("127.0.0.1");
		lf.setPort(0);
		Listener listener = lf.createListener();
		sf.addListener("default", listener);
		UserManager um = new PropertiesUserManagerFactory().createUserManager();
		BaseUser user = new BaseUser();
		user.setName("tester");
		user.setPassword("pw");
		user.setHomeDirectory(root.getPath());
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		um.save(user);
		sf.setUserManager(um);
		server = sf.createServer();
		server.start();

		Properties profiles = new Properties();
		profiles.setProperty("junitFtp_host", "127.0.0.1");
		profiles.setProperty("junitFtp_port", Integer.toString(listener.getPort()));
		profiles.setProperty("junitFtp_username", "tester");
		profiles.setProperty("junitFtp_password", "pw");
		File profileFile = new File(Paths.FTP_PROFILES_JSCAPE_FILEPATH);
		profileFile.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(profileFile)) {
			profiles.store(out, null);
		}

		File src = tmp.newFolder("src");
		new File(src, "sub").mkdirs();
		byte[] big = new byte[300000];
		new Random(7).nextBytes(big);
		byte[] small = "small file".getBytes("UTF-8");
		Files.write(new File(src, "big.bin").toPath(), big);
		Files.write(new File(src, "sub/small.txt").toPath(), small);

		final long[] uploaded = new long[1];
		final int[] lastPct = { -1 };
		CkFtp2 ftp = new FtpConnect_jscape().connect("junitFtp", null, null, new CkFtp2Progress() {
			public boolean PercentDone(int pct) {
				lastPct[0] = pct;
				return false;
			}
			public void EndUploadFile(String path, long numBytes) {
				uploaded[0] += numBytes;
			}
		}, false);
		assertNotNull(ftp);

		FtpPutDirTree_jscape put = new FtpPutDirTree_jscape(ftp, src.getPath(), "/up", false, FtpDirectoryListParser_jscape.FULL_LISTING);
		put.setTransferMode(FtpTask_jscape.BINARY);
		put.startFileWalker();
		assertEquals(2, put.filesXfered);
		assertArrayEquals(big, Files.readAllBytes(new File(root, "up/big.bin").toPath()));
		assertArrayEquals(small, Files.readAllBytes(new File(root, "up/sub/small.txt").toPath()));
		assertEquals(big.length + small.length, uploaded[0]);
		assertEquals(100, lastPct[0]);

		File dst = tmp.newFolder("dst");
		FtpGetDirTree_jscape get = new FtpGetDirTree_jscape(ftp, dst.getPath(), "/up", false, FtpDirectoryListParser_jscape.FULL_LISTING);
		get.setTransferMode(FtpTask_jscape.BINARY);
		get.startFileWalker();
		assertEquals(2, get.filesXfered);
		assertArrayEquals(big, Files.readAllBytes(new File(dst, "big.bin").toPath()));
		assertArrayEquals(small, Files.readAllBytes(new File(dst, "sub/small.txt").toPath()));
		assertTrue(ftp.Disconnect());
	}
}
