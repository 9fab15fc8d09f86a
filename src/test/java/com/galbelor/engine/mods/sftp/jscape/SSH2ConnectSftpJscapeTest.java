package com.galbelor.engine.mods.sftp.jscape;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.ftp.jscape.MyFileTransferListener;
import com.galbelor.testing.LocalSshServer;
import com.galbelor.testing.WorkFiles;
import com.jscape.filetransfer.FileTransfer;
import com.jscape.filetransfer.FileTransferRemoteFile;

import java.io.File;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Random;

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
	@Rule
	public final LocalSshServer sshd = new LocalSshServer();

	@Test
	public void putsListsAndGetsFiles() throws Exception {
		File root = tmp.newFolder("server");
		sshd.startSftp(root, tmp.getRoot(), "pw");

		WorkFiles.writeProperties(new File(Paths.SSH_PROFILES_JSCAPE_FILEPATH), sshd.profile("junitSftp", "pw"));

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
