package com.galbelor.gui.mods.xml;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

/**
 * Reads a file (one split part of an XML file) into a String in the given encoding; the
 * counterpart of FileSaver.
 */
public class FileLoader {
	File file;
	String encoding;

	public FileLoader(File f, String enc) {
		file = f;
		encoding = enc;
	}

	public String getFileAsString() throws IOException {
		return new String(Files.readAllBytes(file.toPath()), Charset.forName(encoding));
	}
}
