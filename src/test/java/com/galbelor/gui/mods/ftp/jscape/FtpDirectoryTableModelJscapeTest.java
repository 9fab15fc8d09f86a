package com.galbelor.gui.mods.ftp.jscape;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galbelor.engine.mods.ftp.jscape.MyFileTransferListener;
import com.galbelor.testing.LocalFtpServer;
import com.jscape.inet.ftp.Ftp;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * FTP (J) browser: puts files the way FtpPanel_jscape does, shows the remote folder in
 * FtpDirectoryTableModel_jscape (folders first, name, size, type) and gets a file back, against a
 * local Apache FtpServer, through the com.jscape.inet.ftp stand-in (commons-net); the transfer
 * events reach the task log (MyFileTransferListener).
 */
public class FtpDirectoryTableModelJscapeTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	@Rule
	public final LocalFtpServer server = new LocalFtpServer();

	@Test
	public void putsListsAndGetsFiles() throws Exception {
		File root = tmp.newFolder("server");
		server.start(root, "pw");

		File src = tmp.newFolder("src");
		byte[] big = new byte[300000];
		new Random(7).nextBytes(big);
		Files.write(new File(src, "big.bin").toPath(), big);

		File taskLog = tmp.newFile("task.log");
		Ftp ftp = new Ftp("127.0.0.1", "tester", "pw", server.port);
		ftp.addFileTransferListener(new MyFileTransferListener(taskLog, "ftp-j "));
		ftp.connect();
		ftp.makeDir("/up");
		ftp.makeDir("/up/sub");
		ftp.setBinary();
		ftp.setLocalDir(src);
		ftp.setDir("/up");
		ftp.upload(new File(src, "big.bin"));
		assertArrayEquals(big, Files.readAllBytes(new File(root, "up/big.bin").toPath()));

		FtpDirectoryTableModel_jscape model = new FtpDirectoryTableModel_jscape();
		model.setFileTransfer(ftp);
		assertTrue(model.setDirectory("/up"));
		assertEquals(2, model.getRowCount());
		assertEquals("sub", model.getValueAt(0, 1));
		assertEquals("dir", model.getValueAt(0, 3));
		assertEquals("big.bin", model.getValueAt(1, 1));
		assertEquals((long) big.length, model.getValueAt(1, 2));
		assertEquals("file", model.getValueAt(1, 3));

		File dst = tmp.newFolder("dst");
		ftp.setLocalDir(dst);
		ftp.download("big.bin");
		assertArrayEquals(big, Files.readAllBytes(new File(dst, "big.bin").toPath()));
		ftp.disconnect();

		String log = new String(Files.readAllBytes(taskLog.toPath()), "UTF-8");
		assertTrue(log, log.contains("Command : PASS ***"));
		assertTrue(log, log.contains("File uploaded: big.bin"));
		assertTrue(log, log.contains("File downloaded: " + new File(dst, "big.bin").getPath()));
	}
}
