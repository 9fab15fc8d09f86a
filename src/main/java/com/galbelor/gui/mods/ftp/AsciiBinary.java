/*
 * Shows a small window where the user edits two lists of file extensions, one for ascii and one
 * for binary transfers, kept as the _asciiExtensions and _binaryExtensions entries of the ftp
 * profiles properties file. The constructor builds the layout, wires the buttons to
 * actionPerformed, fills both fields through loadData and then shows the frame. Save starts from
 * the file's current properties rather than an empty set, replaces just those two entries and
 * writes the result back. Cancel only disposes the frame, and nothing is written unless save runs.
 */
package com.galbelor.gui.mods.ftp;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.GlobalsGui;
import com.galbelor.gui.utils.CopyPasteClipboard;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Edit Ascii/Binary Extensions
 */
public class AsciiBinary extends JFrame implements ActionListener
{
    private static final long serialVersionUID = 1L;
    
    /**
     * All three buttons report to this frame's actionPerformed, which tells them apart by their
     * localized text.
     */
    JButton cancelButton, helpButton, saveButton;

    JLabel asciiLabel, binaryLabel;

    /**
     * Each field holds its whole list as one string; nothing splits or checks it, either on load
     * or on save.
     */
    JTextField asciiText, binaryText;


    /**
     * Constructor
     */
    public AsciiBinary()
    {
        // Initialize frame
        setTitle("Transfer Mode");
        // Only the starting size is set here; pack() at the end of the constructor resizes the
        // frame to fit its contents.
        setBounds(new Rectangle(0, 0, 350, 250));
        getContentPane().setLayout(new BorderLayout(5, 5));

        // Initialize buttons, labels, textfields, panes
        helpButton = new JButton(MessagesGui.getString("All.help"));
        cancelButton = new JButton(MessagesGui.getString("All.cancel"));
        saveButton = new JButton(MessagesGui.getString("All.save"));
        asciiLabel = new JLabel("Ascii Extensions", SwingConstants.RIGHT);
        binaryLabel = new JLabel("Binary Extensions", SwingConstants.RIGHT);
        asciiText = new JTextField(40);
        asciiText.addMouseListener(new CopyPasteClipboard(asciiText));
        binaryText = new JTextField(40);
        binaryText.addMouseListener(new CopyPasteClipboard(binaryText));
        JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
        p1.add(saveButton);
        p1.add(cancelButton);
        p1.add(new FeedBack(getClass().getName()).getButton());
        getContentPane().add(p1, BorderLayout.NORTH);

        // Make both labels the same width
        int strut = 5;
        // The widest label sets a shared column. Each row adds a strut of 5 minus its own label
        // width plus this maximum. If the binary label is 110 pixels and the ascii label 95, the
        // struts are 5 and 20, and both text fields start 115 pixels from the row edge.
        int biggestLabelSize = Math.max(binaryLabel.getPreferredSize().width,
                asciiLabel.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize, binaryLabel.getPreferredSize().width);

        // Set up the layout and add the components to the panes
        JPanel p3 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p3.add(binaryLabel);
        p3.add(Box.createHorizontalStrut(strut - binaryLabel.getPreferredSize().width
                + biggestLabelSize));
        p3.add(binaryText);

        JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p4.add(asciiLabel);
        p4.add(Box.createHorizontalStrut(strut - asciiLabel.getPreferredSize().width
                + biggestLabelSize));
        p4.add(asciiText);

        // The center area holds two equal-height rows, binary above ascii.
        JPanel p5 = new JPanel(new GridLayout(2, 1, 5, 5));
        p5.add(p3);
        p5.add(p4);
        getContentPane().add(p5, BorderLayout.CENTER);

        // Make active
        helpButton.addActionListener(this);
        saveButton.addActionListener(this);
        cancelButton.addActionListener(this);

        // Set panel data
        loadData();

        // Finish off
        pack();
        // Centering runs after pack so that it uses the final packed size.
        GuiUtils.centerMe(this);
        setIconImage(GlobalsGui.getApplicationImage());
        setVisible(true);
        new HelpFile(this);
    }

    /*****************************************************************************
     * FUNCTION: loadData
     * PURPOSE: Loads the ascii/binary extensions from the ftp profiles file
     * RETURNS: nothing
     ****************************************************************************/
    private void loadData()
    {
        // Any failure while reading the file is only logged; the fields then stay empty and the
        // frame still opens.
        try
        {
            //load the properties
            Properties props = com.galbelor.engine.utils.UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH, null);

            // If a key is missing, the built-in default list is shown, and that default is what
            // gets written if the user then saves.
            String asciiExtensions = props.getProperty("_asciiExtensions", ".txt,.htm,.html");
            asciiText.setText(asciiExtensions);

            String binaryExtensions = props.getProperty("_binaryExtensions", ".gif,.jpg,.png,.tiff,.bmp,.doc,.xls,.mdb,.ppt");
            binaryText.setText(binaryExtensions);
        }
        catch (Exception e)
        {
            Log.debug(e);
        }
    }

    // ACTION PERFORMED REDIRECTER
    public void actionPerformed(ActionEvent ae)
    {
        try
        {
            // Buttons are matched by their action command, which for a JButton defaults to its
            // text. The command is compared with the same localized strings used as labels, so a
            // label and its message key must stay identical for a click to be routed.
            String cmd = ae.getActionCommand();

            if (cmd.equals(MessagesGui.getString("All.cancel")))
            {
                cancel();
            }
            else if (cmd.equals(MessagesGui.getString("All.save")))
            {
                save();
            }
            else if (cmd.equals(MessagesGui.getString("All.help")))
            {
                new HelpFile(MessagesGui.getString("Automize.setParameters"));
            }
        }
        catch (Exception e)
        {
            Log.debug(e);
        }
    }

    /*****************************************************************************
     * FUNCTION: cancel
     * PURPOSE: Dispose of this frame
     * RETURNS: nothing
     ****************************************************************************/
    void cancel()
    {
        // Disposing releases the frame without touching the properties file, so unsaved edits are
        // dropped.
        dispose();
    }

    /*****************************************************************************
     * FUNCTION: save
     * PURPOSE: Save the extensions to the ftp profiles file
     * RETURNS: nothing
     ****************************************************************************/
    void save()
    {
        // The file is read again here instead of reusing what loadData read, so the save starts
        // from the file's current contents apart from the two keys it replaces.
        try
        {
            //load the properties
            Properties props = com.galbelor.engine.utils.UtilityMethods.loadProperties(Paths.FTP_PROFILES_FILEPATH, null);

            //save the properties
            String key = "_asciiExtensions";
            // Text is stored exactly as typed. An empty field stores an empty string, which the
            // next load then shows instead of the default, because the key now exists.
            String value = asciiText.getText();
            props.put(key, value);

            //save the properties
            key = "_binaryExtensions";
            value = binaryText.getText();
            props.put(key, value);

            //save the properties file
            com.galbelor.engine.utils.UtilityMethods.saveProperties(props, Paths.FTP_PROFILES_FILEPATH, "Host_" + "Data");
        }
        catch (Exception e)
        {
            // Failures are only logged, and the frame stays open either way, since save never
            // disposes it.
            Log.debug(e);
        }
    }
}
