package com.galbelor.engine.mods.archive;

import com.galbelor.engine.utils.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a file, trapping any IOException and returning a boolean
 * rather than propagating the exception up the chain.
 */
public class CopyFile{


    /**
     * Buffer size used for I/O
     */
    public static final int BUFFER_SIZE = 4096;

    /**
     * Perform a copy from input to output, using the specified buffer.
     * The streams are not closed.
     * @param in
     * @param out
     * @param buffer
     * @throws java.io.IOException
     */
    private void copyStream(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        int bytesRead;
        while ((bytesRead = in.read(buffer)) != -1) {
            out.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Returns false on any IOException instead of throwing; the target may then be left partly
     * written.
     */
    public boolean copyFile(String sourcePath, String targetPath){
		byte[] buffer = new byte[BUFFER_SIZE];
        try {
                buffer = new byte[BUFFER_SIZE];
                BufferedInputStream in = new BufferedInputStream(
                        new FileInputStream(sourcePath));
                BufferedOutputStream out = new BufferedOutputStream(
                        new FileOutputStream(targetPath));
                copyStream(in, out, buffer);
                // The output is closed before its date is set so that the final flush does not
                // reset the modified time.
                in.close();
                out.close();

				File source = new File(sourcePath);
				File target = new File(targetPath);
				// Copying the source time keeps the newer-than checks in CopyDirTree from seeing
				// the copy as newer.
				target.setLastModified(source.lastModified());

        } catch (IOException e) {
        	Log.debug(e);
			return false;
        }
		return true;
    }
}
