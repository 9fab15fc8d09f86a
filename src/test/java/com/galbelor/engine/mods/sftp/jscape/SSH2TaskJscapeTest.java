package com.galbelor.engine.mods.sftp.jscape;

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
 * SSH2 script job: SSH2Task_jscape runs two shell commands over a stored profile
 * (SSH2Connect_jscape) against a local MINA SSHD server running /bin/sh, through the
 * com.jscape.inet.ssh stand-ins; each command's status and output lines land in the task's variables.
 */
public class SSH2TaskJscapeTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	@Rule
	public final LocalSshServer sshd = new LocalSshServer();

	@Test
	public void runsCommandsAndStoresOutput() throws Exception {
		sshd.startShell(tmp.getRoot(), "pw",
				new ProcessShellFactory("/bin/sh", "/usr/bin/env", "PS1=$ ", "/bin/sh", "-i"));

		WorkFiles.writeProperties(new File(Paths.SSH_PROFILES_JSCAPE_FILEPATH), sshd.profile("junitSsh", "pw"));

		String title = "junitSshTask";
		SSH2Task_jscape task = new SSH2Task_jscape(new String[] { title, "junitSsh", "1", "0", "\\$ $", "",
				"echo one-$((40+2))*EOL*echo two-$((5*5))*EOL*" });
		task.run();
		assertEquals(0, task.exitCode);

		Properties vars = UtilityMethods.loadProperties(Paths.VARIABLES_FOLDER + File.separator + title);
		assertEquals("DISCONNECTED", vars.getProperty(title + "::ConnectionStatus"));
		assertEquals("COMPLETE", vars.getProperty(title + "::Status0"));
		assertEquals("COMPLETE", vars.getProperty(title + "::Status1"));
		String step1 = "", step2 = "";
		for (String key : vars.stringPropertyNames()) {
			if (key.startsWith(title + "::StepData1-")) step1 += vars.getProperty(key) + "\n";
			if (key.startsWith(title + "::StepData2-")) step2 += vars.getProperty(key) + "\n";
		}
		// the shell's output (not the command's echo) of each command, one line per variable
		assertTrue(step1, step1.contains("one-42\n"));
		assertTrue(step2, step2.contains("two-25\n"));
	}
}
