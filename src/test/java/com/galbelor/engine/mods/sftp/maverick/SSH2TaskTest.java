package com.galbelor.engine.mods.sftp.maverick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.testing.LocalSshServer;
import com.galbelor.testing.WorkFiles;

import java.io.File;
import java.util.Properties;

import org.apache.sshd.server.shell.ProcessShellFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * SSH2 shell job: SSH2Task sends commands to a remote shell over a stored profile (SSH2Connect)
 * against a local MINA SSHD server running /bin/sh, through the com.maverick stand-ins; the output
 * seen before each command lands in the task's Response variables.
 */
public class SSH2TaskTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	@Rule
	public final LocalSshServer sshd = new LocalSshServer();

	/** Starts /bin/sh with the prompt "junit> " and stores the profile "junitSsh" for it. */
	private void startPromptShell() throws Exception {
		// the interactive shell's prompt goes to stderr; sent to stdout as a terminal would show it
		sshd.startShell(tmp.getRoot(), "pw",
				new ProcessShellFactory("/bin/sh", "/bin/sh", "-c", "PS1='junit> ' exec /bin/sh -i 2>&1"));

		WorkFiles.writeProperties(new File(Paths.SSH_PROFILES_FILEPATH), sshd.profile("junitSsh", "pw"));
	}

	@Test
	public void runsShellCommandsAndStoresResponses() throws Exception {
		startPromptShell();

		String title = "junitSsh2Task";
		SSH2Task task = new SSH2Task(new String[] { title, "junitSsh", "1", "0", "junit> ", "10",
				"echo one-$((40+2))*EOL*echo two-$((5*5))*EOL*exit*EOL*" });
		task.run();
		assertEquals(0, task.exitCode);

		Properties vars = UtilityMethods.loadProperties(Paths.VARIABLES_FOLDER + File.separator + title);
		String r2 = vars.getProperty(title + "::Response2");
		String r3 = vars.getProperty(title + "::Response3");
		assertTrue(r2, r2.contains("one-42"));
		assertTrue(r3, r3.contains("two-25"));
	}

	@Test(timeout = 30000)
	public void storesTheOutputOfTheLastCommand() throws Exception {
		startPromptShell();
		String commands = "echo one*EOL*echo two-$((5*5))*EOL*";
		// the task run by the engine, then the copy in the sftp package
		new SSH2Task(new String[] { "junitSsh2Last", "junitSsh", "1", "0", "junit> ", "10", commands }).run();
		new com.galbelor.engine.mods.sftp.SSH2Task(
				new String[] { "junitSsh2LastB", "junitSsh", "1", "0", "junit> ", "10", commands }).run();
		for (String title : new String[] { "junitSsh2Last", "junitSsh2LastB" }) {
			Properties vars = UtilityMethods.loadProperties(Paths.VARIABLES_FOLDER + File.separator + title);
			String r3 = vars.getProperty(title + "::Response3");
			assertTrue(title + ": " + r3, r3 != null && r3.contains("two-25"));
		}
	}

	@Test(timeout = 30000)
	public void findsAPromptSplitAcrossTwoReads() throws Exception {
		sshd.startShell(tmp.getRoot(), "pw", new ProcessShellFactory("/bin/sh", "/bin/sh", "-c",
				"p() { printf jun; sleep 1; printf 'it> '; }; p; while read l; do echo got-$l; p; done"));
		WorkFiles.writeProperties(new File(Paths.SSH_PROFILES_FILEPATH), sshd.profile("junitSsh", "pw"));

		String title = "junitSsh2Split";
		SSH2Task task = new SSH2Task(new String[] { title, "junitSsh", "1", "0", "junit> ", "10", "one*EOL*two*EOL*" });
		task.run();
		assertEquals(0, task.exitCode);
		Properties vars = UtilityMethods.loadProperties(Paths.VARIABLES_FOLDER + File.separator + title);
		assertTrue(vars.getProperty(title + "::Response2"), vars.getProperty(title + "::Response2").contains("got-one"));
	}
}
