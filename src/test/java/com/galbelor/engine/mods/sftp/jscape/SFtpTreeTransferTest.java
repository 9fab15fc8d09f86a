package com.galbelor.engine.mods.sftp.jscape;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.chilkatsoft.CkSFtp;
import com.galbelor.engine.core.Paths;
import com.galbelor.testing.LocalSshServer;
import com.galbelor.testing.WorkFiles;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * SFTP job: connects with a stored profile (SSH2Connect_jscape), uploads a local tree with
 * SFtpPutDirTree_jscape and downloads it again with
 * SFtpGetDirTree_jscape, against a local Apache MINA SSHD server, through the CkSFtp stand-in.
 */
public class SFtpTreeTransferTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	@Rule
	public final LocalSshServer sshd = new LocalSshServer();

	@Test
	public void uploadsAndDownloadsDirectoryTree() throws Exception {
		File root = tmp.newFolder("server");
		sshd.startSftp(root, tmp.getRoot(), "pw");

		File src = tmp.newFolder("src");
		new File(src, "sub").mkdirs();
		byte[] big = new byte[300000];
		new Random(7).nextBytes(big);
		byte[] small = "small file".getBytes("UTF-8");
		Files.write(new File(src, "big.bin").toPath(), big);
		Files.write(new File(src, "sub/small.txt").toPath(), small);

		WorkFiles.writeProperties(new File(Paths.SSH_PROFILES_JSCAPE_FILEPATH), sshd.profile("junitSftp", "pw"));

		CkSFtp sftp = new SSH2Connect_jscape().connect("junitSftp", null, null, false);
		assertNotNull(sftp);

		SFtpPutDirTree_jscape put = new SFtpPutDirTree_jscape(sftp, src.getPath(), "/up");
		put.setTransferMode("FtpTask.BINARY");
		put.startFileWalker();
		assertEquals(2, put.filesXfered);
		assertArrayEquals(big, Files.readAllBytes(new File(root, "up/big.bin").toPath()));
		assertArrayEquals(small, Files.readAllBytes(new File(root, "up/sub/small.txt").toPath()));

		File dst = tmp.newFolder("dst");
		SFtpGetDirTree_jscape get = new SFtpGetDirTree_jscape(sftp, dst.getPath(), "/up");
		get.setTransferMode("FtpTask.BINARY");
		get.startFileWalker();
		assertEquals(2, get.filesXfered);
		assertArrayEquals(big, Files.readAllBytes(new File(dst, "big.bin").toPath()));
		assertArrayEquals(small, Files.readAllBytes(new File(dst, "sub/small.txt").toPath()));
		sftp.Disconnect();
	}
}
