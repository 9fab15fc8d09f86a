package com.galbelor.engine.mods.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.galbelor.testing.StoredTasks.storeUnique;
import static com.galbelor.testing.StoredTasks.var;
import static com.galbelor.testing.WorkFiles.read;
import static com.galbelor.testing.WorkFiles.write;

import com.galbelor.engine.core.RunTask;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Copy, Delete and Synchronize jobs: each task is stored with the keys its wizard writes
 * (gui/mods/archive Copy, Delete, Synchronize), run by title through RunTask, and its effect on
 * the files the test made is checked.
 */
public class CopyLikeTasksTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final long HOUR = 3600000L;

	/** Copy task as the Copy wizard stores it: action, filter, subfolders, date and overwrite. */
	private static String copyTask(File src, File dst, String filter, String action, boolean subdirs,
			boolean dateCheck, String dateCrit, String dateValue, boolean ignoreDate, String folderFilter) {
		return storeUnique("TaskTypes.COPY", "copy", src.getPath(), dst.getPath(), filter, "AppendFilenameCode.APPEND_NONE",
				Boolean.toString(subdirs), "AppendFilenameCode.APPEND_NONE", Boolean.toString(dateCheck), dateCrit,
				dateValue, "Schedule.HOUR", Boolean.toString(ignoreDate), "", action, "false", "false", "",
				folderFilter, "VariablesTask.ASCENDING_ORDER", "FileListSorter.SORT_BY_NAME", "true");
	}

	@Test
	public void copyTaskCopiesMatchingFilesIntoTarget() throws Exception {
		long now = System.currentTimeMillis();
		File src = tmp.newFolder("src"), dst = tmp.newFolder("dst");
		write(new File(src, "a.txt"), "alpha", now - HOUR);
		write(new File(src, "b.csv"), "beta", now - HOUR);
		write(new File(src, "sub/c.txt"), "gamma", now - HOUR);

		String title = copyTask(src, dst, "*.txt", "CopyTask.COPY_ACTION", true, false, "VariablesTask.OLDER_THAN", "1", false, "");
		assertEquals(0, new RunTask().runTaskWait(title));
		assertEquals("alpha", read(new File(dst, "a.txt")));
		assertEquals("gamma", read(new File(dst, "sub/c.txt")));
		assertFalse(new File(dst, "b.csv").exists());
		assertTrue(new File(src, "a.txt").exists());
		assertEquals("2", var(title, "FilesCopied"));
	}

	/** "*.txt" takes no "a.txt.bak", and "abc*" takes a file named just "abc". */
	@Test
	public void copyFilterIsAnchoredAndItsStarsMayMatchNothing() throws Exception {
		File src = tmp.newFolder("anchored"), dst = tmp.newFolder("anchoredDst");
		write(new File(src, "a.txt.bak"), "bak", System.currentTimeMillis() - HOUR);
		write(new File(src, "abc"), "abc", System.currentTimeMillis() - HOUR);
		assertEquals(0, new RunTask().runTaskWait(copyTask(src, dst, "*.txt^abc*", "CopyTask.COPY_ACTION", false,
				false, "VariablesTask.OLDER_THAN", "1", false, "")));
		assertEquals("[abc]", java.util.Arrays.toString(dst.list()));
	}

	/** Rules the copy rests on: wildcards and exclusions, subfolders, newer-only vs overwrite, date filter. */
	@Test
	public void copyRulesFilterSubfoldersNewerOnlyAndDate() throws Exception {
		long now = System.currentTimeMillis();
		File src = tmp.newFolder("src");
		write(new File(src, "keep.txt"), "new source", now - HOUR);
		write(new File(src, "skip.log"), "log", now - HOUR);
		write(new File(src, "exact.dat"), "dat", now - HOUR);
		write(new File(src, "old.txt"), "old", now - 10 * HOUR);
		write(new File(src, "deep/d.txt"), "deep", now - HOUR);

		// exclusion then catch-all; no subfolders
		File d1 = tmp.newFolder("d1");
		assertEquals(0, new RunTask().runTaskWait(copyTask(src, d1, "!*.log^*", "CopyTask.COPY_ACTION", false,
				false, "VariablesTask.OLDER_THAN", "1", false, "")));
		assertTrue(new File(d1, "keep.txt").exists() && new File(d1, "exact.dat").exists());
		assertFalse(new File(d1, "skip.log").exists());
		assertFalse(new File(d1, "deep").exists());

		// exact name (#) and regex filters
		File d2 = tmp.newFolder("d2");
		assertEquals(0, new RunTask().runTaskWait(copyTask(src, d2, "#exact.dat", "CopyTask.COPY_ACTION", false,
				false, "VariablesTask.OLDER_THAN", "1", false, "")));
		assertTrue(new File(d2, "exact.dat").exists());
		assertFalse(new File(d2, "keep.txt").exists());
		File d3 = tmp.newFolder("d3");
		assertEquals(0, new RunTask().runTaskWait(copyTask(src, d3, "REGEXM=^k.*", "CopyTask.COPY_ACTION", false,
				false, "VariablesTask.OLDER_THAN", "1", false, "")));
		assertEquals(1, d3.list().length);
		assertTrue(new File(d3, "keep.txt").exists());

		// date filter: only files changed within the last 5 hours
		File d4 = tmp.newFolder("d4");
		assertEquals(0, new RunTask().runTaskWait(copyTask(src, d4, "*.txt", "CopyTask.COPY_ACTION", true,
				true, "VariablesTask.NEWER_THAN", "5", false, "")));
		assertTrue(new File(d4, "keep.txt").exists() && new File(d4, "deep/d.txt").exists());
		assertFalse(new File(d4, "old.txt").exists());
		// older than 5 hours
		File d5 = tmp.newFolder("d5");
		assertEquals(0, new RunTask().runTaskWait(copyTask(src, d5, "*.txt", "CopyTask.COPY_ACTION", true,
				true, "VariablesTask.OLDER_THAN", "5", false, "")));
		assertTrue(new File(d5, "old.txt").exists());
		assertFalse(new File(d5, "keep.txt").exists());

		// newer-only: a newer target is kept; with "ignore date" it is overwritten
		File d6 = tmp.newFolder("d6");
		write(new File(d6, "keep.txt"), "newer target", now);
		String newerOnly = copyTask(src, d6, "keep.txt", "CopyTask.COPY_ACTION", false, false, "VariablesTask.OLDER_THAN", "1", false, "");
		assertEquals(0, new RunTask().runTaskWait(newerOnly));
		assertEquals("newer target", read(new File(d6, "keep.txt")));
		assertEquals("1", var(newerOnly, "SourceOlder"));
		assertEquals(0, new RunTask().runTaskWait(copyTask(src, d6, "keep.txt", "CopyTask.COPY_ACTION", false,
				false, "VariablesTask.OLDER_THAN", "1", true, "")));
		assertEquals("new source", read(new File(d6, "keep.txt")));
	}

	/** The other copy branches: rename by pattern, move that clears emptied folders, temp name, dated subfolder. */
	@Test
	public void copyActionsRenameMoveTempNameAndDatedSubfolder() throws Exception {
		long then = System.currentTimeMillis() - HOUR;
		File dir = tmp.newFolder("ren");
		write(new File(dir, "a.txt"), "a", then);
		write(new File(dir, "b.log"), "b", then);
		assertEquals(0, new RunTask().runTaskWait(storeUnique("TaskTypes.COPY", "rename", dir.getPath(), dir.getPath(),
				"*.txt", "AppendFilenameCode.APPEND_NONE", "false", "AppendFilenameCode.APPEND_NONE", "false",
				"VariablesTask.OLDER_THAN", "1", "Schedule.HOUR", "false", "\\.txt$<REPLACE>.bak", "CopyTask.RENAME_ACTION",
				"false", "false", "", "", "", "", "true")));
		assertEquals("a", read(new File(dir, "a.bak")));
		assertFalse(new File(dir, "a.txt").exists());
		assertTrue(new File(dir, "b.log").exists());

		File src = tmp.newFolder("mv"), dst = tmp.newFolder("mvdst");
		write(new File(src, "sub/x.txt"), "x", then);
		write(new File(src, "top.txt"), "t", then);
		String move = storeUnique("TaskTypes.COPY", "moveTree", src.getPath(), dst.getPath(), "", "AppendFilenameCode.APPEND_NONE",
				"true", "AppendFilenameCode.APPEND_DATE", "false", "VariablesTask.OLDER_THAN", "1", "Schedule.HOUR", "false",
				"", "CopyTask.MOVE_ACTION", "true", "true", ".part", "", "", "", "true");
		assertEquals(0, new RunTask().runTaskWait(move));
		File[] dated = dst.listFiles();
		assertEquals(1, dated.length);
		assertEquals(dated[0].getPath(), var(move, "TargetDirectory"));
		assertEquals("x", read(new File(dated[0], "sub/x.txt")));
		assertEquals("t", read(new File(dated[0], "top.txt")));
		assertFalse("no temp names left", new File(dated[0], "top.txt.part").exists());
		assertFalse("emptied source subfolder removed", new File(src, "sub").exists());
		assertFalse(new File(src, "top.txt").exists());
	}

	@Test
	public void deleteTaskDeletesMatchingFilesAndEmptyFolders() throws Exception {
		long now = System.currentTimeMillis();
		File dir = tmp.newFolder("del");
		write(new File(dir, "a.tmp"), "x", now - HOUR);
		write(new File(dir, "b.txt"), "x", now - HOUR);
		write(new File(dir, "sub/c.tmp"), "x", now - HOUR);
		write(new File(dir, "recent.tmp"), "x", now);

		String title = storeUnique("TaskTypes.DELETE_FILE", "delete", dir.getPath(), "*.tmp", "true",
				"VariablesTask.OLDER_THAN", "30", "Schedule.MINUTE", "true", "true", "", "true");
		assertEquals(0, new RunTask().runTaskWait(title));
		assertFalse(new File(dir, "a.tmp").exists());
		assertFalse(new File(dir, "sub/c.tmp").exists());
		assertFalse("emptied subfolder removed", new File(dir, "sub").exists());
		assertTrue(new File(dir, "b.txt").exists());
		assertTrue("newer than the date filter", new File(dir, "recent.tmp").exists());
		assertEquals("2", var(title, "FilesDeleted"));
	}

	@Test
	public void deleteTaskWithoutSubfoldersLeavesThem() throws Exception {
		File dir = tmp.newFolder("del");
		write(new File(dir, "a.tmp"), "x", System.currentTimeMillis());
		write(new File(dir, "sub/c.tmp"), "x", System.currentTimeMillis());

		String title = storeUnique("TaskTypes.DELETE_FILE", "deleteTop", dir.getPath(), "*", "false",
				"VariablesTask.OLDER_THAN", "1", "Schedule.MINUTE", "false", "false", "", "true");
		assertEquals(0, new RunTask().runTaskWait(title));
		assertFalse(new File(dir, "a.tmp").exists());
		assertTrue(new File(dir, "sub/c.tmp").exists());
	}

	/** "Check critical folder" (stored true): a folder CriticalFolder counts as critical (here a library path) is refused with 3. */
	@Test
	public void deleteAndSynchronizeRefuseACriticalFolder() throws Exception {
		File critical = tmp.newFolder("critical"), src = tmp.newFolder("syncSrc");
		write(new File(critical, "a.tmp"), "x", System.currentTimeMillis() - HOUR);
		String libraryPath = System.getProperty("java.library.path");
		System.setProperty("java.library.path", critical.getPath());
		try {
			assertEquals(3, new RunTask().runTaskWait(storeUnique("TaskTypes.DELETE_FILE", "deleteCritical", critical.getPath(),
					"*", "false", "VariablesTask.OLDER_THAN", "1", "Schedule.MINUTE", "false", "false", "", "true")));
			assertEquals(3, new RunTask().runTaskWait(storeUnique("TaskTypes.SYNCHRONIZE", "syncCritical", src.getPath(),
					critical.getPath(), "SynchronizeTask.UNIDIRECTIONAL_MIRROR", "false", "", "", "true")));
		} finally {
			System.setProperty("java.library.path", libraryPath);
		}
		assertTrue("neither deleted nor pruned", new File(critical, "a.tmp").exists());
	}

	/** The critical folder given with a dot segment ("critical/.") is refused too. */
	@Test
	public void deleteRefusesACriticalFolderGivenWithADotSegment() throws Exception {
		File critical = tmp.newFolder("criticalDot");
		write(new File(critical, "a.tmp"), "x", System.currentTimeMillis() - HOUR);
		String libraryPath = System.getProperty("java.library.path");
		System.setProperty("java.library.path", critical.getPath());
		try {
			assertEquals(3, new RunTask().runTaskWait(storeUnique("TaskTypes.DELETE_FILE", "deleteDot", critical.getPath() + File.separator + ".",
					"*", "false", "VariablesTask.OLDER_THAN", "1", "Schedule.MINUTE", "false", "false", "", "true")));
		} finally {
			System.setProperty("java.library.path", libraryPath);
		}
		assertTrue(new File(critical, "a.tmp").exists());
	}

	@Test
	public void synchronizeTaskMirrorsAndCopiesByDirection() throws Exception {
		long now = System.currentTimeMillis();
		File a = tmp.newFolder("a"), b = tmp.newFolder("b");
		write(new File(a, "onlyA.txt"), "A", now - HOUR);
		write(new File(a, "shared.txt"), "A newer", now - HOUR);
		write(new File(b, "shared.txt"), "B older", now - 2 * HOUR);
		write(new File(b, "onlyB.txt"), "B", now - HOUR);
		write(new File(a, "sub/s.txt"), "S", now - HOUR);

		// bidirectional: both sides end up with everything, newest wins
		String both = storeUnique("TaskTypes.SYNCHRONIZE", "syncBoth", a.getPath(), b.getPath(),
				"SynchronizeTask.BIDIRECTIONAL_MIRROR", "true", "", "", "true");
		assertEquals(0, new RunTask().runTaskWait(both));
		assertEquals("A", read(new File(b, "onlyA.txt")));
		assertEquals("B", read(new File(a, "onlyB.txt")));
		assertEquals("A newer", read(new File(b, "shared.txt")));
		assertEquals("S", read(new File(b, "sub/s.txt")));

		// one-way mirror: the target loses what the source lacks, a newer target file is overwritten
		File c = tmp.newFolder("c"), d = tmp.newFolder("d");
		write(new File(c, "x.txt"), "source", now - 2 * HOUR);
		write(new File(d, "x.txt"), "target newer", now - HOUR);
		write(new File(d, "extra.txt"), "extra", now - HOUR);
		write(new File(c, "y.log"), "filtered out", now - HOUR);
		String mirror = storeUnique("TaskTypes.SYNCHRONIZE", "syncMirror", c.getPath(), d.getPath(),
				"SynchronizeTask.UNIDIRECTIONAL_MIRROR", "false", "*.txt", "", "true");
		assertEquals(0, new RunTask().runTaskWait(mirror));
		assertEquals("source", read(new File(d, "x.txt")));
		assertFalse(new File(d, "extra.txt").exists());
		assertFalse(new File(d, "y.log").exists());
		// with subfolders: a target folder the source lacks goes, a new source folder is made
		write(new File(d, "gone/old.txt"), "old", now - HOUR);
		write(new File(c, "made/new.txt"), "new", now - HOUR);
		String mirrorTree = storeUnique("TaskTypes.SYNCHRONIZE", "syncMirrorTree", c.getPath(), d.getPath(),
				"SynchronizeTask.UNIDIRECTIONAL_MIRROR", "true", "", "", "true");
		assertEquals(0, new RunTask().runTaskWait(mirrorTree));
		assertFalse(new File(d, "gone").exists());
		assertEquals("new", read(new File(d, "made/new.txt")));
		assertEquals("filtered out", read(new File(d, "y.log")));

		// one-way copy: nothing is deleted and a newer target is kept
		File e = tmp.newFolder("e"), f = tmp.newFolder("f");
		write(new File(e, "x.txt"), "source", now - 2 * HOUR);
		write(new File(f, "x.txt"), "target newer", now - HOUR);
		write(new File(f, "extra.txt"), "extra", now - HOUR);
		write(new File(e, "new.txt"), "new", now - HOUR);
		String copy = storeUnique("TaskTypes.SYNCHRONIZE", "syncCopy", e.getPath(), f.getPath(),
				"SynchronizeTask.UNIDIRECTIONAL_COPY", "false", "", "", "true");
		assertEquals(0, new RunTask().runTaskWait(copy));
		assertEquals("target newer", read(new File(f, "x.txt")));
		assertTrue(new File(f, "extra.txt").exists());
		assertEquals("new", read(new File(f, "new.txt")));
		assertFalse(new File(e, "extra.txt").exists());
	}

	@Test
	public void synchronizeBothWaysCopiesNewerTargetBack() throws Exception {
		long now = System.currentTimeMillis();
		File a = tmp.newFolder("a"), b = tmp.newFolder("b");
		write(new File(a, "x.txt"), "A older", now - 2 * HOUR);
		write(new File(b, "x.txt"), "B newer", now - HOUR);
		// the target folder given with a trailing separator
		assertEquals(0, new RunTask().runTaskWait(storeUnique("TaskTypes.SYNCHRONIZE", "syncBack", a.getPath(),
				b.getPath() + File.separator, "SynchronizeTask.BIDIRECTIONAL_MIRROR", "false", "", "", "true")));
		assertEquals("B newer", read(new File(a, "x.txt")));
		assertEquals("B newer", read(new File(b, "x.txt")));
	}
}
