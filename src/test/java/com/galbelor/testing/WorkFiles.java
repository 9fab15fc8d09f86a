package com.galbelor.testing;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.UtilityMethods;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Properties;
import java.util.stream.Stream;

/** The files the tests hand to the program: properties files (profiles, settings, task files), text files. */
public final class WorkFiles {

	private WorkFiles() {
	}

	/** Writes p to f, replacing f, making its folder. */
	public static void writeProperties(File f, Properties p) throws IOException {
		f.getAbsoluteFile().getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			p.store(out, null);
		}
	}

	/** Writes text (UTF-8) to f, making its folder, and sets its modification time. */
	public static File write(File f, String text, long modified) throws IOException {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		f.setLastModified(modified);
		return f;
	}

	/** The text (UTF-8) of a file. */
	public static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/** A profile's host (127.0.0.1), port, username (tester) and password entries. */
	public static Properties loopbackProfile(String name, int port, String password) {
		Properties p = new Properties();
		p.setProperty(name + "_host", "127.0.0.1");
		p.setProperty(name + "_port", Integer.toString(port));
		p.setProperty(name + "_username", "tester");
		p.setProperty(name + "_password", password);
		return p;
	}

	/** An empty file of that name in the working folder (emptied when it is there). */
	public static File emptyFile(String name) throws IOException {
		File f = new File(name).getAbsoluteFile();
		f.delete();
		f.createNewFile();
		return f;
	}

	/** Adds p to the properties file as the program loads and saves it, making its folder. */
	public static void addProperties(String file, String header, Properties p) {
		new File(file).getAbsoluteFile().getParentFile().mkdirs();
		Properties all = UtilityMethods.loadProperties(file, null);
		all.putAll(p);
		UtilityMethods.saveProperties(all, file, header);
	}

	/**
	 * Makes the GnuPG home that the program opens (GNUPGHOME, which the pom sets to a folder of the tests)
	 * anew, empty and usable by its owner only, and stores the key store settings that run gpg on it.
	 */
	public static File gnupgHome() throws IOException {
		String store = System.getenv("GNUPGHOME");
		if (store == null) throw new IllegalStateException("GNUPGHOME is not set: the tests keep off the user's GnuPG home");
		File home = new File(store);
		if (home.exists()) try (Stream<Path> all = Files.walk(home.toPath())) {
			all.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
		home.mkdirs();
		home.setReadable(false, false);
		home.setReadable(true, true);
		home.setWritable(false, false);
		home.setWritable(true, true);
		home.setExecutable(false, false);
		home.setExecutable(true, true);
		Properties keyStore = new Properties();
		keyStore.setProperty("SHELL_COMMAND", "env GNUPGHOME=" + home.getAbsolutePath() + " bash");
		keyStore.setProperty("PASSPHRASE_METHOD", "PASSPHRASE_FILE");
		keyStore.setProperty("COMMAND_TIME", "120");
		UtilityMethods.saveProperties(keyStore, Paths.KEYSTORE_SETTINGS_FILEPATH, "KEYSTORE");
		return home;
	}

	/** The encryption profiles to (Encrypt for identity, not armored) and from (Decrypt with passphrase), as the profile tab stores them. */
	public static void encryptionProfiles(String to, String from, String identity, String passphrase) {
		Properties profiles = new Properties();
		profiles.setProperty("profile_" + to, to);
		profiles.setProperty(to + "_encryptionMethod", "Encrypt");
		profiles.setProperty(to + "_recipientIdentity", identity);
		profiles.setProperty(to + "_armor", "false");
		profiles.setProperty("profile_" + from, from);
		profiles.setProperty(from + "_encryptionMethod", "Decrypt");
		profiles.setProperty(from + "_recipientIdentity", identity);
		profiles.setProperty(from + "_password", passphrase);
		UtilityMethods.saveProperties(profiles, Paths.ENCRYPTION_PROFILES_FILEPATH, "Encryption_Profiles");
	}
}
