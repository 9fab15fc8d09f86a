// Stand-in for the Chilkat zip library class com.chilkatsoft.CkZip (no registry serves it).
// Writing, reading and AES/standard zip encryption are handed on to zip4j
// (net.lingala.zip4j); an empty archive is written with java.util.zip.
// Encryption values: 0 none, 1 standard zip crypto, 4 AES (key length 128, 192 or 256).
package com.chilkatsoft;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.AesKeyStrength;
import net.lingala.zip4j.model.enums.EncryptionMethod;

public class CkZip {

	private String fileName = "";
	private String appendFromDir = "";
	private int encryption = 0;
	private int encryptKeyLength = 128;
	private String encryptPassword = "";
	private String decryptPassword = "";
	private String lastError = "";
	// pending entries: local file and the name it gets in the archive
	private final List<File> files = new ArrayList<File>();
	private final List<String> names = new ArrayList<String>();

	/** The stand-in holds no licence of its own; any code is taken. */
	public boolean UnlockComponent(String unlockCode) {
		return true;
	}

	public boolean NewZip(String zipPath) {
		fileName = zipPath;
		files.clear();
		names.clear();
		lastError = "";
		return true;
	}

	public boolean OpenZip(String zipPath) {
		NewZip(zipPath);
		try (ZipFile zf = new ZipFile(zipPath)) {
			if (!zf.isValidZipFile()) {
				lastError = "Not a valid zip archive: " + zipPath;
				return false;
			}
			encryption = 0;
			for (FileHeader h : zf.getFileHeaders()) {
				if (h.isEncrypted()) {
					encryption = h.getEncryptionMethod() == EncryptionMethod.AES ? 4 : 1;
				}
			}
			return true;
		} catch (Exception e) {
			lastError = "Failed to open zip " + zipPath + ": " + e.getMessage();
			return false;
		}
	}

	public void CloseZip() {
		NewZip("");
	}

	public void put_AppendFromDir(String dir) {
		appendFromDir = dir;
	}

	/** Queues a file (or a directory tree) for the archive; written by WriteZipAndClose. */
	public boolean AppendOneFileOrDir(String fileOrDirPath, boolean saveExtraPath) {
		File f = new File(fileOrDirPath);
		if (!f.isAbsolute() && appendFromDir.length() > 0) {
			f = new File(appendFromDir, fileOrDirPath);
		}
		if (!f.exists()) {
			lastError = "File not found: " + f.getPath();
			return false;
		}
		String base = saveExtraPath ? fileOrDirPath.replace(File.separatorChar, '/') : f.getName();
		while (base.startsWith("/")) base = base.substring(1);
		try (Stream<Path> s = Files.walk(f.toPath())) {
			for (Path p : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
				String rel = f.toPath().relativize(p).toString().replace(File.separatorChar, '/');
				files.add(p.toFile());
				names.add(rel.length() == 0 ? base : base + "/" + rel);
			}
			return true;
		} catch (Exception e) {
			lastError = e.toString();
			return false;
		}
	}

	public boolean WriteZipAndClose() {
		File zip = new File(fileName);
		try {
			if (zip.exists() && !zip.delete()) {
				lastError = "Cannot replace " + fileName;
				return false;
			}
			if (files.isEmpty()) {
				new java.util.zip.ZipOutputStream(new FileOutputStream(zip)).close();
				return true;
			}
			char[] pw = encryption != 0 ? encryptPassword.toCharArray() : null;
			try (ZipFile zf = new ZipFile(zip, pw)) {
				for (int i = 0; i < files.size(); i++) {
					ZipParameters p = new ZipParameters();
					p.setFileNameInZip(names.get(i));
					if (encryption != 0) {
						p.setEncryptFiles(true);
						p.setEncryptionMethod(encryption == 4 ? EncryptionMethod.AES : EncryptionMethod.ZIP_STANDARD);
						p.setAesKeyStrength(encryptKeyLength == 128 ? AesKeyStrength.KEY_STRENGTH_128
								: encryptKeyLength == 192 ? AesKeyStrength.KEY_STRENGTH_192 : AesKeyStrength.KEY_STRENGTH_256);
					}
					zf.addFile(files.get(i), p);
				}
			}
			return true;
		} catch (Exception e) {
			lastError = "Failed to write zip " + fileName + ": " + e.getMessage();
			return false;
		}
	}

	/** Extracts every entry under dirPath; returns the number of entries, or -1 on failure. */
	public int Unzip(String dirPath) {
		char[] pw = decryptPassword.length() > 0 ? decryptPassword.toCharArray() : null;
		try (ZipFile zf = new ZipFile(fileName, pw)) {
			int n = zf.getFileHeaders().size();
			zf.extractAll(dirPath);
			return n;
		} catch (Exception e) {
			lastError = "Failed to unzip " + fileName + ": " + e.getMessage();
			return -1;
		}
	}

	public void put_Encryption(int value) {
		encryption = value;
	}

	public int get_Encryption() {
		return encryption;
	}

	public void put_EncryptKeyLength(int bits) {
		encryptKeyLength = bits;
	}

	public void put_EncryptPassword(String password) {
		encryptPassword = password;
	}

	public void put_DecryptPassword(String password) {
		decryptPassword = password;
	}

	public String fileName() {
		return fileName;
	}

	public String lastErrorText() {
		return lastError;
	}
}
