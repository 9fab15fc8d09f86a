/*
 * Shows a license dialog in which the user confirms the license agreement and the license count,
 * then enters a license key that is checked and, if valid, stored. The constructor builds the
 * layout, reads both confirmation flags and any valid stored key from Registration, and fills the
 * status line through parseRegData. The key field is enabled only while both check boxes are
 * ticked, and stateChanged keeps that rule and writes both flags back. actionPerformed routes
 * button presses: enterKey validates the key, registrationSuccess saves it and notifies the
 * engine, and repeated failures end the program.
 */
package com.galbelor.gui.utils;

import com.galbelor.engine.Engine;
import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.Programs;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.RegisterToWebsite;
import com.galbelor.engine.utils.Registration;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.MainToolbar;
import com.galbelor.gui.mods.log.LogViewer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.InetAddress;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Description: Controls user registration
 */

public class RegistrationWindow extends JDialog implements ActionListener,ChangeListener {
private static final long serialVersionUID = 1L;
JButton okButton;
JButton closeButton;
JButton iconButton;
JButton purchaseButton;
JButton helpButton;
JButton licenseButton;
JButton licenseCountButton;

JLabel regKeyLabel;
JLabel statusLabel;
JLabel versionLabel;
JLabel copyrightLabel;
JLabel companyLabel;
JLabel websiteLabel;
JCheckBox eulaAcceptedCheck;
JCheckBox licenseCountCheck;

JTextField regKeyText;
/**
 * Loaded once when the class is initialised; enterKey shows it in the information box after a key
 * is accepted.
 */
public static String congratMsg=MessagesGui.getString("RegistrationWindow.congratMsg");
/**
 * Counts invalid keys entered in this dialog instance; the third one exits the application.
 */
int failedAttempts;
/**
 * Builds and shows the license dialog
 */

public RegistrationWindow(boolean modal) {
	// Any exception here, such as a failure to resolve the local host name, is only logged and
	// skips the remaining steps, so the dialog may never be shown.
	try {
		setTitle("License");
		setBounds(new Rectangle(0, 0, 700, 600));
		getContentPane().setLayout(new BorderLayout(10,0));
		setModal(modal);
		
		String version=Programs.getProgramDisplayString()+" - "+Engine.getVersion();
		versionLabel = new JLabel(version,SwingConstants.RIGHT);
		String year=Integer.toString(Calendar.getInstance().get(Calendar.YEAR));
		copyrightLabel = new JLabel("Copyright(C) 1999-"+year,SwingConstants.RIGHT);
		companyLabel = new JLabel(MessagesGui.getString("About.company"),SwingConstants.RIGHT);
		websiteLabel = new JLabel(MessagesGui.getString("About.website"),SwingConstants.RIGHT);
		iconButton=new JButton(MainToolbar.getApplicationIcon());
		iconButton.setBorderPainted(false);
		
		closeButton = new JButton(MessagesGui.getString("All.close"));
		helpButton = new JButton(MessagesGui.getString("All.help"));
		okButton = new JButton(MessagesGui.getString("RegistrationWindow.entKeyBut"));
		purchaseButton = new JButton(MessagesGui.getString("RegistrationWindow.purcBut"));
		licenseButton = new JButton("View License Agreement");
		licenseCountButton = new JButton("Determine Licence Count");
		regKeyLabel = new JLabel("License Key",SwingConstants.RIGHT);

		regKeyText = new JTextField(50);
		regKeyText.addMouseListener(new CopyPasteClipboard(regKeyText));
		
		Registration reg=new Registration();
		// Both boxes start from the values Registration returns for the flags that stateChanged
		// writes.
		eulaAcceptedCheck = new JCheckBox("I confirm that I have read and agree to the license agreement",reg.getEULA_ACCEPTED_IN_REGISTER_WINDOW());
		licenseCountCheck = new JCheckBox("I confirm that the correct number of purchased "+Programs.getProgram()+" license(s) are in use.",reg.getCONFIRMED_NUMBER_LICENSES());
			
		statusLabel = new JLabel("");
		JLabel infoLabel= new JLabel(MessagesGui.getString("RegistrationWindow.instrMsg"));
			
		int strut=5;
		// Both arguments are the key label's width, so the strut added to regKeyPanel works out to
		// exactly strut, 5 pixels.
		int biggestLabelSize=Math.max(regKeyLabel.getPreferredSize().width,regKeyLabel.getPreferredSize().width);
		
		JPanel versionPanel= new JPanel(new FlowLayout(FlowLayout.CENTER));
		versionPanel.add(iconButton);
		versionPanel.add(versionLabel);
		
		JPanel companyPanel= new JPanel(new FlowLayout(FlowLayout.CENTER));
		companyPanel.add(companyLabel);
		companyPanel.add(copyrightLabel);
		
		JPanel websitePanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		websitePanel.add(websiteLabel);
		JPanel infoPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		infoPanel.add(infoLabel);
		
		JPanel regKeyPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		regKeyPanel.add(regKeyLabel);
		regKeyPanel.add(Box.createHorizontalStrut((strut-regKeyLabel.getPreferredSize().width+biggestLabelSize)));
		regKeyPanel.add(regKeyText);
		regKeyPanel.add(okButton);
		
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(purchaseButton);
		buttonPanel.add(helpButton);
		buttonPanel.add(closeButton);
		buttonPanel.add(new FeedBack(this.getClass().getName()).getButton());
		
		JPanel statusPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		statusPanel.add(statusLabel);
		statusPanel.setBorder(BorderFactory.createTitledBorder(""));
		
		JPanel eulaPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		eulaPanel.add(eulaAcceptedCheck);
		eulaPanel.add(licenseButton);
		
		JPanel licenseCountPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		licenseCountPanel.add(licenseCountCheck);
		licenseCountPanel.add(licenseCountButton);
		
		JTextArea warningText=new JTextArea(1,80);
		warningText.setText("IMPORTANT::  ONLY Keys generated at vendor.example website, OR sent to you by Acme Tools are LEGAL.  All other keys are ILLEGAL.");
		warningText.setLineWrap(true);
		warningText.setWrapStyleWord(true);
		// Giving the text area the dialog's background makes the warning read like a label rather
		// than an input box.
		warningText.setBackground(getBackground());
		
		
		// The host name is shown so the user can generate a key for it; enterKey compares a
		// rejected key against this same name.
		String computer=InetAddress.getLocalHost().getHostName();
		JLabel computerNameLabel=new JLabel("Computer Name = "+computer);
		JPanel computerNamePanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		computerNamePanel.add(computerNameLabel);
		
		
		// Eight rows, one for each panel added below; GridLayout gives each row the same height.
		JPanel mainPanel = new JPanel(new GridLayout(8,1,0,0));
		mainPanel.add(versionPanel);
		mainPanel.add(companyPanel);
		mainPanel.add(websitePanel);
		mainPanel.add(computerNamePanel);
		mainPanel.add(eulaPanel);
		mainPanel.add(licenseCountPanel);
		mainPanel.add(regKeyPanel);
		mainPanel.add(statusPanel);
		
		okButton.addActionListener(this);
		closeButton.addActionListener(this);
		purchaseButton.addActionListener(this);
		helpButton.addActionListener(this);
		licenseButton.addActionListener(this);
		licenseCountButton.addActionListener(this);
		eulaAcceptedCheck.addChangeListener(this);
		licenseCountCheck.addChangeListener(this);
		
		// parseRegData writes statusLabel, so it must run after that label exists.
		parseRegData();
		
		// Only a stored key that still validates is copied into the field; otherwise the field
		// stays empty.
		if(reg.isTheStoredRegistrationKeyValid())	{
			String key=reg.getRegistrationKey();
			regKeyText.setText(key);
		}
		
		// The same rule as in stateChanged, applied once here because no change event fires for
		// the check boxes' initial state.
		if(eulaAcceptedCheck.isSelected()&&licenseCountCheck.isSelected()){
			regKeyText.setEnabled(true);
			regKeyText.setBackground(Color.WHITE);
		}
		else{
			regKeyText.setEnabled(false);
			regKeyText.setBackground(getBackground());
		}
		// Closing from the title bar goes through close, the same path as the Close button.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
		getContentPane().add(buttonPanel,BorderLayout.NORTH);
		getContentPane().add(mainPanel,BorderLayout.CENTER);
		getContentPane().add(warningText,BorderLayout.SOUTH);
		pack();
		GuiUtils.centerMe(this);
		// For a modal dialog setVisible blocks until the dialog is disposed, so the lines after it
		// run only once it has closed.
		setVisible(true);
		new HelpFile(this);
		failedAttempts=0;
	} catch (Exception e) { Log.debug(e);}
}

@Override
public void actionPerformed(ActionEvent ae) {
	// Close, enter-key, help and purchase are matched by command, which for a JButton defaults to
	// its label, so the comparisons use the same localised strings as the labels; the two license
	// buttons are matched by source instead.
	String cmd = ae.getActionCommand();
	Object obj=ae.getSource();
	if (cmd.equals(MessagesGui.getString("All.close"))) close();
	else if (cmd.equals(MessagesGui.getString("RegistrationWindow.entKeyBut"))) enterKey();
	else if(obj==licenseButton){
		// The relative name resolves against the process working directory, as does
		// license_count.txt below.
		File licFile=new File("license.txt");
		LogViewer lv=new LogViewer(licFile,licFile.getAbsolutePath(),true,false,true,false,false);
		lv.setFontSize(15);
		lv.setWrap();
		lv.scrollToTop();
	}
	else if(obj==licenseCountButton){
		File licFile=new File("license_count.txt");
		LogViewer lv=new LogViewer(licFile,licFile.getAbsolutePath(),true,false,true,false,false);
		lv.setFontSize(15);
		lv.setWrap();
		lv.scrollToTop();
	}
	else if (cmd.equals(MessagesGui.getString("All.help"))) new HelpFile("RegistrationHelp");
	else if (cmd.equals("Purchase")) OpenBrowser.displayURL(getPurchaseURL());
	
}
/**
 * Returns a fixed address that actionPerformed passes to OpenBrowser.
 */
String getPurchaseURL(){
	String url="http://www.vendor.example";
	return url;
}

void close() {dispose();}

void enterKey() {
	try {
		// Surrounding spaces are removed before validation, so a pasted key with extra spaces
		// still matches.
		String keyEntered=regKeyText.getText().trim();

		Registration reg = new Registration();
		// The key is validated for the currently running program. On success the key is saved and
		// the engine notified, then the status line and the main toolbar's license label are
		// updated, the user is told, a REGISTER notice goes to reg.info, and the dialog closes.
		if (reg.isThisKeyEnteredByUserValid(Programs.getProgram(),keyEntered)) {
			
			registrationSuccess(keyEntered);
			statusLabel.setText(MessagesGui.getString("RegistrationWindow.goodLabel"));
			MainToolbar.licenseLabel.setText(reg.getStatusBarLabel());
			JOptionPane.showMessageDialog(null,congratMsg,MessagesGui.getString("All.info"),JOptionPane.INFORMATION_MESSAGE);
			reg.info(RegisterToWebsite.REGISTER);
			dispose();
		}
		else{
			statusLabel.setText(MessagesGui.getString("RegistrationWindow.badLabel"));
			// A rejected entry also sets the registration key to an empty string through reg.
			reg.setRegistrationKey("");
			failedAttempts++;
			
			// The check follows the increment, so the third invalid key shows the failure message
			// and System.exit(0) ends the whole application, not just the dialog.
			if(failedAttempts>2){
				JOptionPane.showMessageDialog(null,MessagesGui.getString("RegistrationWindow.failMsg"),MessagesGui.getString("RegistrationWindow.invCodMsg"),JOptionPane.ERROR_MESSAGE);
				System.exit(0);
			}				
			
			// The hints test which of the program, edition and current version codes occur as
			// substrings of the key. Each of the first three branches needs exactly one code
			// missing; for example, program and edition found but no version code gives the
			// version message. With two or more missing, only the computer-name hint can still
			// appear.
			if(keyEntered.indexOf(reg.getProgramCode(Programs.getProgram())) > -1&& keyEntered.indexOf(reg.getEditionCode()) > -1
					&& keyEntered.indexOf(reg.getCurrentVersionCode()) == -1){
				JOptionPane.showMessageDialog(null,"Please make sure the key entered is for the current version of this product","Invalid Key",JOptionPane.ERROR_MESSAGE);
			}
			else if(keyEntered.indexOf(reg.getProgramCode(Programs.getProgram())) == -1
					&& keyEntered.indexOf(reg.getEditionCode()) > -1
					&& keyEntered.indexOf(reg.getCurrentVersionCode()) > -1){
				JOptionPane.showMessageDialog(null,"Please make sure the key entered is for the correct Product (automize or jasftp etc..)","Invalid Key",JOptionPane.ERROR_MESSAGE);
			}
			else if(keyEntered.indexOf(reg.getProgramCode(Programs.getProgram())) > -1
					&& keyEntered.indexOf(reg.getEditionCode()) == -1
					&& keyEntered.indexOf(reg.getCurrentVersionCode()) > -1){
				JOptionPane.showMessageDialog(null,"Please make sure you are using the correct edition. " + Paths.line+"Set Correct Edition using File menu / Set Edition","Invalid Key",JOptionPane.ERROR_MESSAGE);
			}
			else if(keyEntered.indexOf(reg.getProgramCode(Programs.getProgram())) > -1				
					&& !reg.satisfiesComputerName(keyEntered)){
				String name=InetAddress.getLocalHost().getHostName();
				JOptionPane.showMessageDialog(null,"Computer Name used to generate key does not match this computer name: "+name+Paths.line+"Please generate another key using correct computer name: "+name,"Invalid Key",JOptionPane.ERROR_MESSAGE);
			}
		}	
	} catch (Exception e) { Log.debug(e); }
}

void registrationSuccess(String keyEntered) {
	try {

		// Any failure in these steps is only logged, so enterKey still reports success after this
		// call returns.
		new Registration().setRegistrationKey(keyEntered);
		EngineLauncher.sendEngineServerMsg("RELOAD_REG_SETTINGS");
		EngineLauncher.sendEngineServerMsg("CREATE_ALL_SCHEDULES");
		
	} catch (Exception e) { Log.debug(e);}
}

public void parseRegData() {
	try {
		// The status text has three cases. A valid stored key shows the licensee and order ID. A
		// refused run permit shows the trial-expired text. Otherwise the expiry message is
		// followed by the expiry date in the default locale's date format.
		DateFormat df=DateFormat.getDateInstance();
		Registration reg=new Registration();
		if (reg.isTheStoredRegistrationKeyValid()) {
			String key=reg.getStoredRegistrationKey();
			statusLabel.setText("Licensed to: "+reg.getLicensee(key)+" , Order ID = "+getOrderId(reg,key));
		}
		else if(!reg.runPermit())statusLabel.setText("Trial period has expired.  Please purchase a license and enter a license key");
		else statusLabel.setText(MessagesGui.getString("RegistrationWindow.expMsg")+df.format(new Registration().getExpireDate()));
		 
	} catch (Exception e) { Log.debug(e); }
}
public String getOrderId(Registration reg,String key){
	String errmsg="";
	try {
		// substring(0,23) throws for keys shorter than 23 characters, and the catch turns that
		// into an empty result.
		String orderID=key.substring(0,23);
		if(orderID.length()<=0)return errmsg;
		
		// find scans the whole key, not just its first 23 characters, for a run of digits or
		// capital letters.
		Pattern pattern=Pattern.compile("[0-9A-Z]{1,}");//at least one digit or capital letter must be in the key
		Matcher matcher=pattern.matcher(key);
		if(!matcher.find())return errmsg;
		if(!reg.isTheStoredRegistrationKeyValid()){return errmsg;}
		
		// The order ID is the first two dash-separated tokens: a key starting AB12-CD34-EF56 gives
		// AB12-CD34. A key with no dash makes tokens[1] throw, which returns the empty string.
		String tokens[]=key.split("-");
		String orderid=tokens[0]+"-"+tokens[1];
		return orderid;
		
	}catch (RuntimeException e) { return errmsg;}

	
}

@Override
public void stateChanged(ChangeEvent e) {
	// JCheckBox change events also fire on rollover and press, not only on toggling, so this may
	// run several times per click; it recomputes from the boxes' current state each time.
	if(eulaAcceptedCheck.isSelected()&&licenseCountCheck.isSelected()){
		regKeyText.setEnabled(true);
		regKeyText.setBackground(Color.WHITE);
	}
	else{
		regKeyText.setEnabled(false);
		regKeyText.setBackground(getBackground());
	}
	
	// Both flags are written on every event, so what Registration holds always mirrors the boxes'
	// latest state.
	Registration reg=new Registration();
	reg.setCONFIRMED_NUMBER_LICENSES(licenseCountCheck.isSelected());
	reg.setEULA_ACCEPTED_IN_REGISTER_WINDOW(eulaAcceptedCheck.isSelected());
}

}
