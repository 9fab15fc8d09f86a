// Stand-in for the Chilkat library class com.chilkatsoft.CkSFtpDir (no registry serves it): a
// directory listing read by the CkSFtp stand-in through JSch (without "." and "..").
package com.chilkatsoft;

import java.util.List;

public class CkSFtpDir {

	private final List<CkSFtpFile> files;

	CkSFtpDir(List<CkSFtpFile> files) {
		this.files = files;
	}

	public int get_NumFilesAndDirs() {
		return files.size();
	}

	public CkSFtpFile GetFileObject(int index) {
		return files.get(index);
	}
}
