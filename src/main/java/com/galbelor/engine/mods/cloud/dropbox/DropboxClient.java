/*
 * Implements CloudClient with fixed results and no remote calls: getClient hands back the same
 * instance, lookups and listings return null, and every change operation reports false.
 */
package com.galbelor.engine.mods.cloud.dropbox;

import com.galbelor.engine.mods.cloud.core.CloudClient;
import com.galbelor.engine.mods.cloud.core.CloudFile;

import java.io.InputStream;

public class DropboxClient implements CloudClient {

	@Override
	public CloudClient getClient(String cloudName) {
		// The profile name is ignored.
		return this;
	}

	@Override
	public InputStream retrieveFile(CloudFile fileToRetrieve) {
		// Callers must check for null before reading a stream or an array from this client.
		return null;
	}

	@Override
	public boolean storeFile(CloudFile fileToStore, InputStream fileContents) {
		return false;
	}

	@Override
	public boolean renameTo(CloudFile currentFilePath, CloudFile newFilePath) {
		return false;
	}

	@Override
	public boolean mkdir(CloudFile pathToCreate) {
		return false;
	}

	@Override
	public boolean mkdirs(CloudFile pathToCreate) {
		return false;
	}

	@Override
	public String[] list() {
		return null;
	}

	@Override
	public CloudFile[] listFiles(CloudFile folderPath) {
		return null;
	}

	@Override
	public CloudFile[] listRoots() {
		return null;
	}

}
