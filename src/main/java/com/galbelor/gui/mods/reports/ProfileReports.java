/*
 * Lets the user choose a reports folder and report type, builds HTML and plain-text reports from
 * the profile settings files in the settings folder, and opens the most recent ones. A properties
 * file at the reports settings path holds state between windows: the chosen folder, which the
 * browse action saves and the constructor reads, and the absolute paths of the last HTML and text
 * reports, which generation saves and the viewers read. Every button click goes through
 * actionPerformed. Generation goes from generateReports to generateParameterReport, which gathers
 * files with getProfileFiles and writes both outputs through writeString. Viewing needs a previous
 * successful generation, or the viewers show an error dialog.
 */
package com.galbelor.gui.mods.reports;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.Programs;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.core.MainToolbar;
import com.galbelor.gui.mods.log.LogViewer;
import com.galbelor.gui.utils.CopyPasteClipboard;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.Images;
import com.galbelor.gui.utils.Online;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ProfileReports extends JFrame implements ActionListener  {

	private static final long serialVersionUID = 1L;   
	
	JButton cancelButton,createReportButton,viewHtmlReportButton,viewTextReportButton,reportFolderButton;
	JLabel reportTypeLabel,reportFolderLabel;
	JTextField reportFolderText;
	JComboBox reportTypeComboBox;

	String reportTypeParameters="Parameters";
	String reportTypeDescriptions="Descriptions";
	String reportTypeParametersAndDescriptions="Parameters and Descriptions";
	
	/**
	 * The combo box is built from this array, so its entries are the only report types the user
	 * can pick; generateReports compares the selection with the three type strings above using
	 * equals.
	 */
	String[] reportTypesList={reportTypeParameters};

	String path;
	
	JFrame parentFrame;
	
	/**
	 * Builds the window, registers this frame as listener on every button, and fills the folder
	 * field from the saved reportsFolder setting before packing and showing. Any exception during
	 * construction is passed to Log.debug and not rethrown.
	 */
	public ProfileReports() {
		try {			
			setTitle("Profile Reports");
			setIconImage(MainToolbar.getApplicationImage());
			setBounds(new Rectangle(0,0,300,200));
			getContentPane().setLayout(new BorderLayout(10,10));

			cancelButton = new JButton(MessagesGui.getString("All.cancel"));
			createReportButton = new JButton("Create Report");
			viewHtmlReportButton = new JButton("View Html Report");
			viewTextReportButton = new JButton("View Text Report");
			reportFolderButton = new JButton(Images.MESSAGE24);
			reportFolderButton.setBorderPainted(false);

			reportFolderLabel = new JLabel("Reports Folder",JLabel.RIGHT);	
			reportTypeLabel = new JLabel("Report Type",JLabel.RIGHT);	

			reportFolderText = new JTextField(30);
			reportFolderText.addMouseListener(new CopyPasteClipboard(reportFolderText));
			
			reportTypeComboBox = new JComboBox<Object>(reportTypesList);
			
			JPanel topToolbar = new JPanel(new FlowLayout(FlowLayout.CENTER));
			topToolbar.add(createReportButton);
			topToolbar.add(viewHtmlReportButton);
			topToolbar.add(viewTextReportButton);
			topToolbar.add(cancelButton);
			topToolbar.add(new FeedBack(getClass().getName()).getButton());
			getContentPane().add(topToolbar,BorderLayout.NORTH);
		
			int strut=5;
			
			int biggestLabelSize=Math.max(reportFolderLabel.getPreferredSize().width, reportTypeLabel.getPreferredSize().width);			
			
			JPanel mainPanel = new JPanel(new GridLayout(5,1,5,5));			
			JPanel reportsFolderPanel = new JPanel(new FlowLayout(FlowLayout.LEFT)); 
			reportsFolderPanel.add(reportFolderLabel);
			// Pads each label out to the widest label plus 5 pixels so both input fields line up.
			// With label widths 90 and 70, the wider label gets a strut of 5 and the narrower one
			// 5-70+90=25, so both fields start 95 pixels after their label's start.
			reportsFolderPanel.add(Box.createHorizontalStrut(strut - reportFolderLabel.getPreferredSize().width + biggestLabelSize));			
			reportsFolderPanel.add(reportFolderText);
			reportsFolderPanel.add(reportFolderButton);
			
			JPanel reportsTypePanel = new JPanel(new FlowLayout(FlowLayout.LEFT)); 
			reportsTypePanel.add(reportTypeLabel);
			reportsTypePanel.add(Box.createHorizontalStrut(strut - reportTypeLabel.getPreferredSize().width + biggestLabelSize));			
			reportsTypePanel.add(reportTypeComboBox);

			mainPanel.add(reportsTypePanel);			
			mainPanel.add(reportsFolderPanel);			

			getContentPane().add(mainPanel,BorderLayout.CENTER);
			createReportButton.addActionListener(this);
			cancelButton.addActionListener(this);
			viewTextReportButton.addActionListener(this);
			viewHtmlReportButton.addActionListener(this);
			reportFolderButton.addActionListener(this);
			// The saved folder is read only here; if the key is absent, the field stays empty
			// until the user types or browses.
			Properties props = UtilityMethods.loadProperties(Paths.REPORTS_SETTINGS_FILEPATH,null);
			Object reportsFolder = props.get("reportsFolder");
			if (reportsFolder != null) {
				reportFolderText.setText(reportsFolder.toString());
			}

			// pack runs after all components are added, so the frame takes its preferred size in
			// place of the earlier bounds, and centering then uses that final size.
			pack();
			GuiUtils.centerMe(this);
			setVisible(true);
			
			new HelpFile(this);			
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * The create, folder and view buttons are matched by event source, but cancel is matched by
	 * its localized label text; the create button is tested first.
	 */
	public void actionPerformed(ActionEvent ae) {
		String cmd = ae.getActionCommand();
		Object evt = ae.getSource();

		if (evt.equals(createReportButton))
			generateReports();
		else if (cmd.equals(MessagesGui.getString("All.cancel")))
			cancel();
		else if (evt.equals(reportFolderButton))
			browseReportsFolderButton();
		else if (evt.equals(viewHtmlReportButton))
			viewReport("html");
		else if (evt.equals(viewTextReportButton))
			viewReport("text");
	}

	/**
	 * Reloads the settings on every view so paths saved by a generation earlier in the same
	 * session are picked up; any format other than "text" takes the HTML path.
	 */
	private void viewReport(String format) {		
		Properties props = UtilityMethods.loadProperties(Paths.REPORTS_SETTINGS_FILEPATH,null);				
		if (format.equals("text"))		
			viewTextReport(props);
		else
			viewHtmlReport(props);			
	}
	
	/**
	 * Separates two failures: no report path has ever been saved, or the saved file no longer
	 * exists on disk. Only an existing file is handed to LogViewer, which is then scrolled to the
	 * top.
	 */
	public void viewTextReport(Properties props ) {
	
		Object file = props.get("lastProfileTextReport");

		if (file == null) {
			JOptionPane.showMessageDialog(this,"Error: no task reports found.  Please click on Generate Report Button");
		}
		else {
			String filepath = file.toString();
			File f = new File(filepath);
			if (!f.exists()) {
				JOptionPane.showMessageDialog(this,"Error: last generated task report not found.  Please click on Generate Report Button");
			}
			else {
				LogViewer lv = new LogViewer(f,f.getAbsolutePath(),true,false,true,false,false);
				lv.setWrap();
				lv.scrollToTop();
			}
		}
	}
	
	public void viewHtmlReport(Properties props ) {

		Object file = props.get("lastProfileHtmlReport");
	
		if (file == null) {
			JOptionPane.showMessageDialog(this,"Error: no task reports found.  Please click on Generate Report Button");
		}
		else {
			String filepath = file.toString();
			File f = new File(filepath);
		
			if (!f.exists()) {
				JOptionPane.showMessageDialog(this,"Error: last generated task report not found.  Please click on Generate Report Button");
			}
			else {
				// Desktop.open hands the file to the system's default application for its type; if
				// that throws IOException the user is told to find the report in the folder
				// instead.
				Desktop desktop = null;				
				// Before more Desktop API is used, first check
				// whether the API is supported by this particular
				// virtual machine (VM) on this particular host.
				if (Desktop.isDesktopSupported()) {
					desktop = Desktop.getDesktop();
					try {
						desktop.open(f);
					} catch (IOException e) {
						JOptionPane.showMessageDialog(this,"Error:  could not open report in default browser.  Please look for the report in the reports folder.");
					}
				} else {					
					try {
						// Without Desktop support, the file is turned into a file URL and passed
						// to Online on a new thread, so the event thread is not held while it
						// runs.
						String url = f.toURI().toURL().toString();
						Thread t = new Thread (new Online(url));
						t.start();
					} catch (MalformedURLException e) {
						JOptionPane.showMessageDialog(this,"Error:  could not open report in browser.  Please look for the report in the reports folder.");
					}
				}
			}
		}

	}
	
	/**
	 * Only directories can be chosen. The choice goes into the text field and is saved at once as
	 * reportsFolder, so the next window opens with it; a path typed by hand is used for generation
	 * but not saved.
	 */
	private void browseReportsFolderButton() {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);		
		int returnVal = chooser.showOpenDialog(this);
		if(returnVal == JFileChooser.APPROVE_OPTION) {
			String dir = chooser.getSelectedFile().getPath();
			reportFolderText.setText(dir);
			Properties props = UtilityMethods.loadProperties(Paths.REPORTS_SETTINGS_FILEPATH,null);
			props.put("reportsFolder", dir);
			UtilityMethods.saveProperties(props, Paths.REPORTS_SETTINGS_FILEPATH, "Reports");
		}
	}
	
	void cancel() {
		dispose();
	}

	void selectedExit() {
		dispose();
	}
	
	/**
	 * Uses the folder field as it stands and stops with an error dialog if that path does not
	 * exist. Both output files share one base name, so the HTML and text reports of a run sit side
	 * by side.
	 */
	void generateReports() {
		String reportsFolder = reportFolderText.getText();
		File f = new File(reportsFolder);
		if (!f.exists()) {
			JOptionPane.showMessageDialog(this,"Error:  Invalid Reports Folder");
			return;
		}
		
		String program = Programs.getProgram();
		String reportType = reportTypeComboBox.getSelectedItem().toString();
		
		// Month, day and two-digit year, then hour and minute on a 24-hour clock. Names are only
		// unique to the minute, so two runs of the same type in the same minute write to the same
		// files, and FileWriter replaces the earlier content.
		SimpleDateFormat sdf = new SimpleDateFormat("MMddyy HHmm");
		String timestamp = sdf.format(new Date());
		
		String htmlFilename = program+" Profiles "+reportType+" "+timestamp+".htm";
		String textFilename = program+" Profiles "+reportType+" "+timestamp+".txt";
		
		File htmlFile = new File(f,htmlFilename);
		File textFile = new File(f,textFilename);
		
		if (reportType.equals(reportTypeParameters)) {
			generateParameterReport(htmlFile,textFile);
		}
		else if (reportType.equals(reportTypeDescriptions)) {
			generateDescriptionReport(htmlFile,textFile);
		}
		else {
			generateParameterAndDescriptionReport(htmlFile,textFile);
		}
				
	}
	
	private void generateParameterAndDescriptionReport(File htmlFile,File textFile) {
	}

	private void generateDescriptionReport(File htmlFile,File textFile) {
	}

	/**
	 * For each profile settings file, finds every key starting with "profile_", takes its value as
	 * a profile name, and lists all keys prefixed by that name. The HTML and text buffers are
	 * filled in step, so both reports carry the same content.
	 */
	private void generateParameterReport(File htmlFile,File textFile) {
		
		try {
			Vector<File> files = getProfileFiles();		
			StringBuffer htmlString = new StringBuffer();
			StringBuffer textString = new StringBuffer();

			htmlString.append("<html><body>");
		
			for (int i=0;i<files.size();i++) {
				String profileFilepath=files.get(i).getAbsolutePath();
				Properties props = UtilityMethods.loadProperties(profileFilepath);
			
				htmlString.append("<p>");
				htmlString.append("<h3> Profile Settings Filepath = "+profileFilepath+"</h3>");
				htmlString.append("</p>");
				textString.append("Profile Settings Filepath = "+profileFilepath+Paths.line+Paths.line);
			
				// Properties enumeration follows hash order, not file order, so profiles and their
				// settings can appear in any order within a file's section.
				Enumeration e = props.propertyNames();
				while (e.hasMoreElements()) {
					String key = (String) e.nextElement();
					if (key.startsWith("profile_")) {
						String profileName = props.getProperty(key);
						htmlString.append("<h3>  Profile File  = "+files.get(i).getName()+"</h3>");
						htmlString.append("<h3>  Profile  = "+profileName+"</h3>");
						textString.append("Profile File  = "+files.get(i).getName()+Paths.line);
						textString.append("Profile  = "+profileName+Paths.line+Paths.line);
					
						// settings of this profile are stored as "<profileName>_<key>"
						Enumeration e2 = props.propertyNames();
						while (e2.hasMoreElements()) {
							String key2 = (String) e2.nextElement();
							// A key matches when it starts with the profile name and an underscore,
							// and everything after that prefix is reported as the setting name, so a
							// key such as "name_a_b" is reported under "a_b".
							// A profile's own "profile_" entry only matches here when its stored
							// value is itself "profile", because the key starts with
							// "profile_".
							if (key2.startsWith(profileName + "_")) {
								// Prefix matching does not stop at profile boundaries: with
								// profiles "a" and "a_b", the key "a_b_host" also matches "a" and
								// is listed under it as "b_host".
								String keyPart = key2.substring(profileName.length() + 1);
								String value = props.getProperty(key2);
								htmlString.append("<h5>"+keyPart+" = "+value+"</h5>");
								textString.append(keyPart+" = "+value+Paths.line);
							}
						}
						htmlString.append("-------------------------------------------------------------------------");
						textString.append("-------------------------------------------------------------------------"+Paths.line+Paths.line);
					}
				}
								
				// Each profile ends with a dashed rule and each settings file with a longer
				// underscore rule.
				htmlString.append("__________________________________________________________________________________________________________________");
				htmlString.append("<style> .break { page-break-before: always; }</style>");
				textString.append("__________________________________________________________________________________________________________________"+Paths.line+Paths.line);
			}
			htmlString.append("</body></html>");
			
			// Report paths are saved below only if both writes succeed, because writeString
			// rethrows IOExceptions unchecked. The viewers then check for existence before opening.
			writeString(htmlFile,htmlString);
			writeString(textFile,textString);

			Properties props = UtilityMethods.loadProperties(Paths.REPORTS_SETTINGS_FILEPATH,null);
			props.put("lastProfileHtmlReport", htmlFile.getAbsolutePath());
			props.put("lastProfileTextReport", textFile.getAbsolutePath());
			UtilityMethods.saveProperties(props, Paths.REPORTS_SETTINGS_FILEPATH, "Reports");
			
			JOptionPane.showMessageDialog(this,"Html and Text reports generated in selected folder");
			
		}
		catch (Exception e) {
			// Any failure is logged here (a failed write has already been shown by writeString).
			// In that case no confirmation dialog appears.
			Log.debug(e);
		}
		
	}
	
	/**
	 * Takes every entry in the settings folder whose name contains "Profiles", case-sensitive and
	 * with no extension or directory check, in the order listFiles returns them.
	 */
	private Vector<File> getProfileFiles() {
		File settingsDir = new File(Paths.SETTINGS_FOLDER);
		Vector<File> fileList = new Vector<File>();
		File[] list = settingsDir.listFiles();
		for (int i=0;i<list.length;i++) {
			if (list[i].getName().contains("Profiles")) {
				fileList.add(list[i]);
			}
		}
		return fileList;
	}

	
	/**
	 * Writes the whole buffer to the file in one call. On IOException it shows an error dialog
	 * naming the file and then rethrows unchecked, which hands control back to the caller's catch
	 * block.
	 */
	private void writeString(File reportFile,StringBuffer outString) {
		BufferedWriter writer = null;
		
		try {			
			// FileWriter replaces any existing file and encodes with the platform default charset.
			writer = new BufferedWriter(new FileWriter(reportFile.getAbsolutePath()));
			writer.write(outString.toString());			
			writer.flush();
		}
		catch (IOException e) {			
			JOptionPane.showMessageDialog(this, "Error:  could not write report " + reportFile.getAbsolutePath());
			throw new RuntimeException(e);
		}
		finally {
			// Closing happens in finally so the file handle is released on failure too; an
			// IOException from close is ignored, so it cannot hide the original error.
			try {
				if (writer != null) {
					writer.close();
				}
			}
			catch (IOException e) {
			}
		}
	}  
		

	
}
