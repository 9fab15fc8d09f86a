// Stand-in for the J2SSH Maverick library (com.maverick / com.sshtools); hands the work on to JSch (com.jcraft.jsch).
package com.sshtools.sftp;

import java.util.Hashtable;
import java.util.Vector;

/** What a directory copy did: paths of new, updated, unchanged and deleted files, failures by path. */
public class DirectoryOperation {
	final Vector<String> newFiles = new Vector<String>();
	final Vector<String> updatedFiles = new Vector<String>();
	final Vector<String> unchangedFiles = new Vector<String>();
	final Vector<String> deletedFiles = new Vector<String>();
	final Hashtable<String, Exception> failedTransfers = new Hashtable<String, Exception>();
	long transferSize;

	public Vector<String> getNewFiles() { return newFiles; }
	public Vector<String> getUpdatedFiles() { return updatedFiles; }
	public Vector<String> getUnchangedFiles() { return unchangedFiles; }
	public Vector<String> getDeletedFiles() { return deletedFiles; }
	public Hashtable<String, Exception> getFailedTransfers() { return failedTransfers; }

	/** Files copied (new and updated). */
	public int getFileCount() {
		return newFiles.size() + updatedFiles.size();
	}

	/** Bytes copied. */
	public long getTransferSize() {
		return transferSize;
	}
}
