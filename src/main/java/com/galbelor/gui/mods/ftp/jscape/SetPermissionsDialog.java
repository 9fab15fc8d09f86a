/*
 * Lets the user edit Unix-style file permissions as nine separate toggles for owner, group and
 * world read, write and execute, in a modal Swing dialog. Callers seed it with
 * setPermissionsString or setPermissionsInt, which tick the matching buttons and refresh the two
 * preview labels, and then show it. Every toggle recomputes a three-digit octal value and its rwx
 * text in the bottom grid row. OK copies the labels into fields and sets confirmed, Cancel clears
 * them, and the getters return empty strings unless confirmed is set.
 */
package com.galbelor.gui.mods.ftp.jscape;

import com.galbelor.gui.utils.GuiUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

/**
 * Dialog to set a file's permissions.
 */
public class SetPermissionsDialog extends JDialog implements ActionListener 
{

  private static final long serialVersionUID = 1L;
  
  private final JPanel contentPanel = new JPanel();
  
  private final JRadioButton ownerRead = new JRadioButton("Read");
  private final JRadioButton ownerWrite = new JRadioButton("Write");
  private final JRadioButton ownerExecute = new JRadioButton("Execute");
  
  private final JRadioButton groupRead = new JRadioButton("Read");
  private final JRadioButton groupWrite = new JRadioButton("Write");
  private final JRadioButton groupExecute = new JRadioButton("Execute");
  
  private final JRadioButton worldRead = new JRadioButton("Read");
  private final JRadioButton worldWrite = new JRadioButton("Write");
  private final JRadioButton worldExecute = new JRadioButton("Execute");

  /**
   * Holds the nine permission characters while editing, since setPermissionsString and
   * getStringValueFromNumericValue both write it; after ok() it holds all ten characters,
   * including the first letter.
   */
  private String permissionsString;
  private String numericValueString;
  /**
   * The leading type character, such as "d" or "-", split off in setPermissionsString and put back
   * in ok(), because the buttons only cover the nine permission characters.
   */
  private String firstLetter;
  /**
   * Set only by ok(), and cleared by close() and setPermissionsString; both getters check it
   * before returning a value.
   */
  private boolean confirmed;
  
  private final JLabel numericValueLabel = new JLabel("");
  private final JLabel stringValueLabel = new JLabel("");

  
  /**
   * Launch the application.
   */
  public static void main(String[] args) 
  {
    try 
    {
      SetPermissionsDialog dialog = new SetPermissionsDialog();
      dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      dialog.setVisible(true);
    }
    catch (Exception e) 
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Create the dialog.
   */
  public SetPermissionsDialog() 
  {
    // Modal, so setVisible(true) returns only once ok() or close() has hidden the dialog, and the
    // caller can read the getters on the next line.
    setModal(true);
    
    setBounds(100, 100, 532, 339);
    getContentPane().setLayout(new BorderLayout());
    contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
    getContentPane().add(contentPanel, BorderLayout.CENTER);

    // The grid fills row by row in add order: each class gets a label and its three toggles, and
    // the last row holds a blank cell and the two preview labels.
    contentPanel.setLayout(new GridLayout(4, 4, 0, 0));
    
    JLabel groupLabel = new JLabel("Group Permissions");
    JLabel ownerLabel = new JLabel("Owner Permissions");
    JLabel worldLabel = new JLabel("World Permissions");
    JLabel emptyLabel = new JLabel("");
    
    contentPanel.add(ownerLabel);
    // Every toggle uses this dialog as its listener, so any click reaches actionPerformed; the
    // buttons share no ButtonGroup, so each turns on and off on its own.
    ownerRead.addActionListener(this);
    contentPanel.add(ownerRead);
    ownerWrite.addActionListener(this);
    contentPanel.add(ownerWrite);
    ownerExecute.addActionListener(this);
    contentPanel.add(ownerExecute);
    
    contentPanel.add(groupLabel);
    groupRead.addActionListener(this);
    contentPanel.add(groupRead);
    groupWrite.addActionListener(this);
    contentPanel.add(groupWrite);
    groupExecute.addActionListener(this);
    contentPanel.add(groupExecute);

    contentPanel.add(worldLabel);
    worldRead.addActionListener(this);
    contentPanel.add(worldRead);
    worldWrite.addActionListener(this);
    contentPanel.add(worldWrite);
    worldExecute.addActionListener(this);
    contentPanel.add(worldExecute);

    contentPanel.add(emptyLabel);
    contentPanel.add(numericValueLabel);
    contentPanel.add(stringValueLabel);

    
    {
      JPanel buttonPane = new JPanel();
      buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
      getContentPane().add(buttonPane, BorderLayout.SOUTH);
      {
        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            ok();
          }
        });
        okButton.setActionCommand("OK");
        buttonPane.add(okButton);
        // Enter presses OK.
        getRootPane().setDefaultButton(okButton);
      }
      {
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            close();
          }
        });
        cancelButton.setActionCommand("Cancel");
        buttonPane.add(cancelButton);
      }
    }

    // Escape closes the dialog through GuiUtils instead of through close(), so the getters only
    // report results after OK was pressed.
    GuiUtils.addEscapeListener(this);
  }

  protected void ok()
  {
    // Rebuilds the ten-character form from the stored type letter and the nine-character label,
    // for example "d" + "rwxr-x---".
    permissionsString = firstLetter + stringValueLabel.getText();
    numericValueString = numericValueLabel.getText();
    confirmed = true;
    setVisible(false);
    this.dispose();
  }

  protected void close()
  {
    permissionsString = "";
    numericValueString = "";
    confirmed = false;
    setVisible(false);
    this.dispose();
  }

  public void actionPerformed(ActionEvent e)
  {
    // A permission button was toggled, recalculate the permissions.
    setRadioButtons();
  }
  
  /**
   * Adds 4, 2 and 1 per class and packs the sums as decimal digits, one octal digit per class:
   * owner read and write (6), group read (4) and world nothing (0) give 6*100 + 4*10 + 0 = 640,
   * shown as "640" and "rw-r-----".
   */
  private void setRadioButtons()
  {
    int ownerNumber = 0;
    int groupNumber = 0;
    int worldNumber = 0;
    
    if (ownerRead.isSelected())
      ownerNumber += 4;
    if (ownerWrite.isSelected())
      ownerNumber += 2;
    if (ownerExecute.isSelected())
      ownerNumber += 1;
    
    if (groupRead.isSelected())
      groupNumber += 4;
    if (groupWrite.isSelected())
      groupNumber += 2;
    if (groupExecute.isSelected())
      groupNumber += 1;

    if (worldRead.isSelected())
      worldNumber += 4;
    if (worldWrite.isSelected())
      worldNumber += 2;
    if (worldExecute.isSelected())
      worldNumber += 1;

    int permissionsVal = ownerNumber * 100  + groupNumber * 10 + worldNumber;
    
    // Always three digits, so the owner and group digits stay in place when they are zero
    numericValueLabel.setText(String.format("%03d", permissionsVal));
    // The rwx text is built from the formatted label text, so the two labels always agree.
    stringValueLabel.setText(getStringValueFromNumericValue(numericValueLabel.getText()));
  }

  /**
   * Reads only the first three characters, so the input needs at least three.
   */
  private String getStringValueFromNumericValue(String numericValue)
  {
    // Example: numericValue = "631" for rw--wx--x
    String ownerNumber = numericValue.substring(0,1);
    
    String ownerString = getStringFromNumber(ownerNumber);
    
    String groupNumber = numericValue.substring(1,2);
    
    String groupString = getStringFromNumber(groupNumber);
    
    String worldNumber = numericValue.substring(2,3);
    
    String worldString = getStringFromNumber(worldNumber);
    
    // Writes the field as well as returning the text, so every call replaces the nine-character
    // string held by the dialog.
    permissionsString = ownerString + groupString + worldString;
    
    return permissionsString;
  }

  /**
   * Called for each of the three digits, not only the owner's; any text other than "0" to "7"
   * falls to the last branch and gives "---", the same as zero.
   */
  private String getStringFromNumber(String ownerNumber)
  {
    if (ownerNumber.equals("0"))
      return "---";
    else if (ownerNumber.equals("1"))
      return "--x";
    else if (ownerNumber.equals("2"))
      return "-w-";
    else if (ownerNumber.equals("3"))
      return "-wx";
    else if (ownerNumber.equals("4"))
      return "r--";
    else if (ownerNumber.equals("5"))
      return "r-x";
    else if (ownerNumber.equals("6"))
      return "rw-";
    else if (ownerNumber.equals("7"))
      return "rwx";
    else
      return "---";
  }
  
  public String getPermissionsString()
  {
    return confirmed ? permissionsString : "";
  }

  public String getNumericValueString()
  {
    return confirmed ? numericValueString : "";
  }

  /**
   * Expects at least ten characters, a type character followed by nine rwx characters as in
   * "-rw-r--r--"; shorter input makes substring throw. Clearing confirmed keeps an earlier OK from
   * being reported.
   */
  public void setPermissionsString(String permString)
  {
    firstLetter = permString.substring(0, 1);
    confirmed = false;
    
    this.permissionsString = permString.substring(1);
    
    parsePermissions();
  }

  public void parsePermissions()
  {
    // Each fixed position is checked against its one letter; any other character, such as "-",
    // leaves that button unchanged.
    if (permissionsString.substring(0, 1).equals("r"))
      this.ownerRead.setSelected(true);
    if (permissionsString.substring(1, 2).equals("w"))
      this.ownerWrite.setSelected(true);
    if (permissionsString.substring(2, 3).equals("x"))
      this.ownerExecute.setSelected(true);

    
    if (permissionsString.substring(3, 4).equals("r"))
      this.groupRead.setSelected(true);
    if (permissionsString.substring(4, 5).equals("w"))
      this.groupWrite.setSelected(true);
    if (permissionsString.substring(5, 6).equals("x"))
      this.groupExecute.setSelected(true);


    if (permissionsString.substring(6, 7).equals("r"))
      this.worldRead.setSelected(true);
    if (permissionsString.substring(7, 8).equals("w"))
      this.worldWrite.setSelected(true);
    if (permissionsString.substring(8, 9).equals("x"))
      this.worldExecute.setSelected(true);
    // Recomputes both labels so they match the buttons just ticked.
    setRadioButtons();
  }

  /**
   * For example, "755" with isDir true becomes "rwxr-xr-x", then "drwxr-xr-x", which
   * setPermissionsString splits back into "d" and the nine characters. The local permissionsString
   * shadows the field.
   */
  public void setPermissionsInt(String octalPermissionString, boolean isDir)
  {
    String permissionsString = getStringValueFromNumericValue(octalPermissionString);
    if (isDir)
    {
      permissionsString = "d" + permissionsString;
    }
    else
      permissionsString = "-" + permissionsString;

    this.setPermissionsString(permissionsString);
  }
}
