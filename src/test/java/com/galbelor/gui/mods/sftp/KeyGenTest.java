package com.galbelor.gui.mods.sftp;

import static com.galbelor.testing.Windows.all;
import static com.galbelor.testing.Windows.closeMessages;
import static com.galbelor.testing.Windows.showing;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.KeyPair;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The SSH2 key generators (the SFTP one and the Maverick one that the task tree starts): the user
 * names an output file, types a passphrase and presses generate; a private key file protected by
 * the passphrase and its public key file are written, and they belong together. Needs a display.
 */
public class KeyGenTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Fills in the window as a user does, generates, and checks the written pair. */
	private void generate(final JFrame window, String name) throws Exception {
		final File key = new File(tmp.getRoot(), name);
		final File pub = new File(tmp.getRoot(), name + ".pub");
		final String generateText = com.galbelor.gui.MessagesGui.getString("KeyGen.genButton");
		SwingUtilities.invokeLater(() -> {
			List<JTextField> texts = new ArrayList<JTextField>();
			for (JTextField t : all(window, JTextField.class)) if (!(t instanceof JPasswordField)) texts.add(t);
			texts.get(1).setText(key.getPath()); // input file, output file, bits
			for (JPasswordField p : all(window, JPasswordField.class)) p.setText("keypass42");
			for (AbstractButton b : all(window, AbstractButton.class)) if (generateText.equals(b.getText())) b.doClick();
		});
		long end = System.currentTimeMillis() + 20000;
		while (!(key.length() > 0 && pub.length() > 0) && System.currentTimeMillis() < end) {
			SwingUtilities.invokeAndWait(() -> {
				closeMessages();
			});
			Thread.sleep(100);
		}
		Thread.sleep(300);
		SwingUtilities.invokeAndWait(window::dispose);
		assertTrue("private key written", key.length() > 0);
		assertTrue("public key written", pub.length() > 0);

		KeyPair pair = KeyPair.load(new JSch(), key.getPath(), pub.getPath());
		assertTrue("passphrase protected", pair.isEncrypted());
		assertFalse(pair.decrypt("wrong"));
		assertTrue(pair.decrypt("keypass42"));
		String[] pubLine = new String(Files.readAllBytes(pub.toPath())).trim().split("\\s+");
		byte[] blob = pubLine.length > 1 ? Base64.getDecoder().decode(pubLine[1]) : pair.getPublicKeyBlob();
		assertArrayEquals(pair.getPublicKeyBlob(), blob);
	}

	/** Changes the passphrase of the user's own key through the window: the same key is kept, under the new passphrase. */
	private void changePassphrase(final JFrame window) throws Exception {
		final File key = new File(tmp.getRoot(), "own_key");
		KeyPair own = KeyPair.genKeyPair(new JSch(), KeyPair.RSA, 1024);
		own.writePrivateKey(key.getPath(), "oldpass42".getBytes());
		final byte[] before = Files.readAllBytes(key.toPath());
		final String generateText = com.galbelor.gui.MessagesGui.getString("KeyGen.genButton");
		SwingUtilities.invokeLater(() -> {
			all(window, JComboBox.class).get(0).setSelectedIndex(1); // change passphrase
			all(window, JTextField.class).get(0).setText(key.getPath()); // input file
			List<JPasswordField> p = all(window, JPasswordField.class);
			p.get(0).setText("oldpass42");
			p.get(1).setText("newpass42");
			for (AbstractButton b : all(window, AbstractButton.class)) if (generateText.equals(b.getText())) b.doClick();
		});
		long end = System.currentTimeMillis() + 20000;
		while (Arrays.equals(before, Files.readAllBytes(key.toPath())) && System.currentTimeMillis() < end) {
			SwingUtilities.invokeAndWait(() -> closeMessages());
			Thread.sleep(100);
		}
		Thread.sleep(300);
		SwingUtilities.invokeAndWait(window::dispose);
		KeyPair changed = KeyPair.load(new JSch(), key.getPath());
		assertTrue("new passphrase", changed.decrypt("newpass42"));
		assertArrayEquals("the same key", own.getPublicKeyBlob(), changed.getPublicKeyBlob());
	}

	@Test
	public void keyGeneratorsChangePassphraseOfSameKey() throws Exception {
		final JFrame[] w = new JFrame[2];
		SwingUtilities.invokeAndWait(() -> w[0] = new KeyGen());
		changePassphrase(w[0]);
		SwingUtilities.invokeAndWait(() -> w[1] = new com.galbelor.gui.mods.sftp.maverick.KeyGen());
		changePassphrase(w[1]);
	}

	@Test
	public void sftpKeyGeneratorWritesKeyPair() throws Exception {
		final KeyGen[] w = new KeyGen[1];
		SwingUtilities.invokeAndWait(() -> w[0] = new KeyGen());
		generate(w[0], "sftp_key");
	}

	@Test
	public void maverickKeyGeneratorWritesKeyPair() throws Exception {
		final com.galbelor.gui.mods.sftp.maverick.KeyGen[] w = new com.galbelor.gui.mods.sftp.maverick.KeyGen[1];
		SwingUtilities.invokeAndWait(() -> w[0] = new com.galbelor.gui.mods.sftp.maverick.KeyGen());
		generate(w[0], "maverick_key");
	}

	/** With no passphrase typed, closing the "Passphrase is empty" question instead of answering it writes no key. */
	@Test
	public void keyGeneratorsWriteNoKeyWhenTheEmptyPassphraseQuestionIsClosed() throws Exception {
		final JFrame[] w = new JFrame[2];
		SwingUtilities.invokeAndWait(() -> {
			w[0] = new KeyGen();
			w[1] = new com.galbelor.gui.mods.sftp.maverick.KeyGen();
		});
		final String generateText = com.galbelor.gui.MessagesGui.getString("KeyGen.genButton");
		for (final JFrame window : w) {
			final File key = new File(tmp.getRoot(), "empty_key" + window.getClass().getName());
			java.util.Set<Window> before = showing();
			SwingUtilities.invokeLater(() -> {
				List<JTextField> texts = new ArrayList<JTextField>();
				for (JTextField t : all(window, JTextField.class)) if (!(t instanceof JPasswordField)) texts.add(t);
				texts.get(1).setText(key.getPath()); // input file, output file, bits
				for (AbstractButton b : all(window, AbstractButton.class)) if (generateText.equals(b.getText())) b.doClick();
			});
			final Window question = com.galbelor.testing.Windows.waitFor(before, x -> x instanceof JDialog && !all(x, JOptionPane.class).isEmpty());
			SwingUtilities.invokeAndWait(() -> question.dispatchEvent(new WindowEvent(question, WindowEvent.WINDOW_CLOSING)));
			long end = System.currentTimeMillis() + 3000;
			while (key.length() == 0 && System.currentTimeMillis() < end) {
				SwingUtilities.invokeAndWait(() -> closeMessages());
				Thread.sleep(100);
			}
			SwingUtilities.invokeAndWait(window::dispose);
			assertFalse("no key written", key.exists());
		}
	}
}
