package com.galbelor.engine.mods.sftp.jscape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.junit.After;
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
	private SshServer sshd;

	@After
	public void stop() throws Exception {
		if (sshd != null) sshd.stop(true);
	}

	@Test
	public void runsCommandsAndStoresOutput() throws Exception {
		sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		sshd.setPort(0);
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(new File(tmp.getRoot(), "hostkey.ser").toPath()));
		sshd.setPasswordAuthenticator((user, pw, session) -> "tester".equals(user) && "pw".equals(pw));
		sshd.setShellFactory(new ProcessShellFactory("/bin/sh", "/usr/bin/env", "PS1=$ ", "/bin/sh", "-i"));
		sshd.start();

		Properties profiles = new Properties();
		profiles.setProperty("junitSsh_host", "127.0.0.1");
		profiles.setProperty("junitSsh_port", Integer.toString(sshd.getPort()));
		profiles.setProperty("junitSsh_username", "tester");
		profiles.setProperty("junitSsh_password", "pw");
		File profileFile = new File(Paths.SSH_PROFILES_JSCAPE_FILEPATH);
		profileFile.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(profileFile)) {
			profiles.store(out, null);
		}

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
