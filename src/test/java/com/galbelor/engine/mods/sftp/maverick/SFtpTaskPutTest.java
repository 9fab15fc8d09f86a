package com.galbelor.engine.mods.sftp.maverick;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.mods.ftp.commons.FtpTask;
import com.galbelor.engine.utils.AppendFilenameCode;
import com.galbelor.testing.LocalSshServer;
import com.galbelor.testing.StoredTasks;
import com.galbelor.testing.TransferTaskParameters;
import com.galbelor.testing.WorkFiles;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * SFTP job: the engine runs a stored SFTP task (put files, keeping the timestamps) with a stored
 * SSH profile; the maverick-based code uploads a local folder to a local Apache MINA SSHD server.
 * Run from a temporary working folder: the program keeps data/ under it.
 */
public class SFtpTaskPutTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	@Rule
	public final LocalSshServer sshd = new LocalSshServer();

	@Test
	public void engineUploadsLocalFolder() throws Exception {
		File root = tmp.newFolder("server");
		new File(root, "upload").mkdirs();
		sshd.startSftp(root, tmp.getRoot(), "secret");

		WorkFiles.writeProperties(new File(Paths.SSH_PROFILES_FILEPATH), sshd.profile("local", "secret"));

		File localDir = tmp.newFolder("outbox");
		byte[] invoice = "invoice 42\n".getBytes("UTF-8");
		byte[] archive = new byte[90000];
		for (int i = 0; i < archive.length; i++) archive[i] = (byte) (i * 7);
		File invoiceFile = new File(localDir, "invoice.txt");
		Files.write(invoiceFile.toPath(), invoice);
		Files.write(new File(localDir, "archive.bin").toPath(), archive);
		long modified = 1500000000000L;
		invoiceFile.setLastModified(modified);

		String[] par = new String[36];
		Arrays.fill(par, "");
		par[0] = "PutInvoices";
		par[1] = "/upload";
		par[2] = localDir.getPath();
		par[3] = "*";
		par[5] = FtpTask.PUT_FILES;
		par[6] = AppendFilenameCode.APPEND_NONE;
		par[7] = par[8] = par[9] = par[11] = par[13] = par[14] = par[16] = par[18] = par[21] = par[25] = "false";
		par[10] = "local";
		par[20] = "true";
		par[27] = FtpTask.BINARY;
		par[29] = "0";
		Properties task = new Properties();
		for (int i = 0; i < par.length; i++) task.setProperty(Task.PARAMETERS[i], par[i]);
		File taskFile = tmp.newFile("PutInvoices.jsd");
		WorkFiles.writeProperties(taskFile, task);

		int exit = new Task().launchTask(taskFile.getPath(), "TaskTypes.SFTP", "PutInvoices");

		// -100: files were transferred
		assertEquals(-100, exit);
		File remoteInvoice = new File(root, "upload/invoice.txt");
		assertArrayEquals(invoice, Files.readAllBytes(remoteInvoice.toPath()));
		assertArrayEquals(archive, Files.readAllBytes(new File(root, "upload/archive.bin").toPath()));
		assertEquals(modified, remoteInvoice.lastModified());
	}

	@Test
	public void localFolderWithTrailingSeparatorKeepsSubfolders() throws Exception {
		File root = tmp.newFolder("server");
		new File(root, "up").mkdirs();
		sshd.startSftp(root, tmp.getRoot(), "secret");
		sshd.storeProfile(Paths.SSH_PROFILES_FILEPATH, "localSub", "secret");
		File localDir = tmp.newFolder("tree");
		new File(localDir, "sub").mkdirs();
		Files.write(new File(localDir, "sub/a.txt").toPath(), "a".getBytes("UTF-8"));
		String[] par = TransferTaskParameters.sftp("/up", localDir, "*", FtpTask.PUT_FILES, "localSub");
		par[2] = localDir.getPath() + File.separator;
		par[9] = "true"; // include subfolders
		StoredTasks.storeLaidOut("TaskTypes.SFTP", "junitSftpPutSub", par);

		assertEquals(-100, StoredTasks.run("junitSftpPutSub"));
		assertTrue(new File(root, "up/sub/a.txt").isFile());
	}
}
