/*
 * Recursively lists a remote directory through the given SftpClient. With subDirs true it descends
 * into each subdirectory, and it reports every regular file to observers.
 */
package com.galbelor.engine.mods.sftp;

import com.galbelor.engine.utils.Log;
import com.maverick.sftp.SftpFile;
import com.sshtools.sftp.SftpClient;

import java.util.Observable;

//Walks a remote directory and notifies observers of each file as "dir,filename"

class SFtpFileWalker extends Observable
{

	SftpClient sftpClient;

	public void walk(String dir, boolean subDirs, SftpClient sftpClient)
	{
		this.sftpClient = sftpClient;

		try
		{
			SftpFile dirContent[] = sftpClient.ls(dir);
			for (int i = 0; i < dirContent.length; i++)
			{
				SftpFile tF = dirContent[i];
				if (tF.isDirectory() && subDirs == true)
				{
					// Skipping "." and ".." keeps the walk from revisiting the same or a parent
					// directory forever.
					if(!tF.getFilename().equals(".") && !tF.getFilename().equals(".."))
						walk(dir + "/" + tF.getFilename(), subDirs, this.sftpClient);
				}
				else if(tF.isFile())
				{
					String file = dir + "," + tF.getFilename();
					this.setChanged();
					this.notifyObservers(file);
				}
			}
		}catch(Exception e)
		{
			// A failure ends only this directory's listing, because each recursive call catches
			// its own exception and the parent walk continues.
			Log.debug(e);
		}
	}

}
