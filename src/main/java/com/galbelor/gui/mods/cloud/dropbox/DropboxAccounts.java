/*
 * Shows a modeless dialog listing Dropbox account names read from the cloud profiles properties
 * file, with every button routed through one ActionListener. The constructor builds the layout and
 * fills the combo box through loadStartupData, which calls the static getDropBoxAccounts. It only
 * then shows the window. removeAccount takes the selected name out of the combo box after a
 * confirmation prompt, and cancel closes the dialog.
 */
package com.galbelor.gui.mods.cloud.dropbox;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class DropboxAccounts extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;

	JButton cancelButton;

	JButton addAccountButton;

	JButton testButton;

	JButton removeButton;

	/**
	 * Editable, so the selected item may be typed text that is not one of the loaded names.
	 */
	JComboBox accountsBox;

	public DropboxAccounts(JFrame frame)
	{
		super(frame, MessagesGui.getString("Automize.emailProfiles"), false);

		setBounds(new Rectangle(0, 0, 300, 200));
		getContentPane().setLayout(new BorderLayout(10, 10));

		cancelButton = new JButton(MessagesGui.getString("All.cancel"));
		addAccountButton = new JButton("Add");
		testButton = new JButton("Test");
		removeButton = new JButton("Remove");
		JLabel accountLabel = new JLabel("Dropbox Account");

		accountsBox = new JComboBox();
		accountsBox.setEditable(true);

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(addAccountButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(removeButton);
		buttonPanel.add(new FeedBack(getClass()
				.getName()).getButton());
		getContentPane().add(buttonPanel, BorderLayout.NORTH);

		JPanel accountPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JPanel spacerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

		accountPanel.add(accountLabel);
		accountPanel.add(accountsBox);
		accountPanel.add(testButton);

		JPanel centerPanel = new JPanel(new GridLayout(6, 1, 0, 0));
		centerPanel.add(accountPanel);
		centerPanel.add(spacerPanel);

		getContentPane().add(centerPanel, BorderLayout.CENTER);

		addAccountButton.addActionListener(this);
		cancelButton.addActionListener(this);
		testButton.addActionListener(this);
		removeButton.addActionListener(this);

		pack();
		GuiUtils.centerMe(this);
		// Loaded before setVisible so the list is already filled when the dialog first appears.
		loadStartupData();
		this
				.setVisible(true);
		new HelpFile(this);
		GuiUtils.addEscapeListener(this);

	}

	/**
	 * Dispatches on the event source object rather than the action command, so changing a button
	 * label does not affect routing.
	 */
	public void actionPerformed(ActionEvent ae)
	{
		Object cmd = ae.getSource();
		if (cmd.equals(addAccountButton))
		{
		}
		else if (cmd.equals(removeButton))
		{
			removeAccount();
		}
		else if (cmd.equals(cancelButton))
		{
			cancel();
		}

		else if (cmd.equals(testButton))
		{
			test();
		}

	}

	private void test()
	{

	}

	void cancel()
	{
		dispose();
	}

	/**
	 * Any exception is only logged, leaving the combo box with whatever names were added before
	 * it.
	 */
	private void loadStartupData()
	{
		try
		{
			ArrayList<String> list = getDropBoxAccounts();
			for (int i = 0; i < list.size(); i++)
			{
				accountsBox.addItem(list.get(i));
			}

		}
		catch (Exception e)
		{
			Log.debug(e);

		}

	}

	/**
	 * Names come back in whatever order Properties enumerates its keys, which need not match the
	 * file; there are no duplicates because property keys are unique.
	 */
	public static ArrayList<String> getDropBoxAccounts()
	{
		ArrayList<String> list = new ArrayList<String>();

		try
		{
			Properties props = UtilityMethods.loadProperties(
					Paths.CLOUD_PROFILES_FILEPATH, null);

			// When the file did not exist, createNewFile creates it empty and returns true, so an
			// empty list is returned; otherwise the properties are reloaded from the existing
			// file.
			if (new File(Paths.CLOUD_PROFILES_FILEPATH).createNewFile())
			{
				return list;
			}
			else
				props = UtilityMethods.loadProperties(
						Paths.CLOUD_PROFILES_FILEPATH, null);

			Enumeration enumer = props.propertyNames();

			while (enumer.hasMoreElements())
			{
				String key = (String) enumer.nextElement();
				// Example: the key "DROPBOX_work" yields "work"; a key that is exactly "DROPBOX"
				// makes substring throw, and the catch then returns the names gathered so far.
				if (key.startsWith("DROPBOX"))
				{
					// Strip the prefix and the "_" separator to get the account name.
					list.add(key.substring("DROPBOX".length() + 1));
				}
			}

		}
		catch (Exception e)
		{
			Log.debug(e);
		}

		return list;
	}

	private void removeAccount()
	{
		try
		{
			int size = accountsBox.getItemCount();

			if (size == 0)
				return;

			int del = javax.swing.JOptionPane.showConfirmDialog(null,
					"Confirm to remove account from this list.  This will NOT delete your account from Dropbox", "Confirm to remove", javax.swing.JOptionPane.YES_NO_OPTION);

			if (del == javax.swing.JOptionPane.NO_OPTION)
				return;

			String profile = accountsBox.getSelectedItem().toString();

			// Moves the selection off the item about to be removed: with [a, b, c] and b selected,
			// a becomes selected and b is removed; with a selected, b becomes selected; a lone
			// item is removed with nothing left to select.
			int ind = accountsBox.getSelectedIndex();

			if (ind != 0)
				accountsBox.setSelectedIndex(0);
			if (ind == 0 && size > 1)
				accountsBox.setSelectedIndex(1);

			// removeItem matches by equals, so typed text that is not in the list removes nothing.
			accountsBox.removeItem(profile);
			Properties props = UtilityMethods.loadProperties(
					Paths.EMAIL_SERVER_PROFILES_FILEPATH, null);

			UtilityMethods.saveProperties(props,
					Paths.EMAIL_SERVER_PROFILES_FILEPATH, "Email_Profiles");

		}
		catch (Exception e)
		{
			Log.debug(e);
		}

	}

}
