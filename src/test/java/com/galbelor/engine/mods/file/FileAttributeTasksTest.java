package com.galbelor.engine.mods.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.galbelor.testing.StoredTasks.storeUnique;
import static com.galbelor.testing.StoredTasks.var;

import com.galbelor.engine.core.RunTask;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.PosixFilePermissions;
import java.text.DateFormat;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Make Directory, Set Permissions and Set Timestamp jobs: each task is stored with the keys its
 * wizard writes (gui/mods/file MakeDirectory, FileDirSetPermissions, FileDirSetTimestamp), run by
 * title through RunTask, and its effect on the test's files is checked. (Directory listing and
 * properties are covered by FileTaskWizardsTest.)
 */
public class FileAttributeTasksTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void makeDirectoryTaskMakesNestedFolders() throws Exception {
		File dir = new File(tmp.getRoot(), "a/b/c");
		String title = storeUnique("TaskTypes.DIRECTORY_MAKE", "mkdir", dir.getPath());
		assertEquals(0, new RunTask().runTaskWait(title));
		assertTrue(dir.isDirectory());
		assertEquals("true", var(title, "MadeDirectory"));
		// a second run finds it made already
		assertEquals(0, new RunTask().runTaskWait(title));
		assertEquals("false", var(title, "MadeDirectory"));
	}

	@Test
	public void setPermissionsTaskSetsOwnerAndOthersBits() throws Exception {
		File f = tmp.newFile("script.sh");
		Files.setPosixFilePermissions(f.toPath(), PosixFilePermissions.fromString("rw-r--r--"));
		// read for everyone, write and execute for the owner only
		String title = storeUnique("TaskTypes.FILE_DIRECTORY_SET_PERMISSIONS", "chmod", f.getPath(),
				"true", "false", "true", "true", "true", "true");
		assertEquals(0, new RunTask().runTaskWait(title));
		assertEquals("rwxr--r--", PosixFilePermissions.toString(Files.getPosixFilePermissions(f.toPath())));

		// read taken from everyone, execute given to all
		String second = storeUnique("TaskTypes.FILE_DIRECTORY_SET_PERMISSIONS", "chmod2", f.getPath(),
				"false", "false", "true", "true", "true", "false");
		assertEquals(0, new RunTask().runTaskWait(second));
		assertEquals("-wx--x--x", PosixFilePermissions.toString(Files.getPosixFilePermissions(f.toPath())));

		assertEquals(1, new RunTask().runTaskWait(storeUnique("TaskTypes.FILE_DIRECTORY_SET_PERMISSIONS", "chmodMissing",
				new File(tmp.getRoot(), "none").getPath(), "true", "false", "true", "true", "true", "true")));
	}

	@Test
	public void setTimestampTaskSetsModifiedAndAccessTimes() throws Exception {
		File f = tmp.newFile("stamp.txt");
		long millis = 1500000000000L;
		String title = storeUnique("TaskTypes.FILE_DIRECTORY_SET_TIMESTAMP", "touch", f.getPath(), Long.toString(millis),
				"MILLIS", "LAST_MODIFIED_TIME");
		assertEquals(0, new RunTask().runTaskWait(title));
		assertEquals(millis, f.lastModified());
		assertEquals(Long.toString(millis), var(title, "NewTimeStampMillis"));

		// a date in the locale's medium format, applied to the access time only
		Date when = new Date(1400000000000L);
		String medium = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(when);
		String access = storeUnique("TaskTypes.FILE_DIRECTORY_SET_TIMESTAMP", "touchAccess", f.getPath(), medium,
				"MEDIUM", "LAST_ACCESS_TIME");
		assertEquals(0, new RunTask().runTaskWait(access));
		BasicFileAttributes attrs = Files.readAttributes(f.toPath(), BasicFileAttributes.class);
		assertEquals(1400000000000L, attrs.lastAccessTime().toMillis());
		assertEquals(millis, f.lastModified());

		// an unreadable timestamp fails and leaves the file alone
		assertEquals(1, new RunTask().runTaskWait(storeUnique("TaskTypes.FILE_DIRECTORY_SET_TIMESTAMP", "touchBad",
				f.getPath(), "not a date", "SHORT", "LAST_MODIFIED_TIME")));
		assertEquals(millis, f.lastModified());
	}
}
