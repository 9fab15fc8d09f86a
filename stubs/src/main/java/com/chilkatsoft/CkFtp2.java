// Stand-in for the Chilkat FTP library class com.chilkatsoft.CkFtp2 (no registry serves it).
// FTP, explicit FTPS (AuthTls) and implicit FTPS (Ssl) are handed on to commons-net
// FTPClient/FTPSClient; the server certificate is not verified. Connect() connects and logs in.
// Listings (get_NumFilesAndDirs and the indexed getters) are of the current remote directory.
package com.chilkatsoft;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import org.apache.commons.net.ProtocolCommandEvent;
import org.apache.commons.net.ProtocolCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPSClient;
import org.apache.commons.net.util.TrustManagerUtils;

public class CkFtp2 {

	private FTPClient client;
	private String hostname = "";
	private int port = 21;
	private String username = "";
	private String password = "";
	private boolean ssl = false;
	private boolean authTls = false;
	private boolean passive = true;
	private CkFtp2Progress progress;
	private String lastError = "";
	private FTPFile[] listing = new FTPFile[0];

	public void put_Hostname(String host) { hostname = host; }

	public void put_Port(int p) { port = p; }

	public void put_Username(String user) { username = user; }

	public void put_Password(String pw) { password = pw; }

	public void put_Ssl(boolean b) { ssl = b; }

	public void put_AuthTls(boolean b) { authTls = b; }

	public void put_Passive(boolean b) {
		passive = b;
		if (client != null) {
			if (b) client.enterLocalPassiveMode(); else client.enterLocalActiveMode();
		}
	}

	public void put_EventCallbackObject(CkFtp2Progress callback) { progress = callback; }

	public String lastErrorText() { return lastError; }

	private boolean fail(String what) {
		lastError = what + (client != null && client.getReplyString() != null ? ": " + client.getReplyString().trim() : "");
		return false;
	}

	private boolean fail(String what, Exception e) {
		lastError = what + ": " + e;
		return false;
	}

	/** Connects to the server and logs in. */
	public boolean Connect() {
		try {
			if (ssl || authTls) {
				FTPSClient s = new FTPSClient(ssl);
				s.setTrustManager(TrustManagerUtils.getAcceptAllTrustManager());
				client = s;
			} else {
				client = new FTPClient();
			}
			client.addProtocolCommandListener(new ProtocolCommandListener() {
				public void protocolCommandSent(ProtocolCommandEvent e) {
					if (progress != null) progress.ProgressInfo("FtpCmdSent", e.getCommand().equalsIgnoreCase("PASS") ? "PASS ****" : e.getMessage().trim());
				}
				public void protocolReplyReceived(ProtocolCommandEvent e) {
					if (progress != null) progress.ProgressInfo("FtpReply", e.getMessage().trim());
				}
			});
			client.connect(hostname, port);
			if (!org.apache.commons.net.ftp.FTPReply.isPositiveCompletion(client.getReplyCode())) {
				fail("Connection refused by " + hostname);
				client.disconnect();
				return false;
			}
			if (!client.login(username, password)) {
				fail("Login failed for " + username);
				client.disconnect();
				return false;
			}
			if (client instanceof FTPSClient) {
				((FTPSClient) client).execPBSZ(0);
				((FTPSClient) client).execPROT("P");
			}
			put_Passive(passive);
			client.setFileType(FTP.BINARY_FILE_TYPE);
			lastError = "";
			return true;
		} catch (Exception e) {
			return fail("Failed to connect to " + hostname + ":" + port, e);
		}
	}

	public boolean get_IsConnected() {
		return client != null && client.isConnected() && client.isAvailable();
	}

	public boolean Disconnect() {
		if (client == null) return true;
		try {
			if (client.isConnected()) client.logout();
		} catch (Exception e) {
			lastError = e.toString();
		}
		try {
			client.disconnect();
			return true;
		} catch (Exception e) {
			return fail("Disconnect", e);
		}
	}

	public String getCurrentRemoteDir() {
		try {
			String dir = client.printWorkingDirectory();
			if (dir == null) fail("PWD failed");
			return dir;
		} catch (Exception e) {
			fail("PWD failed", e);
			return null;
		}
	}

	public boolean ChangeRemoteDir(String dir) {
		try {
			return client.changeWorkingDirectory(dir) || fail("Cannot change to " + dir);
		} catch (Exception e) {
			return fail("Cannot change to " + dir, e);
		}
	}

	public boolean CreateRemoteDir(String dir) {
		try {
			return client.makeDirectory(dir) || fail("Cannot create " + dir);
		} catch (Exception e) {
			return fail("Cannot create " + dir, e);
		}
	}

	public boolean RemoveRemoteDir(String dir) {
		try {
			return client.removeDirectory(dir) || fail("Cannot remove " + dir);
		} catch (Exception e) {
			return fail("Cannot remove " + dir, e);
		}
	}

	public boolean DeleteRemoteFile(String path) {
		try {
			return client.deleteFile(path) || fail("Cannot delete " + path);
		} catch (Exception e) {
			return fail("Cannot delete " + path, e);
		}
	}

	public boolean RenameRemoteFile(String from, String to) {
		try {
			return client.rename(from, to) || fail("Cannot rename " + from + " to " + to);
		} catch (Exception e) {
			return fail("Cannot rename " + from, e);
		}
	}

	public boolean SetTypeAscii() {
		try {
			return client.setFileType(FTP.ASCII_FILE_TYPE) || fail("TYPE A failed");
		} catch (Exception e) {
			return fail("TYPE A failed", e);
		}
	}

	public boolean SetTypeBinary() {
		try {
			return client.setFileType(FTP.BINARY_FILE_TYPE) || fail("TYPE I failed");
		} catch (Exception e) {
			return fail("TYPE I failed", e);
		}
	}

	/** Sends a raw command and returns the server's reply text. */
	public String sendCommand(String cmd) {
		try {
			client.sendCommand(cmd);
			return client.getReplyString();
		} catch (Exception e) {
			fail("Command failed: " + cmd, e);
			return null;
		}
	}

	/** Copies in to out firing the progress callbacks; false if the callback aborted. */
	private boolean copy(InputStream in, OutputStream out, long total, boolean upload) throws Exception {
		byte[] buf = new byte[32768];
		long done = 0, start = System.currentTimeMillis();
		int lastPct = -1, n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
			done += n;
			if (progress == null) continue;
			if (progress.AbortCheck()) return false;
			int pct = total > 0 ? (int) (done * 100 / total) : 0;
			if (pct != lastPct) {
				lastPct = pct;
				long rate = done * 1000 / Math.max(1, System.currentTimeMillis() - start);
				if (upload) progress.UploadRate(done, rate); else progress.DownloadRate(done, rate);
				if (progress.PercentDone(pct)) return false;
			}
		}
		return true;
	}

	public boolean GetFile(String remotePath, String localPath) {
		try {
			if (progress != null && progress.BeginDownloadFile(remotePath)) return fail("Download of " + remotePath + " skipped");
			String size = client.getSize(remotePath);
			long total = size == null ? -1 : Long.parseLong(size.trim());
			File local = new File(localPath);
			boolean ok;
			try (InputStream in = client.retrieveFileStream(remotePath)) {
				if (in == null) return fail("Cannot download " + remotePath);
				try (OutputStream out = new FileOutputStream(local)) {
					ok = copy(in, out, total, false);
				}
			}
			if (!client.completePendingCommand() || !ok) {
				local.delete();
				return fail(ok ? "Download of " + remotePath + " failed" : "Download of " + remotePath + " aborted");
			}
			if (progress != null) progress.EndDownloadFile(remotePath, local.length());
			return true;
		} catch (Exception e) {
			return fail("Cannot download " + remotePath, e);
		}
	}

	public boolean PutFile(String localPath, String remotePath) {
		try {
			if (progress != null && progress.BeginUploadFile(localPath)) return fail("Upload of " + localPath + " skipped");
			File local = new File(localPath);
			boolean ok;
			try (InputStream in = new FileInputStream(local)) {
				try (OutputStream out = client.storeFileStream(remotePath)) {
					if (out == null) return fail("Cannot upload to " + remotePath);
					ok = copy(in, out, local.length(), true);
				}
			}
			if (!client.completePendingCommand() || !ok) return fail(ok ? "Upload of " + localPath + " failed" : "Upload of " + localPath + " aborted");
			if (progress != null) progress.EndUploadFile(localPath, local.length());
			return true;
		} catch (Exception e) {
			return fail("Cannot upload " + localPath, e);
		}
	}

	/** Downloads the current remote directory, with all its subdirectories, into localRoot. */
	public boolean DownloadTree(String localRoot) {
		String dir = getCurrentRemoteDir();
		return dir != null && downloadTree(dir, new File(localRoot));
	}

	private boolean downloadTree(String remoteDir, File localDir) {
		try {
			localDir.mkdirs();
			FTPFile[] files = client.listFiles(remoteDir);
			for (FTPFile f : files) {
				String name = f.getName();
				if (name.equals(".") || name.equals("..")) continue;
				String path = remoteDir.endsWith("/") ? remoteDir + name : remoteDir + "/" + name;
				if (f.isDirectory()) {
					if (progress != null && progress.VerifyDownloadDir(path)) continue;
					if (!downloadTree(path, new File(localDir, name))) return false;
				} else if (!GetFile(path, new File(localDir, name).getPath()) && !lastError.endsWith("skipped")) {
					return false;
				}
			}
			return true;
		} catch (Exception e) {
			return fail("Cannot download tree " + remoteDir, e);
		}
	}

	/** The modification time of a file in the current remote directory (MDTM), or null. */
	public CkDateTime GetLastModDtByName(String filename) {
		try {
			java.time.Instant t = client.mdtmInstant(filename);
			if (t == null) {
				fail("MDTM failed for " + filename);
				return null;
			}
			return new CkDateTime(t);
		} catch (Exception e) {
			fail("MDTM failed for " + filename, e);
			return null;
		}
	}

	/** Sets the modification time of a remote file (MFMT). */
	public boolean SetRemoteFileDt(CkDateTime dt, String remoteFilename) {
		try {
			String t = DateTimeFormatter.ofPattern("yyyyMMddHHmmss").withZone(ZoneOffset.UTC).format(dt.toInstant());
			return client.setModificationTime(remoteFilename, t) || fail("MFMT failed for " + remoteFilename);
		} catch (Exception e) {
			return fail("MFMT failed for " + remoteFilename, e);
		}
	}

	/** Lists the current remote directory (without . and ..) and returns the entry count, or -1. */
	public int get_NumFilesAndDirs() {
		try {
			java.util.List<FTPFile> l = new java.util.ArrayList<FTPFile>();
			for (FTPFile f : client.listFiles()) {
				if (f != null && !f.getName().equals(".") && !f.getName().equals("..")) l.add(f);
			}
			listing = l.toArray(new FTPFile[0]);
			return listing.length;
		} catch (Exception e) {
			fail("Directory listing failed", e);
			return -1;
		}
	}

	public String getFilename(int index) {
		return listing[index].getName();
	}

	public long GetSize64(int index) {
		return listing[index].getSize();
	}

	public boolean GetIsDirectory(int index) {
		return listing[index].isDirectory();
	}

	public CkDateTime GetLastModDt(int index) {
		java.util.Calendar c = listing[index].getTimestamp();
		return c == null ? null : new CkDateTime(c.toInstant());
	}
}
