package com.galbelor.gui.mods.sftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.RunTask;
import com.galbelor.gui.mods.sftp.jscape.SFtpProfiles2_jscape;
import com.galbelor.gui.mods.sftp.maverick.SFtpProfiles2;
import com.galbelor.testing.LocalSshServer;
import com.galbelor.testing.ProfileWindows;
import com.galbelor.testing.StoredTasks;
import com.galbelor.testing.TransferTaskParameters;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The SFTP profile windows (Maverick and JScape): a user types a profile and saves it; the
 * password is stored encoded, and a stored SFTP / SFTP-J task using the profile downloads from a
 * local Apache MINA SSHD server. Needs a display (xvfb-run).
 */
public class SFtpProfileWindowsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	@Rule
	public final LocalSshServer sshd = new LocalSshServer();
	private File root;
	private int port;
	private JDialog window;

	@Before
	public void start() throws Exception {
		root = ProfileWindows.serverFolder(tmp);
		sshd.startSftp(root, tmp.getRoot(), "s3cret!");
		port = sshd.port;
	}

	@After
	public void stop() throws Exception {
		if (window != null) SwingUtilities.invokeAndWait(() -> window.dispose());
	}

	private static void storeGetTask(String type, String title, File local, String profile) {
		StoredTasks.storeLaidOut(type, title, TransferTaskParameters.sftp("/pub", local, "*", "FtpTask.GET_FILES", profile));
	}

	@Test
	public void maverickWindowStoresProfileForSftpTask() throws Exception {
		window = ProfileWindows.open(Paths.SSH_PROFILES_FILEPATH, () -> new SFtpProfiles2(null));
		ProfileWindows.saveEncoded(window, Paths.SSH_PROFILES_FILEPATH, "junitWinSftp", port, "s3cret!");

		File local = tmp.newFolder("local");
		storeGetTask("TaskTypes.SFTP", "junitWinSftpGet", local, "junitWinSftp");
		assertEquals(-100, new RunTask().runTaskWait("junitWinSftpGet"));
		assertArrayEquals("prices".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(local, "price.list").toPath()));
	}

	@Test
	public void jscapeWindowStoresProfileForSftpJTask() throws Exception {
		window = ProfileWindows.open(Paths.SSH_PROFILES_JSCAPE_FILEPATH, () -> new SFtpProfiles2_jscape(null));
		ProfileWindows.saveEncoded(window, Paths.SSH_PROFILES_JSCAPE_FILEPATH, "junitWinSftpJ", port, "s3cret!");

		File local = tmp.newFolder("localj");
		storeGetTask("TaskTypes.SFTP-J", "junitWinSftpJGet", local, "junitWinSftpJ");
		assertEquals(-100, new RunTask().runTaskWait("junitWinSftpJGet"));
		assertArrayEquals("prices".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(local, "price.list").toPath()));
	}
}
