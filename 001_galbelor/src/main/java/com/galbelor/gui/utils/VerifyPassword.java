package com.galbelor.gui.utils;

import com.galbelor.engine.core.Programs;
import com.galbelor.gui.MessagesGui;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * For simple verification before other activity
 */
class VerifyPassword extends JDialog {

	private static final long serialVersionUID = 1L;
/**
 * VerifyPassword.java: Static and shared by all instances; it is cleared when a new dialog opens and
 * set when OK is pressed.
 */
public static String password = "";

  //---------------------------------------------
  // Constructor
  //---------------------------------------------
  public VerifyPassword() {
  
    password = "";
    setTitle(Programs.getProgramDisplayString());
    setBounds(new Rectangle(0, 0, 450, 350));
    getContentPane().setLayout(new BorderLayout(10, 10));
    // Modal, so setVisible(true) in the constructor blocks until the dialog is disposed, and the
    // caller can read getPassword() right after construction.
    setModal(true);   // so nothing else done before it is completed
  
    final JPasswordField passText = new JPasswordField(20);
    final JButton passButton = new JButton("OK");
    
    JPanel passPanel = new JPanel();
     
    passPanel.add(passButton);          

    getContentPane().add(new JLabel(MessagesGui.getString("AdminPassword.entPwdMsg")), BorderLayout.NORTH);
    getContentPane().add(passText, BorderLayout.CENTER);
    getContentPane().add(passPanel, BorderLayout.SOUTH);

    passButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (e.getSource() == passButton) {
          // Only the OK button sets the password. Closing the window another way leaves it
          // empty.
          setPassword(new String(passText.getPassword()));
        }
      }
    });

    this.pack();
    GuiUtils.centerMe(this);
    this.setVisible(true);
  }

  private void setPassword(String text) {
    password = text;
    dispose();
  }

  /**
   * Returns the entry confirmed in the latest dialog; this is "" if OK was not pressed there.
   */
  public final static String getPassword() {
    return password;
  }

}
