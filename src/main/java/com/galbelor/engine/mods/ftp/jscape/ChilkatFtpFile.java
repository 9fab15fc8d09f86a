package com.galbelor.engine.mods.ftp.jscape;

/**
 * One entry of a remote directory listing read through CkFtp2: its name, size, modification time
 * (milliseconds since 1970) and kind.
 */
public class ChilkatFtpFile {

	private String filename;
	private long size;
	private long timestamp;
	private boolean directory;
	private boolean link;

	ChilkatFtpFile(String filename, long size, long timestamp, boolean directory, boolean link) {
		this.filename = filename;
		this.size = size;
		this.timestamp = timestamp;
		this.directory = directory;
		this.link = link;
	}

	public String getFilename() {
		return filename;
	}

	public long getSize() {
		return size;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public boolean isDirectory() {
		return directory;
	}

	public boolean isLink() {
		return link;
	}
}
