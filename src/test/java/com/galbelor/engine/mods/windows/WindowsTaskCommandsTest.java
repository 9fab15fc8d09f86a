package com.galbelor.engine.mods.windows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.galbelor.testing.StoredTasks.store;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.RunTask;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.mods.var.UserVariable;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Windows and Office jobs, stored as their wizards store them and run by title through RunTask. The
 * Windows helpers and Office programs are absent here, so each test checks the command line (or
 * data) the task builds from its parameters and the exit code the failed launch gives.
 */
public class WindowsTaskCommandsTest {

	private final String id = Long.toString(System.currentTimeMillis() % 100000000);
	private String dir;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void docsFolder() throws Exception {
		dir = tmp.newFolder("docs").getPath();
		UserVariable.setUserVariable("docsDir" + id, dir);
	}

	@Test
	public void accessTaskRunsMacroOrCompactsDatabase() throws Exception {
		String title = "accessNightly" + id;
		store("TaskTypes.ACCESS", title, "C:/Office/MSACCESS.EXE", "$%docsDir" + id + "%$/sales.mdb", "1", "Nightly", "5");
		assertEquals(1, new RunTask().runTaskWait(title));
		assertLogged(title, "commandline = \"C:/Office/MSACCESS.EXE\"  \"" + dir + "/sales.mdb\" /x Nightly");
		assertLogged(title, "workingdir = " + dir);
		store("TaskTypes.ACCESS", title, "C:/Office/MSACCESS.EXE", dir + "/sales.mdb", "2", "", "");
		assertEquals(1, new RunTask().runTaskWait(title));
		assertLogged(title, "commandline = \"C:/Office/MSACCESS.EXE\"  \"" + dir + "/sales.mdb\" /compact");
	}

	@Test
	public void excelTaskRunsMacroThroughDotNetOrLegacyHelper() throws Exception {
		String title = "excelTotals" + id;
		String home = System.getProperty("user.dir") + File.separator;
		store("TaskTypes.EXCEL", title, "C:/Office/EXCEL.EXE", "$%docsDir" + id + "%$/q1.xls", "1", "SumUp", ".Net");
		assertEquals(1, new RunTask().runTaskWait(title));
		assertLogged(title, "commandline = \"" + home + "ExcelMacro2.exe\" \"" + dir + "/q1.xls\" \"SumUp\"");
		store("TaskTypes.EXCEL", title, "C:/Office/EXCEL.EXE", dir + "/q1.xls", "1", "SumUp", "Legacy");
		assertEquals(1, new RunTask().runTaskWait(title));
		assertLogged(title, "commandline = \"" + home + "ExcelMacro.exe\" \"C:/Office/EXCEL.EXE\" -FileName \"" + dir + "/q1.xls\" -MacroName SumUp");
	}

	@Test
	public void wordTaskOpensDocumentWithMacro() throws Exception {
		String title = "wordLetter" + id;
		store("TaskTypes.WORD", title, "C:/Office/WINWORD.EXE", "$%docsDir" + id + "%$/letter.doc", "1", "Fill", "5");
		assertEquals(1, new RunTask().runTaskWait(title));
		assertLogged(title, "commandline = \"C:/Office/WINWORD.EXE\"  \"" + dir + "/letter.doc\" /mFill");
	}

	@Test
	public void powerpointTaskShowsOrPrintsPresentation() throws Exception {
		String title = "pptShow" + id;
		store("TaskTypes.POWERPOINT", title, "C:/Office/POWERPNT.EXE", "$%docsDir" + id + "%$/deck.ppt", "2", "5");
		assertEquals(1, new RunTask().runTaskWait(title));
		assertLogged(title, "commandline = \"C:/Office/POWERPNT.EXE\"  /s \"" + dir + "/deck.ppt\"");
		store("TaskTypes.POWERPOINT", title, "C:/Office/POWERPNT.EXE", dir + "/deck.ppt", "1", "5");
		assertEquals(1, new RunTask().runTaskWait(title));
		assertLogged(title, "commandline = \"C:/Office/POWERPNT.EXE\"  /p \"" + dir + "/deck.ppt\"");
		store("TaskTypes.POWERPOINT", title, "C:/Office/POWERPNT.EXE", dir + "/deck.ppt", "0", "5");
		assertEquals(1, new RunTask().runTaskWait(title));
		assertLogged(title, "commandline = \"C:/Office/POWERPNT.EXE\"  \"" + dir + "/deck.ppt\"");
	}

	@Test
	public void openDocumentTaskHandsFileToShellExecute() throws Exception {
		String title = "openReport" + id;
		store("TaskTypes.OPEN_DOCUMENTS", title, "$%docsDir" + id + "%$/annual report.pdf", "false");
		assertEquals(1, new RunTask().runTaskWait(title));
		assertLogged(title, "commandline = " + System.getProperty("user.dir") + File.separator + "ShellExecute.exe -FileName \"" + dir + "/annual report.pdf\"");
	}

	@Test
	public void shutdownTaskBuildsActionAndSystemCode() throws Exception {
		String title = "rebootBox" + id;
		store("TaskTypes.SHUTDOWN", title, "ShutdownTask.reboot", "Win 95/98/ME");
		assertEquals(1, new RunTask().runTaskWait(title));
		assertLogged(title, "commandline = Shutdown.exe 10");
		store("TaskTypes.SHUTDOWN", title, "ShutdownTask.poweroff", "Win NT/2000/XP");
		assertEquals(1, new RunTask().runTaskWait(title));
		assertLogged(title, "commandline = Shutdown.exe 31");
	}

	@Test
	public void macroTaskHandsMacroToMacroExe() throws Exception {
		String title = "replayMacro" + id;
		store("TaskTypes.MACRO", title, "loginMacro");
		assertEquals(1, new RunTask().runTaskWait(title));
		assertLogged(title, "commandline = Macro.exe loginMacro");
	}

	@Test
	public void winCommandTaskWritesCommandFileForItsHelper() throws Exception {
		String title = "winDir" + id;
		store("TaskTypes.WINCOMMAND", title, "dir $%docsDir" + id + "%$", "$%docsDir" + id + "%$", "3", "1", "A=1^B=2", "^");
		assertEquals(101, new RunTask().runTaskWait(title));
		File data = new File(System.getProperty("user.dir"), "WinCommand_" + title + ".txt");
		assertEquals("dir " + dir + Paths.line + dir + Paths.line + "3" + Paths.line,
				new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
		data.delete();
		assertTrue(GetVariables.getValue(title + "::ErrorMsg").contains("WinCommand.exe"));
	}

	@Test
	public void winProcessTaskStartsItsHelperWithTitle() throws Exception {
		String title = "winProc" + id;
		store("TaskTypes.WINPROCESS", title, "notepad.exe", "a.txt", "$%docsDir" + id + "%$", "0", "1");
		assertEquals(101, new RunTask().runTaskWait(title));
		assertTrue(GetVariables.getValue(title + "::ErrorMsg").contains("WinProcess.exe"));
	}

	@Test
	public void taskAccountTaskStoresJavaAndRunnerForItsHelper() throws Exception {
		String title = "asAdmin" + id;
		store("TaskTypes.TASK_ACCOUNT", title, "someTask", "WORKGROUP", "admin", "secret", "0", "", "");
		assertEquals(101, new RunTask().runTaskWait(title));
		String path = ReadData.getTaskFilepath(title);
		assertEquals(System.getProperty("java.home") + File.separator + "bin" + File.separator + "javaw.exe",
				ReadData.getPar(path, Task.PARAMETERS[6]));
		String runner = ReadData.getPar(path, Task.PARAMETERS[7]);
		assertTrue(runner, runner.startsWith("-cp .") && runner.endsWith(" com.galbelor.engine.core.RunTask"));
		assertLogged(title, "TaskAccountTask.exe");
		assertTrue(GetVariables.getValue(title + "::ErrorMsg").contains("TaskAccountTask.exe"));
	}

	private void assertLogged(String title, String text) throws Exception {
		String log = new String(Files.readAllBytes(new File(Paths.TASKLOGS_FOLDER, title).toPath()), StandardCharsets.UTF_8);
		assertTrue(log, log.contains(text));
	}

}
