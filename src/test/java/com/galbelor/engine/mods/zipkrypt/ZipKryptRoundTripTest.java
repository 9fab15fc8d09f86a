package com.galbelor.engine.mods.zipkrypt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ZipKrypt job: a source tree is packed into one AES-256 zip by ZipEncryptDirTree (through the
 * CkZip stand-in), then ZipDecryptDirTree restores it with the password; a wrong password fails.
 */
public class ZipKryptRoundTripTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void encryptsTreeIntoAesZipAndDecryptsItBack() throws Exception {
		File src = tmp.newFolder("src");
		File out = tmp.newFolder("out");
		new File(src, "sub").mkdirs();
		byte[] a = "first file".getBytes(StandardCharsets.UTF_8);
		byte[] b = "second file, in a subfolder".getBytes(StandardCharsets.UTF_8);
		Files.write(new File(src, "a.txt").toPath(), a);
		Files.write(new File(src, "sub/b.txt").toPath(), b);

		ZipEncryptDirTree enc = new ZipEncryptDirTree("s3cret", src.getPath(), out.getPath(), "", "", "none",
				true, false, "", "", "", false, "", null);
		enc.setZipMode(ZipEncryptTask.oneZipFile);
		enc.setOneZipFilenameText("backup.zip");
		enc.setRelativePathType("ZipDirTree.REL_PATH");
		enc.startFileWalker();
		assertTrue(enc.closeZipFile());
		assertEquals(2, enc.filesEncrypted);

		File zip = new File(out, "backup.zip");
		assertTrue(enc.isAESEncryptedAlready(zip.getPath()));
		assertFalse(new String(Files.readAllBytes(zip.toPath()), StandardCharsets.ISO_8859_1).contains("first file"));

		File bad = tmp.newFolder("bad");
		ZipDecryptDirTree wrong = new ZipDecryptDirTree("guess", out.getPath(), bad.getPath(), "", "none",
				true, false, "", "", "", null);
		wrong.startFileWalker();
		assertEquals(1, wrong.filesFailed);
		assertFalse(new File(bad, "a.txt").exists());

		File restored = tmp.newFolder("restored");
		ZipDecryptDirTree dec = new ZipDecryptDirTree("s3cret", out.getPath(), restored.getPath(), "", "none",
				true, false, "", "", "", null);
		dec.startFileWalker();
		assertEquals(1, dec.filesDecrypted);
		assertArrayEquals(a, Files.readAllBytes(new File(restored, "a.txt").toPath()));
		assertArrayEquals(b, Files.readAllBytes(new File(restored, "sub/b.txt").toPath()));
	}
}
