// Stand-in for the Chilkat library class com.chilkatsoft.CkSFtpFile (no registry serves it): one
// entry of a CkSFtp directory listing, holding the name and the attributes read through JSch.
package com.chilkatsoft;

import com.jcraft.jsch.SftpATTRS;

public class CkSFtpFile {

	private final String name;
	private final SftpATTRS attrs;

	CkSFtpFile(String name, SftpATTRS attrs) {
		this.name = name;
		this.attrs = attrs;
	}

	public String filename() {
		return name;
	}

	public boolean get_IsDirectory() {
		return attrs.isDir();
	}

	public boolean get_IsRegular() {
		return attrs.isReg();
	}

	/** The permission bits (owner, group, world), e.g. 0644. */
	public int get_Permissions() {
		return attrs.getPermissions() & 0777;
	}

	public int get_Size32() {
		return (int) attrs.getSize();
	}

	public long get_Size64() {
		return attrs.getSize();
	}

	public CkDateTime GetLastModifiedDt() {
		CkDateTime dt = new CkDateTime();
		dt.SetFromUnixTime64(false, attrs.getMTime() & 0xffffffffL);
		return dt;
	}
}
