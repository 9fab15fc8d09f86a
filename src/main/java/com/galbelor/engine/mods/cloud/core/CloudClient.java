/*
 * Defines the operations a storage backend offers on CloudFile paths: fetching and storing
 * contents, renaming, creating folders and listing, with getClient returning a client for a named
 * profile.
 */
package com.galbelor.engine.mods.cloud.core;

import java.io.InputStream;

public interface CloudClient {
	public CloudClient getClient(String cloudName);

	public InputStream retrieveFile(CloudFile fileToRetrieve);

	public boolean storeFile(CloudFile fileToStore, InputStream fileContents);

	public boolean renameTo(CloudFile currentFilePath, CloudFile newFilePath);

	public boolean mkdir(CloudFile pathToCreate);

	public boolean mkdirs(CloudFile pathToCreate);
	
	public String[] list();

	public CloudFile[] listFiles(CloudFile folderPath);

	public CloudFile[] listRoots();
}
