package com.galbelor.engine.mods.ftp.jscape;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.chilkatsoft.CkFtp2;
import com.chilkatsoft.CkFtp2Progress;
import com.galbelor.engine.core.Paths;
import com.galbelor.testing.LocalFtpServer;
import com.galbelor.testing.WorkFiles;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * FTP job: connects with a stored profile (FtpConnect_jscape), uploads a local tree with
 * FtpPutDirTree_jscape, counts it with a name filter (FtpListRemDirTree_jscape) and downloads it
 * again with FtpGetDirTree_jscape, against a local Apache FtpServer, through the CkFtp2 stand-in.
 */
public class FtpTreeTransferTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	@Rule
	public final LocalFtpServer server = new LocalFtpServer();

	@Test
	public void uploadsAndDownloadsDirectoryTree() throws Exception {
		File root = tmp.newFolder("server");
		server.start(root, "pw");

		WorkFiles.writeProperties(new File(Paths.FTP_PROFILES_JSCAPE_FILEPATH), server.profile("junitFtp", "pw"));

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

		// counting the uploaded tree with a name filter counts only the matching file
		FtpListRemDirTree_jscape txt = new FtpListRemDirTree_jscape(ftp, src.getPath(), "/up", "*.txt", "", true, false, FtpDirectoryListParser_jscape.FULL_LISTING);
		assertEquals(1, txt.files);
		assertEquals(small.length, txt.size);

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
