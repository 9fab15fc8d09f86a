package com.galbelor.engine.mods.ftp.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.chilkatsoft.CkFtp2;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.ftp.jscape.ChilkatFtpFile;
import com.galbelor.engine.mods.ftp.jscape.FtpConnect_jscape;
import com.galbelor.engine.mods.ftp.jscape.FtpDirectoryListParser_jscape;
import com.galbelor.engine.mods.ftp.jscape.FtpUtilities_jscape;
import com.galbelor.engine.utils.FilenameFilter;
import com.galbelor.testing.LocalFtpServer;
import com.galbelor.testing.WorkFiles;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules the FTP jobs rest on, against a local Apache FtpServer: the listing parsers of both
 * engines (full and names-only), the newer-only checks with their time offset, the date rules
 * and the file name wildcards.
 */
public class FtpListingAndRulesTest {

	private static final long HOUR = 3600_000L;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	@Rule
	public final LocalFtpServer server = new LocalFtpServer();
	private File root;
	private FTPClient ftp;
	private CkFtp2 ck;

	@Before
	public void start() throws Exception {
		root = tmp.newFolder("server");
		File dir = new File(root, "list");
		new File(dir, "sub").mkdirs();
		Files.write(new File(dir, "data.csv").toPath(), new byte[1234]);
		new File(dir, "data.csv").setLastModified(System.currentTimeMillis() - 48 * HOUR);
		server.start(root, "secret");

		Properties p = server.profile("junitRules", "secret");
		p.setProperty("junitRules_serverType", "UNIX");
		p.setProperty("junitRules_passive", "true");
		WorkFiles.addProperties(Paths.FTP_PROFILES_FILEPATH, "FTP_Profiles", p);
		p.setProperty("junitRules_passive", "PASSIVE");
		WorkFiles.addProperties(Paths.FTP_PROFILES_JSCAPE_FILEPATH, "Host_Data", p);
		ftp = new FtpConnect().connect("junitRules");
		ck = new FtpConnect_jscape().connect("junitRules", null, null, null, false);
	}

	@After
	public void stop() throws Exception {
		if (ftp != null && ftp.isConnected()) ftp.disconnect();
		if (ck != null) ck.Disconnect();
	}

	@Test
	public void listingParsersOfBothEngines() throws Exception {
		long mtime = new File(root, "list/data.csv").lastModified();

		Map<String, FTPFile> full = new HashMap<String, FTPFile>();
		for (FTPFile f : new FtpDirectoryListParser(ftp, "/list", FtpDirectoryListParser.FULL_LISTING).getFileList())
			full.put(f.getName(), f);
		assertEquals(2, full.size());
		assertTrue(full.get("data.csv").isFile());
		assertEquals(1234, full.get("data.csv").getSize());
		assertTrue(Math.abs(full.get("data.csv").getTimestamp().getTimeInMillis() - mtime) < 61_000);
		assertTrue(full.get("sub").isDirectory());

		// names only: every entry is taken as a file of size 1
		FTPFile[] names = new FtpDirectoryListParser(ftp, "/list", FtpDirectoryListParser.NAMES_ONLY_LISTING).getFileList();
		assertEquals(2, names.length);
		for (FTPFile f : names) {
			assertTrue(f.isFile());
			assertEquals(1, f.getSize());
		}

		Map<String, ChilkatFtpFile> ckFull = new HashMap<String, ChilkatFtpFile>();
		for (ChilkatFtpFile f : new FtpDirectoryListParser_jscape(ck, "/list", FtpDirectoryListParser_jscape.FULL_LISTING).getFileList())
			ckFull.put(f.getFilename(), f);
		assertEquals(2, ckFull.size());
		assertFalse(ckFull.get("data.csv").isDirectory());
		assertEquals(1234, ckFull.get("data.csv").getSize());
		assertTrue(Math.abs(ckFull.get("data.csv").getTimestamp() - mtime) < 61_000);
		assertTrue(ckFull.get("sub").isDirectory());
		ChilkatFtpFile[] ckNames = new FtpDirectoryListParser_jscape(ck, "/list", FtpDirectoryListParser_jscape.NAMES_ONLY_LISTING).getFileList();
		assertEquals(2, ckNames.length);
		assertFalse(ckNames[0].isDirectory() || ckNames[1].isDirectory());
	}

	@Test
	public void newerOnlyChecksWithOffset() throws Exception {
		FtpUtilities u = new FtpUtilities();
		long now = System.currentTimeMillis();
		Date remote = new Date(now - 48 * HOUR);
		File local = tmp.newFile("data.csv");
		// get: a missing local file is new; a newer local copy is kept; an older one is replaced
		assertTrue(u.newLocFile(remote, new File(tmp.getRoot(), "absent.csv").getPath(), 0, null));
		local.setLastModified(now - 24 * HOUR);
		assertFalse(u.newLocFile(remote, local.getPath(), 0, null));
		local.setLastModified(now - 72 * HOUR);
		assertTrue(u.newLocFile(remote, local.getPath(), 0, null));
		// the offset (minutes) moves the remote time: -48 h puts it before the local copy
		assertFalse(u.newLocFile(remote, local.getPath(), -48 * 60, null));

		// put: a remote copy newer than the local file blocks the upload
		assertFalse(u.newRemFile(ftp, new Date(now - 72 * HOUR), "/list", "/list/data.csv", FtpDirectoryListParser.FULL_LISTING, 0, null));
		assertTrue(u.newRemFile(ftp, new Date(now - 24 * HOUR), "/list", "/list/data.csv", FtpDirectoryListParser.FULL_LISTING, 0, null));
		assertTrue(u.newRemFile(ftp, new Date(now - 72 * HOUR), "/list", "/list/other.csv", FtpDirectoryListParser.FULL_LISTING, 0, null));
		assertTrue(u.newRemFile(ftp, new Date(now - 72 * HOUR), "/list", "/list/data.csv", FtpDirectoryListParser.FULL_LISTING, -48 * 60, null));

		FtpUtilities_jscape uj = new FtpUtilities_jscape();
		assertFalse(uj.newRemFile(ck, new Date(now - 72 * HOUR), "/list", "/list/data.csv", FtpDirectoryListParser_jscape.FULL_LISTING, 0, null));
		assertTrue(uj.newRemFile(ck, new Date(now - 24 * HOUR), "/list", "/list/data.csv", FtpDirectoryListParser_jscape.FULL_LISTING, 0, null));
		local.setLastModified(now - 24 * HOUR);
		assertFalse(uj.newLocFile(remote, local.getPath(), 0, null));
		local.setLastModified(now - 72 * HOUR);
		assertTrue(uj.newLocFile(remote, local.getPath(), 0, null));
	}

	@Test
	public void dateRulesAndWildcards() {
		FtpUtilities_jscape u = new FtpUtilities_jscape();
		Date twoDaysAgo = new Date(System.currentTimeMillis() - 48 * HOUR);
		assertTrue(u.daysVerify(twoDaysAgo, "3", "VariablesTask.NEWER_THAN", "Schedule.DAY", null));
		assertFalse(u.daysVerify(twoDaysAgo, "1", "VariablesTask.NEWER_THAN", "Schedule.DAY", null));
		assertTrue(u.daysVerify(twoDaysAgo, "30", "VariablesTask.OLDER_THAN", "Schedule.HOUR", null));
		assertFalse(u.daysVerify(twoDaysAgo, "50", "VariablesTask.OLDER_THAN", "Schedule.HOUR", null));
		assertTrue(u.daysVerify(twoDaysAgo, "1-3", "VariablesTask.BETWEEN", "Schedule.DAY", null));
		assertFalse(u.daysVerify(twoDaysAgo, "3-5", "VariablesTask.BETWEEN", "Schedule.DAY", null));

		assertTrue(FilenameFilter.accept("orders.csv", "*.csv"));
		assertFalse(FilenameFilter.accept("orders.txt", "*.csv"));
		assertTrue(FilenameFilter.accept("ORDERS.CSV", "(?i)*.csv"));
		assertTrue(FilenameFilter.accept("a.txt", "*.csv^*.txt"));
		assertFalse(FilenameFilter.accept("tmp1.csv", "!tmp*^*.csv"));
		assertTrue(FilenameFilter.accept("inv2024.pdf", "REGEXM=inv\\d{4}\\.pdf"));
		assertFalse(FilenameFilter.accept("xinv2024.pdf", "REGEXM=inv\\d{4}\\.pdf"));
		assertTrue(FilenameFilter.accept("anything", ""));
	}
}
