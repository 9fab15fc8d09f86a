package com.galbelor.engine.mods.sftp.maverick;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galbelor.engine.core.Paths;
import com.galbelor.testing.LocalSshServer;
import com.galbelor.testing.TransferTaskParameters;
import com.galbelor.testing.WorkFiles;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.KeyPair;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import java.util.Random;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.digest.BuiltinDigests;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * SFTP put and get jobs: SFtpTask (with SSH2Connect and a stored profile) against a local Apache
 * MINA SSHD server, through the com.maverick / com.sshtools stand-ins.
 */
public class SFtpTaskTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	@Rule
	public final LocalSshServer sshd = new LocalSshServer();
	private File root;
	private final Properties profiles = new Properties();

	@Before
	public void start() throws Exception {
		root = tmp.newFolder("server");
		sshd.startSftp(root, tmp.getRoot(), "pw", new File(tmp.getRoot(), "id_rsa.pub"));
		profiles.setProperty("junitSftp_host", "127.0.0.1");
		profiles.setProperty("junitSftp_port", Integer.toString(sshd.port));
		profiles.setProperty("junitSftp_username", "tester");
	}

	private int runTask(String option, String remoteDir, File localDir) throws Exception {
		WorkFiles.writeProperties(new File(Paths.SSH_PROFILES_FILEPATH), profiles);
		String[] par = new String[36];
		Arrays.fill(par, "");
		par[0] = "junitSftpTask";
		par[1] = remoteDir;
		par[2] = localDir.getPath();
		par[3] = "*";
		par[4] = "AppendFilenameCode.APPEND_NONE";
		par[5] = option;
		par[6] = "AppendFilenameCode.APPEND_NONE";
		par[7] = par[8] = par[11] = par[13] = par[14] = par[16] = par[18] = par[20] = par[21] = par[25] = "false";
		par[9] = "true";
		par[10] = "junitSftp";
		par[27] = "FtpTask.BINARY";
		SFtpTask task = new SFtpTask(par, null);
		task.run();
		return task.getExitCode();
	}

	@Test
	public void putsDirectoryTreeWithPassword() throws Exception {
		profiles.setProperty("junitSftp_password", "pw");
		File src = tmp.newFolder("src");
		new File(src, "sub").mkdirs();
		byte[] big = new byte[300000];
		new Random(7).nextBytes(big);
		Files.write(new File(src, "big.bin").toPath(), big);
		Files.write(new File(src, "sub/small.txt").toPath(), "small file".getBytes("UTF-8"));
		new File(root, "up").mkdirs();

		assertEquals(-100, runTask("FtpTask.PUT_FILES", "/up", src));
		assertArrayEquals(big, Files.readAllBytes(new File(root, "up/big.bin").toPath()));
		assertEquals("small file", new String(Files.readAllBytes(new File(root, "up/sub/small.txt").toPath()), "UTF-8"));
	}

	@Test
	public void getsDirectoryTreeWithKeyFileAndHostFingerprint() throws Exception {
		KeyPair key = KeyPair.genKeyPair(new JSch(), KeyPair.RSA, 2048);
		File keyFile = new File(tmp.getRoot(), "id_rsa");
		key.writePrivateKey(keyFile.getPath(), "secret".getBytes("UTF-8"));
		key.writePublicKey(keyFile.getPath() + ".pub", "junit");
		profiles.setProperty("junitSftp_usePvtKey", "true");
		profiles.setProperty("junitSftp_pvtKeyFile", keyFile.getPath());
		profiles.setProperty("junitSftp_pvtKeyPassword", "secret");
		java.security.PublicKey hostKey = sshd.server.getKeyPairProvider().loadKeys(null).iterator().next().getPublic();
		profiles.setProperty("junitSftp_hostFingerprint", KeyUtils.getFingerPrint(BuiltinDigests.sha256, hostKey));

		new File(root, "down/sub").mkdirs();
		byte[] data = new byte[100000];
		new Random(3).nextBytes(data);
		Files.write(new File(root, "down/data.bin").toPath(), data);
		Files.write(new File(root, "down/sub/note.txt").toPath(), "note".getBytes("UTF-8"));

		File dst = tmp.newFolder("dst");
		assertEquals(-100, runTask("FtpTask.GET_FILES", "/down", dst));
		assertArrayEquals(data, Files.readAllBytes(new File(dst, "data.bin").toPath()));
		assertEquals("note", new String(Files.readAllBytes(new File(dst, "sub/note.txt").toPath()), "UTF-8"));

		// a wrong host fingerprint stops the job before any transfer
		profiles.setProperty("junitSftp_hostFingerprint", "SHA256:wrong");
		File dst2 = tmp.newFolder("dst2");
		assertEquals(1, runTask("FtpTask.GET_FILES", "/down", dst2));
		assertEquals(0, dst2.list().length);
	}

	@Test
	public void dateBasedDeleteWithUnreadableDateDeletesNothing() throws Exception {
		profiles.setProperty("junitSftp_password", "pw");
		WorkFiles.writeProperties(new File(Paths.SSH_PROFILES_FILEPATH), profiles);
		Files.write(new File(root, "b.tmp").toPath(), new byte[1]);
		String[] par = TransferTaskParameters.sftp("/", tmp.getRoot(), "*.tmp", "FtpTask.DELETE_FILES", "junitSftp");
		par[0] = "junitSftpDelDate";
		par[11] = "true"; // date based
		par[12] = "two";
		SFtpTask task = new SFtpTask(par, null);
		task.run();
		assertEquals(0, task.getExitCode());
		assertTrue(new File(root, "b.tmp").exists());
	}
}
