package com.galbelor.engine.mods.sftp.jscape;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.ftp.jscape.MyFileTransferListener;
import com.jscape.filetransfer.FileTransfer;
import com.jscape.filetransfer.FileTransferRemoteFile;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Random;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * SFTP (J) browser transfer: connects with a stored profile through SSH2Connect_jscape, then puts,
 * lists and gets files the way SFtpPanel_jscape does, against a local MINA SSHD SFTP server, through
 * the com.jscape stand-ins (JSch); the transfer events reach the task log (MyFileTransferListener).
 */
public class SSH2ConnectSftpJscapeTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private SshServer sshd;

	@After
	public void stop() throws Exception {
		if (sshd != null) sshd.stop(true);
	}

	@Test
	public void putsListsAndGetsFiles() throws Exception {
		File root = tmp.newFolder("server");
		sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		sshd.setPort(0);
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(new File(tmp.getRoot(), "hostkey.ser").toPath()));
		sshd.setPasswordAuthenticator((user, pw, session) -> "tester".equals(user) && "pw".equals(pw));
		sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		sshd.setFileSystemFactory(new VirtualFileSystemFactory(root.toPath()));
		sshd.start();

		Properties profiles = new Properties();
		profiles.setProperty("junitSftp_host", "127.0.0.1");
		profiles.setProperty("junitSftp_port", Integer.toString(sshd.getPort()));
		profiles.setProperty("junitSftp_username", "tester");
		profiles.setProperty("junitSftp_password", "pw");
		File profileFile = new File(Paths.SSH_PROFILES_JSCAPE_FILEPATH);
		profileFile.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(profileFile)) {
			profiles.store(out, null);
		}

		File src = tmp.newFolder("src");
		byte[] big = new byte[300000];
		new Random(7).nextBytes(big);
		Files.write(new File(src, "big.bin").toPath(), big);
		Files.write(new File(src, "notes.txt").toPath(), "a\r\nb\r\n".getBytes("UTF-8"));

		File taskLog = tmp.newFile("task.log");
		FileTransfer ft = new SSH2Connect_jscape().connect("junitSftp", taskLog, "sftp-j ",
				new MyFileTransferListener(taskLog, "sftp-j "), false);
		assertNotNull(ft);

		ft.makeDirRecursive("/up/sub");
		ft.setBinary();
		ft.upload(new File(src, "big.bin").getPath(), "/up/sub/big.bin");
		ft.setAuto(true);
		ft.upload(new File(src, "notes.txt").getPath(), "/up/sub/notes.txt");
		assertArrayEquals(big, Files.readAllBytes(new File(root, "up/sub/big.bin").toPath()));
		assertEquals("a\nb\n", new String(Files.readAllBytes(new File(root, "up/sub/notes.txt").toPath()), "UTF-8"));

		ft.setDir("/up/sub");
		assertEquals("/up/sub", ft.getDir());
		long listedSize = -1;
		for (Enumeration<?> e = ft.getDirListing(); e.hasMoreElements();) {
			FileTransferRemoteFile f = (FileTransferRemoteFile) e.nextElement();
			if (f.getFilename().equals("big.bin")) {
				assertFalse(f.isDirectory());
				listedSize = f.getFilesize();
			}
		}
		assertEquals(big.length, listedSize);

		File dst = tmp.newFolder("dst");
		ft.setBinary();
		ft.download(new File(dst, "big.bin").getPath(), "/up/sub/big.bin");
		assertArrayEquals(big, Files.readAllBytes(new File(dst, "big.bin").toPath()));
		ft.disconnect();

		String log = new String(Files.readAllBytes(taskLog.toPath()), "UTF-8");
		assertTrue(log, log.contains("File uploaded: /up/sub/big.bin"));
		assertTrue(log, log.contains("File downloaded: " + new File(dst, "big.bin").getPath()));
		assertTrue(log, log.contains("Disconnected from server: 127.0.0.1"));
	}
}
