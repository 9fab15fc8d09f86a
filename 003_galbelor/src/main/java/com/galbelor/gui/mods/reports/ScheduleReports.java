/*
 * A Swing window that writes HTML and plain-text summaries of the schedule settings files into a
 * folder the user picks, and opens the last summaries produced. Its state is shared through the
 * reports properties file at Paths.REPORTS_SETTINGS_FILEPATH. The constructor reads
 * "reportsFolder" from that file and the folder chooser writes it. Generating a report records the
 * two output paths under "lastScheduleHtmlReport" and "lastScheduleTextReport", which the view
 * buttons read back. The view buttons can only open something after a generation run has stored
 * those keys and the files still exist.
 */
package com.galbelor.gui.mods.reports;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.Programs;
import com.galbelor.engine.core.ReadData;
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
import javax.swing.SwingConstants;

public class ScheduleReports extends JFrame implements
ActionListener {

	private static final long serialVersionUID = 1L;
	JButton cancelButton;
	JButton createReportButton;
	JButton reportFolderButton;
	JButton viewHtmlReportButton;
	JButton viewTextReportButton;
	
	JLabel reportTypeLabel;
	JLabel reportFolderLabel;
	
	JTextField reportFolderText;
	
	JComboBox reportTypeComboBox;
	
	/**
	 * These labels serve three purposes: they are the combo box entries, the strings
	 * generateReports compares the selection against, and part of each output file name.
	 */
	String reportTypeParameters = "Parameters";
	String reportTypeDescriptions = "Descriptions";
	String reportTypeParametersAndDescriptions = "Parameters and Descriptions";
	
	/**
	 * The combo box is built from this array, so its entries decide which branch generateReports
	 * can reach.
	 */
	String[] reportTypesList = { reportTypeParameters};
	
	String path;
	JFrame parentFrame;

	/**
	 * The window registers itself as the listener for all five buttons. Any exception during
	 * construction is only logged, so the window may end up partly built or not shown.
	 */
	public ScheduleReports() {

		try {
			
			setTitle("Schedule Reports");
			setIconImage(MainToolbar.getApplicationImage());
			setBounds(new Rectangle(0, 0, 300, 200));
			getContentPane().setLayout(new BorderLayout(10, 10));
			
			cancelButton = new JButton(MessagesGui.getString("All.cancel"));
			createReportButton = new JButton("Create Report");
			viewHtmlReportButton = new JButton("View Html Report");
			viewTextReportButton = new JButton("View Text Report");
			reportFolderButton = new JButton(Images.MESSAGE24);
			reportFolderButton.setBorderPainted(false);
			reportFolderLabel = new JLabel("Reports Folder", SwingConstants.RIGHT);
			reportTypeLabel = new JLabel("Report Type", SwingConstants.RIGHT);
			reportFolderText = new JTextField(30);
			reportFolderText.addMouseListener(new CopyPasteClipboard(reportFolderText));
			reportTypeComboBox = new JComboBox(reportTypesList);
			
			JPanel topToolbar = new JPanel(new FlowLayout(FlowLayout.CENTER));
			
			topToolbar.add(createReportButton);
			topToolbar.add(viewHtmlReportButton);
			topToolbar.add(viewTextReportButton);
			topToolbar.add(cancelButton);
			topToolbar.add(new FeedBack(this.getClass().getName()).getButton());
			
			getContentPane().add(topToolbar, BorderLayout.NORTH);
			
			int strut = 5;
			
			// Each label row gets a strut of 5 plus the gap to the widest label. With labels 90
			// and 70 pixels wide, the folder row gets 5 and the type row gets 25, so both fields
			// start 95 pixels in.
			int biggestLabelSize = Math.max(reportFolderLabel.getPreferredSize().width, reportTypeLabel.getPreferredSize().width);

			
			JPanel mainPanel = new JPanel(new GridLayout(5,1,5,5)); // (rows, cols)
			
			JPanel reportsFolderPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			reportsFolderPanel.add(reportFolderLabel);
			reportsFolderPanel.add(Box.createHorizontalStrut(strut-reportFolderLabel.getPreferredSize().width+biggestLabelSize));
			reportsFolderPanel.add(reportFolderText);
			reportsFolderPanel.add(reportFolderButton);
			
			JPanel reportsTypePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			reportsTypePanel.add(reportTypeLabel);
			reportsTypePanel.add(Box.createHorizontalStrut(strut-reportTypeLabel.getPreferredSize().width+biggestLabelSize));
			reportsTypePanel.add(reportTypeComboBox);
			
			mainPanel.add(reportsTypePanel);
			mainPanel.add(reportsFolderPanel);
			
			getContentPane().add(mainPanel, BorderLayout.CENTER);
			
			createReportButton.addActionListener(this);
			cancelButton.addActionListener(this);
			viewTextReportButton.addActionListener(this);
			viewHtmlReportButton.addActionListener(this);
			reportFolderButton.addActionListener(this);
			
			// If the "reportsFolder" key is absent, the folder field starts empty and the user
			// must browse or type a path.
			Properties props = UtilityMethods.loadProperties(Paths.REPORTS_SETTINGS_FILEPATH, null);
	    	
	    	Object reportsFolder = props.get("reportsFolder");
	    	if (reportsFolder != null) {
	    		reportFolderText.setText(reportsFolder.toString());
	    	}
			
			// pack replaces the 300x200 bounds with the preferred size, and it runs before
			// centering so centerMe works with the final size.
			this.pack();

			GuiUtils.centerMe(this);
			setVisible(true);
			new HelpFile(this);
	
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Cancel is matched by its localized action command. Every other button is matched by its
	 * source object, so their label text can change freely.
	 */
	public void actionPerformed(ActionEvent ae) {

		String cmd = ae.getActionCommand();
		Object evt = ae.getSource();

		if (evt.equals(createReportButton)) {
			
			generateReports();
			
		} else if (cmd.equals(MessagesGui.getString("All.cancel"))) {
			
			cancel();
			
		} else if (evt.equals(reportFolderButton)) {
			
			browseReportsFolderButton();
			
		} else if (evt.equals(viewHtmlReportButton)) {
			
			viewReport("html");
			
		} else if (evt.equals(viewTextReportButton)) {
				
			viewReport("text");
		}
	}
	
	/**
	 * The settings are reloaded on every click so the viewer sees paths recorded by a generation
	 * run made after the window opened. Any format other than "text" goes to the HTML viewer.
	 */
	private void viewReport(String format) {
		
		Properties props = UtilityMethods.loadProperties(Paths.REPORTS_SETTINGS_FILEPATH, null);
		
		if (format.equals("text")) {
			
			viewTextReport(props);
		}	
		else {
			
			viewHtmlReport(props);
		}
	}
	
	/**
	 * Two cases end in an error dialog instead of the viewer: the key was never written because no
	 * report was generated, or the recorded file has since been moved or deleted.
	 */
	public void viewTextReport(Properties props) {
		
		Object file = props.get("lastScheduleTextReport");
		
		if (file == null) {
			JOptionPane.showMessageDialog(this, "Error: no task reports found.  Please click on Generate Report Button");
		}
		else {
			String filepath = file.toString();
			File f = new File(filepath);
			if (!f.exists()) {
				
				JOptionPane.showMessageDialog(this, "Error: last generated task report not found.  Please click on Generate Report Button");
			}
			else {
				
				LogViewer lv = new LogViewer(f, f.getAbsolutePath(), true, false, true, false, false);
				lv.setWrap();
				lv.scrollToTop();
			}
		}
	}
	
	
	/**
	 * The report opens with the desktop's default handler for the file. Where Desktop is
	 * unsupported, its file URL is handed to the Online launcher instead.
	 */
	public void viewHtmlReport(Properties props) {
		
		Object file = props.get("lastScheduleHtmlReport");
		
		if (file == null) {
			JOptionPane.showMessageDialog(this, "Error: no task reports found.  Please click on Generate Report Button");
		}
		else {
			String filepath = file.toString();
			File f = new File(filepath);
			if (!f.exists()) {
				
				JOptionPane.showMessageDialog(this, "Error: last generated task report not found.  Please click on Generate Report Button");
			}
			else {
				Desktop desktop = null;
				
				if (Desktop.isDesktopSupported())
		        {
		            desktop = Desktop.getDesktop();
		                try
		                {
		                  
		                	desktop.open(f);
		                    
		                } catch (IOException e) {
		                	
		                	JOptionPane.showMessageDialog(this, "Error:  could not open report in default browser.  Please look for the report in the reports folder.");
		                }
		        }
				else { // no Desktop support, open the report through a browser launcher
				   	
						try {
							String url = f.toURI().toURL().toString();
							// Starting the launcher on its own thread lets this event handler
							// return at once.
							Thread t = new Thread(new Online(url));
							t.start();
							
						} catch (MalformedURLException e) {
							
							JOptionPane.showMessageDialog(this, "Error:  could not open report in browser.  Please look for the report in the reports folder.");
						}
					}
			}
		}
	}
	
	/**
	 * The chosen directory is shown and also saved to the settings right away, before any report
	 * is generated. Cancelling the chooser changes nothing.
	 */
	private void browseReportsFolderButton() {

	  	JFileChooser chooser = new JFileChooser();
    	
    	chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    	
		int returnVal = chooser.showOpenDialog(ScheduleReports.this);
		
		if(returnVal == JFileChooser.APPROVE_OPTION) {
			
			String dir = chooser.getSelectedFile().getPath();
			
			reportFolderText.setText(dir);
			
			Properties props = UtilityMethods.loadProperties(Paths.REPORTS_SETTINGS_FILEPATH, null);
	    	props.put("reportsFolder", dir);
	    	UtilityMethods.saveProperties(props, Paths.REPORTS_SETTINGS_FILEPATH, "Reports");
		}
    }
	
	void cancel() {
		
		this.dispose();
	}

	void selectedExit() {
		
		this.dispose();
	}

	/**
	 * Validation only checks that the typed path exists. Nothing is written if it does not.
	 */
	void generateReports() {
		
		String reportsFolder = reportFolderText.getText();
		
		File f = new File(reportsFolder);
		
		if (!f.exists()) {
			
			JOptionPane.showMessageDialog(this, "Error:  Invalid Reports Folder");
			
			return;
		}
		
		String program = Programs.getProgram();
	
		String reportType = reportTypeComboBox.getSelectedItem().toString();
				
        // The timestamp has minute precision. Two reports of the same type made within one minute
        // get identical names, and the later one replaces the earlier.
        SimpleDateFormat sdf = new SimpleDateFormat("MMddyy HHmm");

        String timestamp = sdf.format(new Date());
        
		// For example, program "P" with type Parameters gives "P Schedule Parameters
		// <timestamp>.htm", and the .txt name differs only in extension.
		String htmlFilename = program + " Schedule " + reportType + " " + timestamp + ".htm";
		
		String textFilename = program + " Schedule " + reportType + " " + timestamp + ".txt";
		
		File htmlFile = new File(f, htmlFilename);
		 
		File textFile = new File(f, textFilename);
		
		// Any selection that matches neither of the first two labels falls through to the combined
		// branch.
		if (reportType.equals(reportTypeParameters)) {
			
			this.generateParameterReport(htmlFile, textFile);
			
		} else if (reportType.equals(reportTypeDescriptions)) {

			this.generateDescriptionReport(htmlFile, textFile);
		} else {

			this.generateParameterAndDescriptionReport(htmlFile, textFile);
		}
		
	}
		
	private void generateParameterAndDescriptionReport(File htmlFile, File textFile) {
		
	}

	private void generateDescriptionReport(File htmlFile, File textFile) {
		
	}

	/**
	 * Walks every schedule file from ReadData. For each file it emits a header block, then every
	 * property whose key starts with "Schedule.", into both the HTML and the text buffers. Both
	 * files are written only after all schedules have been processed.
	 */
	private void generateParameterReport(File htmlFile, File textFile) {
		
		try {
			
			Vector<File> files = ReadData.getScheduleFiles();
			
			StringBuffer htmlString = new StringBuffer();
			StringBuffer textString = new StringBuffer();
			
			String taskTitle = "";
			
			htmlString.append("<html><body>");
			for (int i =0;i<files.size();i++) {
				
				String scheduleFilepath = files.get(i).getAbsolutePath();
				
				// The whole file is loaded here for the "Schedule." keys. Title and type are read
				// separately through ReadData.getPar and passed through Messages.getString.
				Properties props = UtilityMethods.loadProperties(scheduleFilepath);

				String taskType = Messages.getString(ReadData.getPar(scheduleFilepath,"Task.TASK_TYPE"));
				
				taskTitle = Messages.getString(ReadData.getPar(scheduleFilepath,"Task.TASK_TITLE"));
				
				// A schedule whose title resolves to an empty string is left out of both reports
				// entirely.
				if (! (taskTitle.length() ==0)) {
					htmlString.append("<p>");
					htmlString.append("<h3> Schedule Title = " + files.get(i).getName() + "</h3>");
					htmlString.append("<h3> Task Title = " + taskTitle + "</h3>");
					htmlString.append("<h3> Task Type = " + taskType + "</h3>");
					htmlString.append("<h3> Schedule Settings File = " + scheduleFilepath + "</h3>");
					htmlString.append("</p>");
					
					textString.append("Schedule Title = " + files.get(i).getName() + Paths.line);
					textString.append("Task Title = " + taskTitle + Paths.line);
					textString.append("Task Type = " + taskType + Paths.line);
					textString.append("Schedule Settings File = " + scheduleFilepath + Paths.line+Paths.line);
					
					// Properties is hash-based, so the order of the keys listed here need not
					// match their order in the settings file.
					Enumeration e = props.propertyNames();
			
					while (e.hasMoreElements()) {
						
						String key = ((String)e.nextElement());
						
						if (key.startsWith("Schedule.")) {
							
							// The prefix is stripped, so "Schedule.period" is listed as "period".
							String key2 = key.substring("Schedule.".length());
							
							String value = props.getProperty(key);
							
							// The key match ignores case, so "Period" and "PERIOD" are translated
							// as well.
							if (key2.equalsIgnoreCase("period")) {
								
								value = getPeriodString(value);
							}
							
							htmlString.append("<h5>"+key2+" = " + value + "</h5>");
							
							textString.append(key2+" = " + value + Paths.line);
						}
						
					}
					// A separator line closes each schedule block so consecutive schedules stay
					// visually apart.
					htmlString.append("__________________________________________________________________________________________________________________");
					
					htmlString.append("<style> .break { page-break-before: always; }</style>");
					
					textString.append("__________________________________________________________________________________________________________________" + Paths.line+Paths.line);
				}	
			}
			htmlString.append("</body></html>");
			
			// Both files are written before the settings are updated, so the view buttons keep
			// pointing at the previous report until this point is reached. A failed write stops
			// here, so the paths are not recorded and the success message does not show.
			writeString(htmlFile, htmlString);
			// If the HTML write throws, this text write is skipped, because the exception leaves
			// the try block.
			writeString(textFile, textString);
			
			// The settings are reloaded just before saving so that keys such as reportsFolder,
			// which the folder chooser may have changed, are kept.
			Properties props = UtilityMethods.loadProperties(Paths.REPORTS_SETTINGS_FILEPATH, null);
			props.put("lastScheduleHtmlReport", htmlFile.getAbsolutePath());
			props.put("lastScheduleTextReport", textFile.getAbsolutePath());
	    	
	    	UtilityMethods.saveProperties(props, Paths.REPORTS_SETTINGS_FILEPATH, "Reports");

			JOptionPane.showMessageDialog(this, "Html and Text reports generated in selected folder");
						
		} catch(Exception e) {
			Log.debug(e);
		}
		
	}

	/**
	 * Numeric codes 0 to 5 become unit names, for example "3" gives "Day". Any other value, such
	 * as "7" or a word, is returned unchanged.
	 */
	private String getPeriodString(String value) {
		if (value.equals("0")) {
			return "Second";
		} else if (value.equals("1")) {
			return "Minute";
		} else if (value.equals("2")) {
			return "Hour";
		} else if (value.equals("3")) {
			return "Day";
		} else if (value.equals("4")) {
			return "Week";
		} else if (value.equals("5")) {
			return "Month";
		} else {
			return value;
		}
		
	}

	/**
	 * Writes with the platform default encoding and replaces any existing file. An I/O error while
	 * writing is shown to the user and thrown on to the caller as an unchecked exception.
	 */
	private void writeString(File reportFile, StringBuffer outString) {
	
		// writer stays null if the FileWriter constructor throws, which is why the finally block
		// checks it before closing. Errors raised while closing are ignored.
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new FileWriter(reportFile.getAbsolutePath()));
			writer.write(outString.toString());
			writer.flush();
			
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, "Error:  could not write report " + reportFile.getAbsolutePath());
			throw new RuntimeException(e);
		} finally {
			try {
				if (writer != null) writer.close( );
			} catch (IOException e) {
			
			}
		}
			
	}
			
}
