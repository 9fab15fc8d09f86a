// Stand-in for the J2SSH Maverick library (com.maverick / com.sshtools); hands the work on to JSch (com.jcraft.jsch).
package com.sshtools.sftp;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpException;
import com.maverick.sftp.FileTransferProgress;
import com.maverick.sftp.SftpFile;
import com.maverick.sftp.SftpStatusException;
import com.maverick.sftp.SftpSubsystemChannel;
import com.maverick.sftp.TransferCancelledException;
import com.maverick.ssh.ChannelOpenException;
import com.maverick.ssh.SshClient;
import com.maverick.ssh.SshException;
import com.maverick.ssh2.Ssh2Session;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An SFTP client on its own session channel of an SshClient (a JSch ChannelSftp). Transfer mode 1
 * is binary, 2 is text (line ends made the remote EOL on put, the local one on get); the remote
 * EOL is 1 = CRLF, 2 = LF, 3 = CR. Relative local paths are taken from the lcd directory.
 */
public class SftpClient {
	private final Ssh2Session session;
	private final SftpSubsystemChannel subsystem;
	private final ChannelSftp sftp;
	private File lcd = new File(System.getProperty("user.dir"));
	private int transferMode = 1;
	private byte[] remoteEol = { '\n' };
	private int umask = -1;

	public SftpClient(SshClient ssh) throws SshException, ChannelOpenException {
		session = (Ssh2Session) ssh.openSessionChannel();
		try {
			session.startSubsystem("sftp");
			subsystem = new SftpSubsystemChannel(session);
		} catch (SshException e) {
			session.close();
			throw e;
		}
		sftp = subsystem.getChannel();
	}

	public SftpSubsystemChannel getSubsystemChannel() {
		return subsystem;
	}

	public void cd(String dir) throws SftpStatusException, SshException {
		try {
			sftp.cd(dir);
		} catch (SftpException e) {
			throw SftpSubsystemChannel.status(e, dir);
		}
	}

	public void cdup() throws SftpStatusException, SshException {
		cd("..");
	}

	public String pwd() {
		try {
			return sftp.pwd();
		} catch (SftpException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public void lcd(String dir) throws SftpStatusException {
		File f = local(dir);
		if (!f.isDirectory())
			throw new SftpStatusException(dir + " is not a local directory");
		lcd = f;
	}

	public SftpFile[] ls() throws SftpStatusException, SshException {
		return ls(pwd());
	}

	/** The entries of the directory, . and .. included when the server lists them. */
	public SftpFile[] ls(String dir) throws SftpStatusException, SshException {
		String abs = dir.startsWith("/") ? dir : pwd() + "/" + dir;
		try {
			List<SftpFile> files = new ArrayList<SftpFile>();
			for (ChannelSftp.LsEntry e : sftp.ls(dir))
				files.add(subsystem.file(abs, e));
			return files.toArray(new SftpFile[0]);
		} catch (SftpException e) {
			throw SftpSubsystemChannel.status(e, dir);
		}
	}

	public void setTransferMode(int mode) {
		transferMode = mode;
	}

	public void setRemoteEOL(int eol) {
		remoteEol = eol == 1 ? new byte[] { '\r', '\n' } : eol == 3 ? new byte[] { '\r' } : new byte[] { '\n' };
	}

	/** Octal, e.g. 022; files and directories made later get 0666 / 0777 less these bits. */
	public void umask(String mask) {
		umask = Integer.parseInt(mask.trim(), 8);
	}

	/** Into the lcd directory, under the remote name. */
	public void get(String remote) throws FileNotFoundException, SftpStatusException, SshException, TransferCancelledException {
		get(remote, new File(lcd, new SftpFile(remote, null).getFilename()).getPath(), null);
	}

	public void get(String remote, String local, FileTransferProgress progress)
			throws FileNotFoundException, SftpStatusException, SshException, TransferCancelledException {
		File dest = local(local);
		if (dest.isDirectory())
			dest = new File(dest, new SftpFile(remote, null).getFilename());
		try {
			long size = sftp.stat(remote).getSize();
			try (InputStream in = sftp.get(remote);
					OutputStream out = text(new FileOutputStream(dest), System.lineSeparator().getBytes())) {
				copy(in, out, size, remote, progress);
			}
		} catch (SftpException e) {
			throw SftpSubsystemChannel.status(e, remote);
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			throw new SshException(e.getMessage(), e);
		}
	}

	/** remote may be a directory: the file then goes into it under its local name. */
	public void put(String local, String remote, FileTransferProgress progress)
			throws FileNotFoundException, SftpStatusException, SshException, TransferCancelledException {
		File src = local(local);
		if (!src.isFile())
			throw new FileNotFoundException(src.getPath());
		String dest = remote;
		try {
			if (sftp.stat(remote).isDir())
				dest = (remote.endsWith("/") ? remote : remote + "/") + src.getName();
		} catch (SftpException e) {
			// no such remote path yet: it is the new file's name
		}
		try (InputStream in = new FileInputStream(src); OutputStream out = text(new BufferedOutputStream(sftp.put(dest), 32768), remoteEol)) {
			copy(in, out, src.length(), dest, progress);
		} catch (SftpException e) {
			throw SftpSubsystemChannel.status(e, dest);
		} catch (IOException e) {
			throw new SshException(e.getMessage(), e);
		}
		if (umask >= 0)
			chmod(0666 & ~umask, dest);
	}

	private OutputStream text(OutputStream out, byte[] eol) {
		return transferMode == 2 ? new EolOutputStream(out, eol) : out;
	}

	private void copy(InputStream in, OutputStream out, long total, String name, FileTransferProgress progress)
			throws IOException, TransferCancelledException {
		if (progress != null)
			progress.started(total, name);
		byte[] buf = new byte[32768];
		long done = 0;
		int n;
		while ((n = in.read(buf)) != -1) {
			if (progress != null && progress.isCancelled())
				throw new TransferCancelledException("The transfer of " + name + " was cancelled");
			out.write(buf, 0, n);
			done += n;
			if (progress != null)
				progress.progressed(done);
		}
		out.flush();
		if (progress != null)
			progress.completed();
	}

	public void mkdir(String dir) throws SftpStatusException, SshException {
		subsystem.makeDirectory(dir);
		if (umask >= 0)
			chmod(0777 & ~umask, dir);
	}

	/** Makes the directory and any missing parents. */
	public void mkdirs(String dir) throws SftpStatusException, SshException {
		String path = dir.startsWith("/") ? "" : null;
		for (String part : dir.split("/")) {
			if (part.length() == 0)
				continue;
			path = path == null ? part : path + "/" + part;
			try {
				sftp.stat(path);
			} catch (SftpException e) {
				mkdir(path);
			}
		}
	}

	public void rename(String oldPath, String newPath) throws SftpStatusException, SshException {
		try {
			sftp.rename(oldPath, newPath);
		} catch (SftpException e) {
			throw SftpSubsystemChannel.status(e, oldPath);
		}
	}

	/** Removes a file or an empty directory. */
	public void rm(String path) throws SftpStatusException, SshException {
		rm(path, false, false);
	}

	/** recurse: a directory's contents go first; force: a failing entry does not stop the rest. */
	public void rm(String path, boolean force, boolean recurse) throws SftpStatusException, SshException {
		try {
			if (!sftp.lstat(path).isDir()) {
				sftp.rm(path);
				return;
			}
			if (recurse)
				for (SftpFile f : ls(path)) {
					if (f.getFilename().equals(".") || f.getFilename().equals(".."))
						continue;
					try {
						rm(f.getAbsolutePath(), force, true);
					} catch (SftpStatusException e) {
						if (!force)
							throw e;
					}
				}
			sftp.rmdir(path);
		} catch (SftpException e) {
			throw SftpSubsystemChannel.status(e, path);
		}
	}

	public void chmod(int permissions, String path) throws SftpStatusException, SshException {
		try {
			sftp.chmod(permissions, path);
		} catch (SftpException e) {
			throw SftpSubsystemChannel.status(e, path);
		}
	}

	public void quit() throws SshException {
		session.close();
	}

	public boolean isClosed() {
		return sftp.isClosed() || !sftp.isConnected();
	}

	/**
	 * Downloads remoteDir into localDir (and its subdirectories with recurse). A file is copied
	 * unless a local file of the same size and modification second stands; sync deletes local
	 * files that the remote side lacks; without commit nothing is changed, only reported.
	 */
	public DirectoryOperation copyRemoteDirectory(String remoteDir, String localDir, boolean recurse, boolean sync,
			boolean commit, FileTransferProgress progress)
			throws FileNotFoundException, SftpStatusException, SshException, TransferCancelledException {
		DirectoryOperation op = new DirectoryOperation();
		copyRemote(subsystem.openDirectory(remoteDir).getAbsolutePath(), local(localDir), recurse, sync, commit, progress, op);
		return op;
	}

	private void copyRemote(String rdir, File ldir, boolean recurse, boolean sync, boolean commit, FileTransferProgress progress,
			DirectoryOperation op) throws SftpStatusException, SshException, TransferCancelledException {
		if (commit)
			ldir.mkdirs();
		Set<String> names = new HashSet<String>();
		for (SftpFile f : entries(rdir).values()) {
			names.add(f.getFilename());
			File lf = new File(ldir, f.getFilename());
			if (f.isDirectory()) {
				if (recurse)
					copyRemote(f.getAbsolutePath(), lf, recurse, sync, commit, progress, op);
				continue;
			}
			if (!f.isFile())
				continue;
			long size = f.getAttributes().getSize().longValue();
			long mtime = f.getAttributes().getModifiedTime().longValue();
			if (lf.isFile() && lf.length() == size && lf.lastModified() / 1000 == mtime) {
				op.unchangedFiles.add(f.getAbsolutePath());
				continue;
			}
			boolean existed = lf.exists();
			if (commit)
				try {
					get(f.getAbsolutePath(), lf.getPath(), progress);
					lf.setLastModified(mtime * 1000);
					op.transferSize += size;
				} catch (FileNotFoundException | SftpStatusException e) {
					op.failedTransfers.put(f.getAbsolutePath(), e);
					continue;
				}
			(existed ? op.updatedFiles : op.newFiles).add(f.getAbsolutePath());
		}
		File[] locals = ldir.listFiles();
		if (sync && locals != null)
			for (File lf : locals)
				if (!names.contains(lf.getName()) && (recurse || lf.isFile())) {
					if (commit)
						deleteLocal(lf);
					op.deletedFiles.add(lf.getPath());
				}
	}

	/**
	 * Uploads localDir into remoteDir, the same way as copyRemoteDirectory the other way round;
	 * uploaded files get the local modification time.
	 */
	public DirectoryOperation copyLocalDirectory(String localDir, String remoteDir, boolean recurse, boolean sync,
			boolean commit, FileTransferProgress progress)
			throws FileNotFoundException, SftpStatusException, SshException, TransferCancelledException {
		DirectoryOperation op = new DirectoryOperation();
		String rdir = remoteDir.startsWith("/") ? remoteDir : pwd() + "/" + remoteDir;
		copyLocal(local(localDir), rdir, recurse, sync, commit, progress, op);
		return op;
	}

	private void copyLocal(File ldir, String rdir, boolean recurse, boolean sync, boolean commit, FileTransferProgress progress,
			DirectoryOperation op) throws FileNotFoundException, SftpStatusException, SshException, TransferCancelledException {
		File[] locals = ldir.listFiles();
		if (locals == null)
			throw new FileNotFoundException(ldir.getPath());
		Map<String, SftpFile> remote = new HashMap<String, SftpFile>();
		try {
			sftp.stat(rdir);
			remote = entries(rdir);
		} catch (SftpException e) {
			if (commit)
				mkdirs(rdir);
		}
		for (File lf : locals) {
			String rpath = rdir + "/" + lf.getName();
			SftpFile rf = remote.get(lf.getName());
			if (lf.isDirectory()) {
				if (recurse)
					copyLocal(lf, rpath, recurse, sync, commit, progress, op);
				continue;
			}
			if (rf != null && rf.isFile() && rf.getAttributes().getSize().longValue() == lf.length()
					&& rf.getAttributes().getModifiedTime().longValue() == lf.lastModified() / 1000) {
				op.unchangedFiles.add(lf.getPath());
				continue;
			}
			if (commit)
				try {
					put(lf.getPath(), rpath, progress);
					sftp.setMtime(rpath, (int) (lf.lastModified() / 1000));
					op.transferSize += lf.length();
				} catch (SftpException | FileNotFoundException | SftpStatusException e) {
					op.failedTransfers.put(lf.getPath(), e);
					continue;
				}
			(rf == null ? op.newFiles : op.updatedFiles).add(lf.getPath());
		}
		if (sync)
			for (SftpFile rf : remote.values())
				if (!new File(ldir, rf.getFilename()).exists() && (recurse || rf.isFile())) {
					if (commit)
						rm(rf.getAbsolutePath(), true, true);
					op.deletedFiles.add(rf.getAbsolutePath());
				}
	}

	/** The entries of a remote directory by name, without . and .. */
	private Map<String, SftpFile> entries(String dir) throws SftpStatusException, SshException {
		Map<String, SftpFile> m = new HashMap<String, SftpFile>();
		for (SftpFile f : ls(dir))
			if (!f.getFilename().equals(".") && !f.getFilename().equals(".."))
				m.put(f.getFilename(), f);
		return m;
	}

	private static void deleteLocal(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				deleteLocal(c);
		f.delete();
	}

	private File local(String path) {
		File f = new File(path);
		return f.isAbsolute() ? f : new File(lcd, path);
	}

	/** Turns each line end (CRLF, CR or LF) into eol. */
	private static class EolOutputStream extends FilterOutputStream {
		private final byte[] eol;
		private boolean cr;

		EolOutputStream(OutputStream out, byte[] eol) {
			super(out);
			this.eol = eol;
		}

		public void write(int b) throws IOException {
			if (b == '\n') {
				out.write(eol);
				cr = false;
				return;
			}
			if (cr)
				out.write(eol);
			cr = b == '\r';
			if (!cr)
				out.write(b);
		}

		public void close() throws IOException {
			if (cr)
				out.write(eol);
			cr = false;
			super.close();
		}
	}
}
