package com.galbelor.engine.mods.cloud.core;

/**
 * Describes a remote file or folder through the same query methods as java.io.File.
 */
public interface CloudFile {
	public boolean isFile();

	public boolean isDirectory();

	public boolean delete();

	public boolean exists();

	public long lastModified();

	public String getAbsolutePath();

	public String getName();

	public String getParent();

	public CloudFile getParentFile();

	public String getPath();

	public long length();
}
