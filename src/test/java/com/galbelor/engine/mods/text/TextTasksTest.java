package com.galbelor.engine.mods.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.galbelor.testing.StoredTasks.storeUnique;
import static com.galbelor.testing.StoredTasks.var;
import static com.galbelor.testing.WorkFiles.read;

import com.galbelor.engine.core.RunTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Text Search, Set Key Value and Get Key Value jobs: each task is stored with the keys its wizard
 * writes (gui/mods/text TextSearch, SetKeyValue, GetKeyValue), run by title through RunTask, and
 * its results (results file, replaced text, key file, variables) are checked.
 */
public class TextTasksTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static File write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	private static String search(File dir, String filter, String terms, String caseSensitive, File results,
			String replace, String replaceTerms, String subdirs) {
		return storeUnique("TaskTypes.TEXT_SEARCH", "search", dir.getPath(), filter, terms, ",", "0", caseSensitive,
				results.getPath(), "found.txt", "AppendFilenameCode.APPEND_NONE", replace, replaceTerms, subdirs, "",
				"true");
	}

	@Test
	public void textSearchTaskReportsMatchingLines() throws Exception {
		File dir = tmp.newFolder("logs"), results = tmp.newFolder("results");
		write(new File(dir, "app.log"), "start\nERROR disk full\nok\n");
		write(new File(dir, "other.log"), "all fine\n");
		write(new File(dir, "notes.txt"), "ERROR in notes\n");

		String title = search(dir, "*.log", "ERROR", "true", results, "false", "", "false");
		assertEquals("found gives -100", -100, new RunTask().runTaskWait(title));
		String found = read(new File(results, "found.txt"));
		assertTrue(found, found.contains("ERROR disk full"));
		assertFalse(found, found.contains("notes"));
		assertEquals("2", var(title, "FilesSearched"));
		assertEquals("1", var(title, "FilesFound"));
		assertEquals("ERROR disk full", var(title, "line1"));
		assertEquals("#app.log", var(title, "Filenames"));
	}

	/** Rules the search rests on: case, several terms, subfolders, nothing found, replace in place. */
	@Test
	public void textSearchRulesCaseTermsSubfoldersAndReplace() throws Exception {
		File dir = tmp.newFolder("src"), results = tmp.newFolder("results");
		write(new File(dir, "a.txt"), "Hello World\nsecond line\n");
		write(new File(dir, "sub/b.txt"), "hello again\n");

		String exact = search(dir, "*.txt", "hello", "true", results, "false", "", "false");
		assertEquals(0, new RunTask().runTaskWait(exact));
		assertEquals("0", var(exact, "TotalFound"));

		String anyCase = search(dir, "*.txt", "hello,second", "false", results, "false", "", "true");
		assertEquals(-100, new RunTask().runTaskWait(anyCase));
		assertEquals("3", var(anyCase, "TotalFound"));
		assertEquals("2", var(anyCase, "FilesFound"));

		String replace = search(dir, "a.txt", "World,second", "true", results, "true", "Earth,2nd", "false");
		assertEquals(-100, new RunTask().runTaskWait(replace));
		assertEquals("Hello Earth\n2nd line\n", read(new File(dir, "a.txt")));
		assertEquals("hello again\n", read(new File(dir, "sub/b.txt")));

		// 2 surrounding lines come before the hit in the file's order
		File ctx = tmp.newFolder("ctx");
		write(new File(ctx, "c.txt"), "line one\nline two\nline three\nhit four\n");
		assertEquals(-100, new RunTask().runTaskWait(storeUnique("TaskTypes.TEXT_SEARCH", "context", ctx.getPath(), "*.txt",
				"hit", ",", "2", "true", results.getPath(), "context.txt", "AppendFilenameCode.APPEND_NONE", "false", "", "false",
				"", "false")));
		assertTrue(read(new File(results, "context.txt")).contains("line two\nline three\nhit four\n"));
	}

	@Test
	public void textSearchAnyCaseReplacesMixedCaseText() throws Exception {
		File dir = tmp.newFolder("mixed"), results = tmp.newFolder("results");
		write(new File(dir, "m.txt"), "Hello World\n");
		assertEquals(-100, new RunTask().runTaskWait(search(dir, "m.txt", "world", "false", results, "true", "Earth", "false")));
		assertEquals("Hello Earth\n", read(new File(dir, "m.txt")));
	}

	@Test
	public void setKeyValueTaskRewritesKeyThatGetKeyValueTaskReads() throws Exception {
		File conf = write(new File(tmp.getRoot(), "app.properties"), "# settings\nhost = old.example\nport=21\n");

		String set = storeUnique("TaskTypes.SET_KEY_VALUE", "setKey", conf.getPath(), "host", "new.example");
		assertEquals(0, new RunTask().runTaskWait(set));
		assertEquals("# settings\nhost=new.example\nport=21\n", read(conf).replace(System.lineSeparator(), "\n"));

		String get = storeUnique("TaskTypes.GET_KEY_VALUE", "getKey", conf.getPath(), "host");
		assertEquals(0, new RunTask().runTaskWait(get));
		assertEquals("new.example", var(get, "VALUE"));

		String missing = storeUnique("TaskTypes.GET_KEY_VALUE", "getMissing", new File(tmp.getRoot(), "none").getPath(), "host");
		assertEquals(1, new RunTask().runTaskWait(missing));
	}
}
