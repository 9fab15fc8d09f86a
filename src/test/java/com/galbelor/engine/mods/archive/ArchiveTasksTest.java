package com.galbelor.engine.mods.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;
import static com.galbelor.testing.StoredTasks.storeUnique;
import static com.galbelor.testing.WorkFiles.read;
import static com.galbelor.testing.WorkFiles.write;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.RunTask;
import com.galbelor.engine.mods.zipkrypt.ZipEncryptTask;
import com.galbelor.engine.utils.PasswordEncDec;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Zip, Unzip, Backup and the ZipKrypt encrypt/decrypt jobs: each task is stored with the keys its
 * wizard writes (gui/mods/archive Zip, Unzip, Backup; gui/mods/zipkrypt ZipEncrypt, UnzipDecrypt),
 * run by title through RunTask, and the archives and extracted files are checked.
 */
public class ArchiveTasksTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final long HOUR = 3600000L;

	private static List<String> entries(File zip) throws Exception {
		List<String> names = new ArrayList<String>();
		try (ZipFile z = new ZipFile(zip)) {
			for (ZipEntry e : Collections.list(z.entries()))
				names.add(e.getName());
		}
		Collections.sort(names);
		return names;
	}

	private static String zipTask(File src, File zipDir, String name, String filter, boolean subdirs, boolean dateCheck,
			String dateCrit, String dateValue, String pathType, String folderFilter) {
		return storeUnique("TaskTypes.ZIP", "zip", src.getPath(), zipDir.getPath(), name, filter,
				"AppendFilenameCode.APPEND_NONE", Boolean.toString(subdirs), Boolean.toString(dateCheck), dateCrit,
				dateValue, "Schedule.HOUR", pathType, folderFilter);
	}

	@Test
	public void zipTaskArchivesTreeAndUnzipTaskExtractsIt() throws Exception {
		long now = System.currentTimeMillis();
		File src = tmp.newFolder("src"), zips = tmp.newFolder("zips"), out = tmp.newFolder("out");
		write(new File(src, "a.txt"), "alpha", now - 5 * HOUR);
		write(new File(src, "sub/b.txt"), "beta", now - HOUR);
		write(new File(src, "c.bin"), "skip", now - HOUR);

		String zip = zipTask(src, zips, "docs.zip", "*.txt", true, false, "VariablesTask.OLDER_THAN", "1",
				"ZipDirTree.REL_PATH_NOT_INCLUDE_SOURCE_DIR", "");
		assertEquals(0, new RunTask().runTaskWait(zip));
		File archive = new File(zips, "docs.zip");
		assertEquals(List.of("a.txt", "sub/b.txt"), entries(archive));

		String unzip = storeUnique("TaskTypes.UNZIP", "unzip", zips.getPath(), "*.zip", out.getPath(),
				"AppendFilenameCode.APPEND_NONE", "true");
		assertEquals(0, new RunTask().runTaskWait(unzip));
		assertEquals("alpha", read(new File(out, "a.txt")));
		assertEquals("beta", read(new File(out, "sub/b.txt")));
		// kept modification time (zip stores it in 2 s steps)
		assertTrue(Math.abs(new File(out, "a.txt").lastModified() - (now - 5 * HOUR)) < 3000);
	}

	/** Rules the archive rests on: subfolders, date filter, entry path type, skipping non-matching archives. */
	@Test
	public void zipRulesSubfoldersDatePathTypeAndUnzipFilter() throws Exception {
		long now = System.currentTimeMillis();
		File src = tmp.newFolder("data"), zips = tmp.newFolder("zips");
		write(new File(src, "old.txt"), "old", now - 10 * HOUR);
		write(new File(src, "new.txt"), "new", now - HOUR);
		write(new File(src, "sub/deep.txt"), "deep", now - HOUR);

		assertEquals(0, new RunTask().runTaskWait(zipTask(src, zips, "top.zip", "", false, false,
				"VariablesTask.OLDER_THAN", "1", "ZipDirTree.REL_PATH_INCLUDE_SOURCE_DIR", "")));
		assertEquals(List.of("data/new.txt", "data/old.txt"), entries(new File(zips, "top.zip")));

		assertEquals(0, new RunTask().runTaskWait(zipTask(src, zips, "recent.zip", "", true, true,
				"VariablesTask.NEWER_THAN", "5", "ZipDirTree.REL_PATH_NOT_INCLUDE_SOURCE_DIR", "")));
		assertEquals(List.of("new.txt", "sub/deep.txt"), entries(new File(zips, "recent.zip")));

		assertEquals(0, new RunTask().runTaskWait(zipTask(src, zips, "abs.zip.bak", "old.txt", false, false,
				"VariablesTask.OLDER_THAN", "1", "ZipDirTree.ABSOLUTE_PATH", "")));
		String abs = new File(src, "old.txt").getCanonicalPath().substring(1);
		assertEquals(List.of(abs), entries(new File(zips, "abs.zip.bak")));

		// unzip filter takes only top.zip; a subfolder named by date is made in the target
		File out = tmp.newFolder("out");
		String unzip = storeUnique("TaskTypes.UNZIP", "unzipTop", zips.getPath(), "top*", out.getPath(),
				"AppendFilenameCode.APPEND_DATE", "false");
		assertEquals(0, new RunTask().runTaskWait(unzip));
		File[] made = out.listFiles();
		assertEquals(1, made.length);
		assertTrue(made[0].isDirectory());
		assertEquals("new", read(new File(made[0], "data/new.txt")));
		assertFalse(new File(made[0], "new.txt").exists());
		assertFalse(new File(made[0], "sub").exists());
	}

	@Test
	public void backupTaskZipsListedFilesAndKeepsOldArchive() throws Exception {
		File docs = tmp.newFolder("docs"), target = tmp.newFolder("backups");
		write(new File(docs, "a.txt"), "a", System.currentTimeMillis());
		write(new File(docs, "b.csv"), "b", System.currentTimeMillis());
		write(new File(docs, "sub/c.txt"), "c", System.currentTimeMillis());
		File single = write(new File(tmp.getRoot(), "notes.md"), "n", System.currentTimeMillis());
		String list = docs.getPath() + "|#|Dir|#|true|#|*.txt|@|" + single.getPath() + "|#|File|#||#||@|";

		String first = storeUnique("TaskTypes.BACKUP", "backup", "nightly.zip", "AppendFilenameCode.APPEND_NONE",
				"ZipDirTree.REL_PATH_INCLUDE_SOURCE_DIR", target.getPath(), "BackupTask.renameOldArchive",
				"previous.zip", list, "false", "", "", "false", "", "", "", "");
		assertEquals(0, new RunTask().runTaskWait(first));
		File archive = new File(target, "nightly.zip");
		assertEquals(List.of("docs/a.txt", "docs/sub/c.txt", tmp.getRoot().getName() + "/notes.md"),
				entries(archive));

		// second run: the earlier archive is kept under the rename name, the new one lacks the deleted file
		new File(docs, "a.txt").delete();
		assertEquals(0, new RunTask().runTaskWait(first));
		assertEquals(3, entries(new File(target, "previous.zip")).size());
		assertEquals(2, entries(archive).size());
	}

	@Test
	public void backupWhoseOldArchiveCannotBeCopiedKeepsIt() throws Exception {
		File docs = tmp.newFolder("docs2"), target = tmp.newFolder("backups2");
		write(new File(docs, "a.txt"), "a", System.currentTimeMillis());
		write(new File(target, "nightly.zip"), "old archive", System.currentTimeMillis());
		new File(target, "previous.zip").mkdir(); // the rename name is a folder: the copy fails
		String title = storeUnique("TaskTypes.BACKUP", "backupKeep", "nightly.zip", "AppendFilenameCode.APPEND_NONE",
				"ZipDirTree.REL_PATH_INCLUDE_SOURCE_DIR", target.getPath(), "BackupTask.renameOldArchive",
				"previous.zip", docs.getPath() + "|#|Dir|#|true|#|*|@|", "false", "", "", "false", "", "", "", "");
		assertNotEquals(0, new RunTask().runTaskWait(title));
		assertEquals("old archive", read(new File(target, "nightly.zip")));
	}

	@Test
	public void zipEncryptTaskMakesAesArchiveThatZipDecryptTaskRestores() throws Exception {
		File src = tmp.newFolder("plain"), vault = tmp.newFolder("vault"), back = tmp.newFolder("back");
		write(new File(src, "secret.txt"), "top secret text", System.currentTimeMillis());
		write(new File(src, "sub/more.txt"), "more secret", System.currentTimeMillis());
		write(new File(src, "skip.tmp"), "tmp", System.currentTimeMillis());
		String password = PasswordEncDec.encryptPassword("pa55word");

		String enc = storeUnique("TaskTypes.ZIP_ENCRYPT", "zipEncrypt", src.getPath(), "*.txt", "false",
				"VariablesTask.OLDER_THAN", "1", "Schedule.DAY", "true", "AppendFilenameCode.APPEND_NONE",
				vault.getPath(), "AppendFilenameCode.APPEND_NONE", password, "vault.zip", "false", "", "", "",
				ZipEncryptTask.oneZipFile, "ZipDirTree.REL_PATH_NOT_INCLUDE_SOURCE_DIR");
		assertEquals(0, new RunTask().runTaskWait(enc));
		File zip = new File(vault, "vault.zip");
		assertTrue(zip.isFile());
		assertTrue(new net.lingala.zip4j.ZipFile(zip).isEncrypted());
		assertFalse(new String(Files.readAllBytes(zip.toPath()), StandardCharsets.ISO_8859_1).contains("top secret"));

		String wrong = storeUnique("TaskTypes.ZIP_DECRYPT", "zipDecryptWrong", vault.getPath(), "*.zip", "false",
				"VariablesTask.OLDER_THAN", "1", "Schedule.DAY", "true", back.getPath(),
				"AppendFilenameCode.APPEND_NONE", PasswordEncDec.encryptPassword("guess"), "");
		assertNotEquals(0, new RunTask().runTaskWait(wrong));
		assertFalse(new File(back, "secret.txt").exists());

		String dec = storeUnique("TaskTypes.ZIP_DECRYPT", "zipDecrypt", vault.getPath(), "*.zip", "false",
				"VariablesTask.OLDER_THAN", "1", "Schedule.DAY", "true", back.getPath(),
				"AppendFilenameCode.APPEND_NONE", password, "");
		assertEquals(0, new RunTask().runTaskWait(dec));
		assertEquals("top secret text", read(new File(back, "secret.txt")));
		assertEquals("more secret", read(new File(back, "sub/more.txt")));
		assertFalse(new File(back, "skip.tmp").exists());
	}

	/** ZipKrypt rules: one archive per file (the wizard's ".zip" suffix), source backup, date filter, subfolders on decrypt. */
	@Test
	public void zipEncryptEachFileWithBackupAndDecryptBySubfolder() throws Exception {
		long now = System.currentTimeMillis();
		File src = tmp.newFolder("plain"), out = tmp.newFolder("out"), bak = tmp.newFolder("bak");
		write(new File(src, "a.txt"), "alpha", now);
		write(new File(src, "sub/b.txt"), "beta", now);
		write(new File(src, "old.txt"), "old", now - 48 * HOUR);
		String password = PasswordEncDec.encryptPassword("k3y");

		String enc = storeUnique("TaskTypes.ZIP_ENCRYPT", "zipEach", src.getPath(), "*.txt", "true",
				"VariablesTask.NEWER_THAN", "1", "Schedule.DAY", "true", ".zip", out.getPath(),
				"AppendFilenameCode.APPEND_NONE", password, "", "true", bak.getPath(), "", "",
				ZipEncryptTask.zipEachFile, "ZipDirTree.REL_PATH_NOT_INCLUDE_SOURCE_DIR");
		assertEquals(0, new RunTask().runTaskWait(enc));
		assertTrue(new net.lingala.zip4j.ZipFile(new File(out, "a.txt.zip")).isEncrypted());
		assertTrue(new File(out, "sub/b.txt.zip").isFile());
		assertFalse("older than the date filter", new File(out, "old.txt.zip").exists());
		assertEquals("alpha", read(new File(bak, "a.txt")));
		assertEquals("beta", read(new File(bak, "b.txt")));

		File top = tmp.newFolder("top"), all = tmp.newFolder("all");
		assertEquals(0, new RunTask().runTaskWait(storeUnique("TaskTypes.ZIP_DECRYPT", "unzipTop", out.getPath(), "*.zip",
				"false", "VariablesTask.OLDER_THAN", "1", "Schedule.DAY", "false", top.getPath(),
				"AppendFilenameCode.APPEND_NONE", password, "")));
		assertEquals("alpha", read(new File(top, "a.txt")));
		assertFalse(new File(top, "sub").exists());
		assertEquals(0, new RunTask().runTaskWait(storeUnique("TaskTypes.ZIP_DECRYPT", "unzipAll", out.getPath(), "*.zip",
				"false", "VariablesTask.OLDER_THAN", "1", "Schedule.DAY", "true", all.getPath(),
				"AppendFilenameCode.APPEND_NONE", password, "")));
		assertEquals("alpha", read(new File(all, "a.txt")));
		// the archive from the subfolder is unpacked below the matching target subfolder
		try (java.util.stream.Stream<java.nio.file.Path> found = Files.walk(new File(all, "sub").toPath())) {
			assertTrue(found.anyMatch(p -> p.getFileName().toString().equals("b.txt")));
		}
	}

	@Test
	public void zipEncryptEachFileFromSourceFolderEndingWithSeparator() throws Exception {
		File src = tmp.newFolder("slash"), out = tmp.newFolder("slashOut");
		write(new File(src, "sub/b.txt"), "beta", System.currentTimeMillis());
		String enc = storeUnique("TaskTypes.ZIP_ENCRYPT", "zipSlash", src.getPath() + File.separator, "*.txt", "false",
				"VariablesTask.NEWER_THAN", "1", "Schedule.DAY", "true", ".zip", out.getPath(),
				"AppendFilenameCode.APPEND_NONE", PasswordEncDec.encryptPassword("k3y"), "", "false", "", "", "",
				ZipEncryptTask.zipEachFile, "ZipDirTree.REL_PATH_NOT_INCLUDE_SOURCE_DIR");
		assertEquals(0, new RunTask().runTaskWait(enc));
		assertTrue(new File(out, "sub/b.txt.zip").isFile());
	}

	/**
	 * Print job: the task shows its frame and hands each matching file to the desktop print call.
	 * This host has no print service, so the test stays before that call: a missing folder and a
	 * filter that matches nothing (nothing is sent, the run succeeds). Needs a display (xvfb-run).
	 */
	@Test
	public void printTaskChecksFolderAndSendsOnlyMatchingFiles() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		File dir = tmp.newFolder("toPrint");
		write(new File(dir, "letter.txt"), "text", System.currentTimeMillis());
		write(new File(dir, "sub/deep.pdf"), "pdf", System.currentTimeMillis());

		assertEquals(2, new RunTask().runTaskWait(storeUnique("TaskTypes.PRINT", "printMissing",
				new File(dir, "none").getPath(), "*", "30")));

		String none = storeUnique("TaskTypes.PRINT", "printNone", dir.getPath(), "*.pdf", "30");
		assertEquals(0, new RunTask().runTaskWait(none));
		String log = read(new File(Paths.TASKLOGS_FOLDER, none));
		assertTrue(log, log.contains(Messages.getString("PrintTask.numPrintMsg") + " = 0"));
		assertFalse(log, log.contains("letter.txt"));
	}
}
