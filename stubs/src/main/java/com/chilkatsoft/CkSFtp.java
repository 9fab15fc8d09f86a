// Stand-in for the Chilkat SSH/SFTP library class com.chilkatsoft.CkSFtp (no registry serves it).
// Everything is handed on to JSch (com.jcraft.jsch): Connect opens the TCP connection,
// AuthenticatePw runs the SSH handshake and password login on it (the host key is accepted
// without a known_hosts check), InitializeSftp opens the sftp channel. A directory "handle" from
// openDir is the directory's path.
package com.chilkatsoft;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpProgressMonitor;
import com.jcraft.jsch.SocketFactory;

public class CkSFtp {

	private String host;
	private int port;
	private Socket socket;
	private Session session;
	private ChannelSftp channel;
	private CkSFtpProgress progress;
	private String lastError = "";
	private String debugLogPath;

	public void put_EventCallbackObject(CkSFtpProgress callback) { progress = callback; }

	public String lastErrorText() { return lastError; }

	private boolean fail(String what, Exception e) {
		lastError = what + ": " + e;
		return false;
	}

	/** The session log: JSch's log lines for the session are appended to this file. */
	public void put_DebugLogFilePath(String path) { debugLogPath = path; }

	public boolean Connect(String hostname, int p) {
		try {
			host = hostname;
			port = p;
			socket = new Socket();
			socket.connect(new InetSocketAddress(hostname, p), 30000);
			return true;
		} catch (Exception e) {
			return fail("Failed to connect to " + hostname + ":" + p, e);
		}
	}

	public boolean AuthenticatePw(String username, String password) {
		try {
			final Socket s = socket;
			session = new JSch().getSession(username, host, port);
			session.setSocketFactory(new SocketFactory() {
				public Socket createSocket(String h, int p) { return s; }
				public InputStream getInputStream(Socket so) throws java.io.IOException { return so.getInputStream(); }
				public OutputStream getOutputStream(Socket so) throws java.io.IOException { return so.getOutputStream(); }
			});
			if (debugLogPath != null)
				session.setLogger(new com.jcraft.jsch.Logger() {
					public boolean isEnabled(int level) { return true; }
					public void log(int level, String message) {
						try {
							java.nio.file.Files.write(java.nio.file.Paths.get(debugLogPath), (message + System.lineSeparator()).getBytes(),
									java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
						} catch (java.io.IOException e) {
						}
					}
				});
			session.setPassword(password);
			session.setConfig("StrictHostKeyChecking", "no");
			session.setConfig("PreferredAuthentications", "password,keyboard-interactive");
			session.connect(30000);
			return true;
		} catch (Exception e) {
			return fail("Authentication failed for " + username, e);
		}
	}

	public boolean InitializeSftp() {
		try {
			channel = (ChannelSftp) session.openChannel("sftp");
			channel.connect(30000);
			return true;
		} catch (Exception e) {
			return fail("Failed to start the sftp subsystem", e);
		}
	}

	public boolean get_IsConnected() {
		return session != null && session.isConnected();
	}

	public void Disconnect() {
		if (channel != null) channel.disconnect();
		if (session != null) session.disconnect();
	}

	public String realPath(String originalPath, String composePath) {
		try {
			return channel.realpath(composePath.length() == 0 ? originalPath : originalPath + "/" + composePath);
		} catch (Exception e) {
			fail("realPath failed for " + originalPath, e);
			return null;
		}
	}

	/** Returns the handle of a directory (its path), or null if it is no directory. */
	public String openDir(String path) {
		try {
			if (channel.stat(path).isDir()) return path;
			lastError = "Not a directory: " + path;
		} catch (Exception e) {
			fail("Cannot open directory " + path, e);
		}
		return null;
	}

	/** A handle is only the directory's path, so there is nothing to release. */
	public boolean CloseHandle(String handle) {
		return true;
	}

	public CkSFtpDir ReadDir(String handle) {
		try {
			List<CkSFtpFile> files = new ArrayList<CkSFtpFile>();
			for (Object o : (Vector<?>) channel.ls(handle)) {
				ChannelSftp.LsEntry e = (ChannelSftp.LsEntry) o;
				if (!e.getFilename().equals(".") && !e.getFilename().equals(".."))
					files.add(new CkSFtpFile(e.getFilename(), e.getAttrs()));
			}
			return new CkSFtpDir(files);
		} catch (Exception e) {
			fail("Cannot read directory " + handle, e);
			return null;
		}
	}

	private SftpATTRS attrs(String path, boolean followLinks) throws Exception {
		return followLinks ? channel.stat(path) : channel.lstat(path);
	}

	/** -1 error, 0 missing, 1 regular file, 2 directory, 3 symbolic link, 4 other. */
	public int FileExists(String path, boolean followLinks) {
		try {
			SftpATTRS a = attrs(path, followLinks);
			return a.isReg() ? 1 : a.isDir() ? 2 : a.isLink() ? 3 : 4;
		} catch (com.jcraft.jsch.SftpException e) {
			if (e.id == ChannelSftp.SSH_FX_NO_SUCH_FILE) return 0;
			fail("Cannot stat " + path, e);
			return -1;
		} catch (Exception e) {
			fail("Cannot stat " + path, e);
			return -1;
		}
	}

	public int GetFilePermissions(String path, boolean followLinks, boolean isHandle) {
		try {
			return attrs(path, followLinks).getPermissions() & 0777;
		} catch (Exception e) {
			fail("Cannot stat " + path, e);
			return -1;
		}
	}

	public CkDateTime GetFileLastModifiedDt(String path, boolean followLinks, boolean isHandle) {
		try {
			CkDateTime dt = new CkDateTime();
			dt.SetFromUnixTime64(false, attrs(path, followLinks).getMTime() & 0xffffffffL);
			return dt;
		} catch (Exception e) {
			fail("Cannot stat " + path, e);
			return null;
		}
	}

	public long GetFileSize64(String path, boolean followLinks, boolean isHandle) {
		try {
			return attrs(path, followLinks).getSize();
		} catch (Exception e) {
			fail("Cannot stat " + path, e);
			return -1;
		}
	}

	public boolean SetLastModifiedDt(String path, boolean isHandle, CkDateTime dt) {
		try {
			channel.setMtime(path, (int) dt.GetAsUnixTime64(false));
			return true;
		} catch (Exception e) {
			return fail("Cannot set the time of " + path, e);
		}
	}

	public boolean SetPermissions(String path, boolean isHandle, int permissions) {
		try {
			channel.chmod(permissions, path);
			return true;
		} catch (Exception e) {
			return fail("Cannot set the permissions of " + path, e);
		}
	}

	public boolean CreateDir(String path) {
		try {
			channel.mkdir(path);
			return true;
		} catch (Exception e) {
			return fail("Cannot create " + path, e);
		}
	}

	public boolean RemoveDir(String path) {
		try {
			channel.rmdir(path);
			return true;
		} catch (Exception e) {
			return fail("Cannot remove " + path, e);
		}
	}

	public boolean RemoveFile(String path) {
		try {
			channel.rm(path);
			return true;
		} catch (Exception e) {
			return fail("Cannot remove " + path, e);
		}
	}

	public boolean RenameFileOrDir(String oldPath, String newPath) {
		try {
			channel.rename(oldPath, newPath);
			return true;
		} catch (Exception e) {
			return fail("Cannot rename " + oldPath, e);
		}
	}

	public boolean UploadFileByName(String remotePath, String localPath) {
		try {
			channel.put(localPath, remotePath, monitor(true), ChannelSftp.OVERWRITE);
			return true;
		} catch (Exception e) {
			return fail("Cannot upload " + localPath + " to " + remotePath, e);
		}
	}

	public boolean DownloadFileByName(String remotePath, String localPath) {
		try {
			channel.get(remotePath, localPath, monitor(false));
			return true;
		} catch (Exception e) {
			return fail("Cannot download " + remotePath + " to " + localPath, e);
		}
	}

	/** Hands JSch's transfer counts on to the progress callback; a true answer cancels. */
	private SftpProgressMonitor monitor(final boolean upload) {
		return new SftpProgressMonitor() {
			long total, done, start;
			int lastPct = -1;

			public void init(int op, String src, String dest, long max) {
				total = max;
				start = System.currentTimeMillis();
			}

			public boolean count(long n) {
				done += n;
				if (progress == null) return true;
				if (progress.AbortCheck()) return false;
				int pct = total > 0 ? (int) (done * 100 / total) : 0;
				if (pct != lastPct) {
					lastPct = pct;
					long rate = done * 1000 / Math.max(1, System.currentTimeMillis() - start);
					if (upload) progress.UploadRate(done, rate); else progress.DownloadRate(done, rate);
					return !progress.PercentDone(pct);
				}
				return true;
			}

			public void end() {
			}
		};
	}
}
