/*
 * Builds a non-modal dialog that creates or edits one task whose only setting besides its title is
 * a name picked from the entries of the "macros" directory. The constructor fills the combo box
 * from that directory first, then loads the stored task at path so that its name can be selected.
 * Then it shows the dialog. actionPerformed dispatches on the button labels. save checks the title
 * and hands the title and chosen name to TaskPane.updateTaskTable before closing.
 */
package com.galbelor.gui.mods.windows;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.TaskPane;
import com.galbelor.gui.core.TaskTree;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class Macro extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;		//default serialVersionUID

	JButton cancelButton;
	JButton applyButton;
	JButton helpButton;
	JLabel titleLabel;
	JLabel macroLabel;
	JLabel tipLabel;
	JTextField titleText;
	/**
	 * Holds directory entry names from loadMacroList; the box is not editable, so only listed
	 * names can be chosen.
	 */
	JComboBox macroBox;
	String path;

	public Macro(Frame f, String path)
	{
		super(f, Messages.getString("TaskTypes.MACRO"), false); //$NON-NLS-1$

		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();
		// Same starting size as the other task dialogs; 1920x1080 gives 1632x864.
		int frameWidth  = (scrnSize.width * 17) / 20;
		int frameHeight = (scrnSize.height * 8) / 10;
		setBounds(new Rectangle(0, 0, frameWidth, frameHeight));

		getContentPane().setLayout(new BorderLayout(10, 5));

		helpButton = new JButton(MessagesGui.getString("All.help")); 	//$NON-NLS-1$
		cancelButton = new JButton(MessagesGui.getString("All.cancel")); //$NON-NLS-1$
		applyButton = new JButton(MessagesGui.getString("All.save")); //$NON-NLS-1$

		titleLabel = new JLabel(Messages.getString("Task.TASK_TITLE"), SwingConstants.RIGHT); //$NON-NLS-1$
		macroLabel = new JLabel(MessagesGui.getString("Macro.macroList"), SwingConstants.RIGHT); //$NON-NLS-1$
		tipLabel = new JLabel(MessagesGui.getString("Macro.macroTip"), SwingConstants.RIGHT); //$NON-NLS-1$
		titleText = new JTextField(10);
		titleText.setToolTipText(MessagesGui.getString("All.taskTitleToolTip")); //$NON-NLS-1$
		macroBox = new JComboBox();

		// set up buttons
		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p1.add(applyButton);
		p1.add(cancelButton);

		int strut = 5;
		// widest label, used to line up the input fields
		int biggestLabelSize = Math.max(macroLabel.getPreferredSize().width, titleLabel.getPreferredSize().width);

		JPanel p2 = new JPanel(new BorderLayout());
		JPanel p14 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p14.add(titleLabel);
		p14.add(Box.createHorizontalStrut(strut - titleLabel.getPreferredSize().width + biggestLabelSize));
		p14.add(titleText);
		p2.add(p14, BorderLayout.WEST);

		JPanel p3 = new JPanel(new GridLayout(2, 1, 5, 0));
		p3.add(p1);
		p3.add(p2);
		getContentPane().add(p3, BorderLayout.NORTH);

		// macro list
		JPanel p7 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p7.add(macroLabel);
		p7.add(Box.createHorizontalStrut(strut - macroLabel.getPreferredSize().width + biggestLabelSize));
		p7.add(macroBox);
		getContentPane().add(p7, BorderLayout.CENTER);

		getContentPane().add(tipLabel, BorderLayout.SOUTH);

		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		helpButton.addActionListener(this);

		// Must run before loadData: a non-editable combo box ignores setSelectedItem for a name
		// that is not yet in its list.
		loadMacroList();

		this.path = path;
		loadData();

		pack();
		GuiUtils.centerMe(this);
		setVisible(true);
		new HelpFile(this);
		addWindowListener(new WindowAdapter() {
		  public void windowClosing(WindowEvent e)
		  {
			  cancel();
		  }
		});
	}

	public void loadData()
	{
		// An empty path means a new task; the box then keeps its first entry selected.
		if (path.length() > 0)
		{
			titleText.setText(ReadData.getPar(path, "Task.TASK_TITLE")); //$NON-NLS-1$
			String macro = ReadData.getPar(path, Task.PARAMETERS[1]);
			// If the stored name is no longer in the directory, the selection stays on the first
			// listed entry.
			macroBox.setSelectedItem(macro);
		}
	}

	public void finalize() throws Throwable
	{
		dispose();
	}

	public void actionPerformed(ActionEvent ae)
	{
		try
		{
			String cmd = ae.getActionCommand();

			// Action commands default to the button labels, so these checks use the same localized
			// strings the buttons were built with.
			if (cmd.equals(MessagesGui.getString("All.cancel"))) //$NON-NLS-1$
			{
				cancel();
			}

			else if (cmd.equals(MessagesGui.getString("All.save"))) //$NON-NLS-1$
			{
				save();
			}

			else if (cmd.equals(MessagesGui.getString("All.help"))) //$NON-NLS-1$
			{
				new HelpFile("TaskTypes.MACRO"); //$NON-NLS-1$
			}
		}
		catch (Exception e)
		{
			Log.debug(e);
		}
	}

	public void loadMacroList()
	{
		try
		{
			// Relative path, so it is resolved against the process's working directory.
			File f = new File("macros"); //$NON-NLS-1$
			// File.list returns null when "macros" is not a readable directory. The loop then
			// throws, the exception is logged, and the box stays empty.
			String[] filelist = f.list();
			for (int i = 0; i < filelist.length; i++)
			{
				// Skips the entry named exactly "debugfile" and any name ending in "_settings";
				// for example, "backup" is listed and "backup_settings" is not.
				if (!filelist[i].equals("debugfile") && !filelist[i].endsWith("_settings")) //$NON-NLS-1$ //$NON-NLS-2$
				{
					macroBox.addItem(filelist[i]);
				}
			}
		}
		catch (Exception e)
		{
			Log.debug(e);
		}
	}

	public void cancel()
	{
		dispose();
	}

	public void save()
	{
		try
		{
			Properties props = new Properties();

			String titleSelected = titleText.getText();
			// Only an exactly empty title is rejected before the shared title check.
			if (titleSelected.equals(""))
			{
				JOptionPane.showMessageDialog(	null,
												MessagesGui.getString("All.pleaseEnterTitle"), //$NON-NLS-1$
												MessagesGui.getString("All.error"), //$NON-NLS-1$
												JOptionPane.ERROR_MESSAGE);
				return;
			}

			if (!TaskTree.checkValidTitle(titleSelected, path, true))
			{
				return;
			}

			props.setProperty("Task.COMMENT", TaskTree.getTaskComment(path)); //$NON-NLS-1$
			props.setProperty("Task.TASK_TYPE", new String("TaskTypes.MACRO")); //$NON-NLS-1$ //$NON-NLS-2$
			props.setProperty("Task.TASK_TITLE", titleText.getText()); //$NON-NLS-1$
			props.setProperty(Task.PARAMETERS[0], titleText.getText());

			// With an empty list getSelectedItem returns null, so this throws. The catch below
			// logs it, nothing is saved, and the dialog stays open.
			String macro = macroBox.getSelectedItem().toString();
			props.setProperty(Task.PARAMETERS[1], macro);

			// The dialog closes only after the table update returns without an exception.
			TaskPane.updateTaskTable(props, path);

			dispose();
		}
		catch (Exception e)
		{
			Log.debug(e);
		}
	}
}
