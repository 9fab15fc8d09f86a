/*
 * Picks a storage client from the prefix of a connection profile name.
 */
package com.galbelor.engine.mods.cloud.core;

import com.galbelor.engine.mods.cloud.dropbox.DropboxClient;
import com.galbelor.engine.mods.cloud.samba.SambaClient;

public class CloudFactory {
	public static final String SAMBA = "SAMBA";
	public static final String DROPBOX = "DROPBOX";
	public static final String GDRIVE = "GDRIVE";
	public static final String AMAZONS3 = "AMAZONS3";
	
	public static CloudClient getCloudClient(String connectionProfileName){
		// The prefix match is case-sensitive; "DROPBOX_work" gives DropboxClient, while anything
		// not starting with SAMBA or DROPBOX, including GDRIVE and AMAZONS3 names, falls through
		// to SambaClient.
		if(connectionProfileName.startsWith(SAMBA)){
			return new SambaClient().getClient(connectionProfileName);
		}else if(connectionProfileName.startsWith(DROPBOX)){
			return new DropboxClient().getClient(connectionProfileName);
		}
		
		// return default samba
		return new SambaClient().getClient(connectionProfileName);
	}

}
