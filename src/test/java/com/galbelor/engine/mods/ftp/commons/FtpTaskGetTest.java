package com.galbelor.engine.mods.ftp.commons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.utils.AppendFilenameCode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Properties;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * FTP job: the engine runs a stored FTP task (get files) with a stored FTP profile; the commons-net
 * code downloads the files of a remote folder from a local Apache FtpServer.
 * Run from a temporary working folder: the program keeps data/ under it.
 */
public class FtpTaskGetTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private FtpServer server;

	@After
	public void stop() {
		if (server != null) server.stop();
	}

	@Test
	public void engineDownloadsRemoteFolder() throws Exception {
		File root = tmp.newFolder("server");
		File remote = new File(root, "outbox");
		remote.mkdirs();
		byte[] report = "quarterly report\n".getBytes("UTF-8");
		byte[] data = new byte[70000];
		for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 31);
		Files.write(new File(remote, "report.txt").toPath(), report);
		Files.write(new File(remote, "data.bin").toPath(), data);

		FtpServerFactory sf = new FtpServerFactory();
		ListenerFactory lf = new ListenerFactory();
		lf.setServerAddress("127.0.0.1");
		lf.setPort(0);
		Listener listener = lf.createListener();
		sf.addListener("default", listener);
		UserManager um = new PropertiesUserManagerFactory().createUserManager();
		BaseUser user = new BaseUser();
		user.setName("tester");
		user.setPassword("secret");
		user.setHomeDirectory(root.getPath());
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		um.save(user);
		sf.setUserManager(um);
		server = sf.createServer();
		server.start();

		Properties profiles = new Properties();
		profiles.setProperty("local_host", "127.0.0.1");
		profiles.setProperty("local_port", Integer.toString(listener.getPort()));
		profiles.setProperty("local_username", "tester");
		profiles.setProperty("local_password", "secret");
		profiles.setProperty("local_serverType", "UNIX");
		profiles.setProperty("local_passive", "true");
		profiles.setProperty("local_listStyle", FtpDirectoryListParser.FULL_LISTING);
		store(profiles, new File(Paths.FTP_PROFILES_FILEPATH));

		File localDir = tmp.newFolder("inbox");
		String[] par = new String[33];
		java.util.Arrays.fill(par, "");
		par[0] = "GetReports";
		par[1] = "/outbox";
		par[2] = localDir.getPath();
		par[3] = "*";
		par[4] = FtpTask.BINARY;
		par[5] = FtpTask.GET_FILES;
		par[6] = AppendFilenameCode.APPEND_NONE;
		par[7] = par[8] = par[9] = par[11] = par[13] = par[14] = par[16] = par[18] = par[21] = par[26] = "false";
		par[10] = "local";
		par[20] = par[24] = "false";
		par[29] = "0";
		Properties task = new Properties();
		for (int i = 0; i < par.length; i++) task.setProperty(Task.PARAMETERS[i], par[i]);
		File taskFile = tmp.newFile("GetReports.jsd");
		store(task, taskFile);

		int exit = new Task().launchTask(taskFile.getPath(), "TaskTypes.FTP", "GetReports");

		// -100: files were transferred
		assertEquals(-100, exit);
		assertArrayEquals(report, Files.readAllBytes(new File(localDir, "report.txt").toPath()));
		assertArrayEquals(data, Files.readAllBytes(new File(localDir, "data.bin").toPath()));
	}

	private static void store(Properties p, File f) throws Exception {
		f.getAbsoluteFile().getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			p.store(out, null);
		}
	}
}
