/*
 * Shows a small Swing window that writes schedule reports into a chosen folder and reopens the
 * most recent ones. The constructor builds the toolbar and form, fills the folder field from the
 * reports settings file, and registers this frame as the listener for its five buttons;
 * actionPerformed then routes each click. Creating a report collects the schedule files from
 * ReadData into an HTML buffer and a plain-text buffer side by side, writes both to timestamped
 * files, and stores their absolute paths under lastScheduleHtmlReport and lastScheduleTextReport.
 * The view buttons read those same keys back from the settings file, so viewing works only after a
 * report has been created.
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

/**
 * Acts as its own ActionListener, so actionPerformed tells the buttons apart by event source,
 * except Cancel, which is matched by its localized label.
 */
public class ScheduleReports extends JFrame implements ActionListener {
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
	 * These three labels are compared with the combo selection in generateReports to choose a
	 * report builder, and the selected label also becomes part of the report file names.
	 */
	String reportTypeParameters = "Parameters";
	String reportTypeDescriptions = "Descriptions";
	String reportTypeParametersAndDescriptions = "Parameters and Descriptions";	
	/**
	 * Holds only the Parameters label, so the combo box offers that single type and
	 * generateReports takes the parameter branch.
	 */
	String[] reportTypesList = { reportTypeParameters };
	String path;
	JFrame parentFrame;

	public ScheduleReports() {
		try {
			setTitle("Schedule Reports");
			this.setIconImage(MainToolbar.getApplicationImage());
			// These bounds are replaced by pack() below, which sizes the frame to its components'
			// preferred sizes.
			setBounds(new Rectangle(0, 0, 300, 200));
			this.getContentPane().setLayout(new BorderLayout(10, 10));			
			
			cancelButton = new JButton(MessagesGui
					.getString("All.cancel"));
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
			topToolbar.add(new FeedBack(getClass().getName()).getButton());
			this.getContentPane().add(topToolbar, BorderLayout.NORTH);

			int strut = 5;
			// Each strut is 5 minus its own label's width plus the widest label's width, so label
			// plus strut always spans widest+5 pixels and both input fields line up; with labels
			// 90 and 70 wide, the folder strut is 5 and the type strut is 25, both totalling 95.
			int biggestLabelSize =  Math.max(reportFolderLabel.getPreferredSize().width, reportTypeLabel.getPreferredSize().width);
			
		      // GridLayout fixes five equal rows even though only two panels are added, so the
		      // preferred height reserves room for three empty rows.
		      JPanel mainPanel = new JPanel(new GridLayout(5,1,5,5));			       
			JPanel reportsFolderPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			reportsFolderPanel.add(reportFolderLabel);
			reportsFolderPanel.add(Box.createHorizontalStrut(strut - reportFolderLabel.getPreferredSize().width + biggestLabelSize));
			reportsFolderPanel.add(reportFolderText);
			reportsFolderPanel.add(reportFolderButton);
			
			JPanel reportsTypePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			reportsTypePanel.add(reportTypeLabel);			
			reportsTypePanel.add(Box.createHorizontalStrut(strut - reportTypeLabel.getPreferredSize().width + biggestLabelSize));
			reportsTypePanel.add(reportTypeComboBox);
						
			// The type row is added above the folder row even though it is built second; the add
			// order sets the on-screen order.
			mainPanel.add(reportsTypePanel);			
			mainPanel.add(reportsFolderPanel);						
			this.getContentPane().add(mainPanel, BorderLayout.CENTER);
			createReportButton.addActionListener(this);
			cancelButton.addActionListener(this);
			viewTextReportButton.addActionListener(this);
			viewHtmlReportButton.addActionListener(this);
			reportFolderButton.addActionListener(this);
			
			// Prefills the folder field from the reportsFolder key that browseReportsFolderButton
			// saves; when the key is absent the field stays empty.
			Properties props = UtilityMethods.loadProperties(Paths.REPORTS_SETTINGS_FILEPATH, null);
			Object reportsFolder = props.get("reportsFolder");	
			if (reportsFolder != null)
				reportFolderText.setText(reportsFolder.toString());			
			
			// pack() must run before centerMe so centering uses the frame's final size.
			this.pack();
			GuiUtils.centerMe(this);

			this.setVisible(true);
			new HelpFile(this);
			GuiUtils.addEscapeListener(this);
			
			
		} catch (Exception e) {
			Log.debug(e);
		}
	}

	/**
	 * Create Report is tested first; Cancel is matched by comparing the action command with the
	 * same localized string used as its label, so the two must stay in step.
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
	 * Reloads the settings file on every view so it sees paths saved by a report generated
	 * earlier, in this window or a previous one.
	 */
	private void viewReport(String format) {
		Properties props = UtilityMethods.loadProperties(Paths.REPORTS_SETTINGS_FILEPATH,null);
				
		if (format.equals("text"))
			viewTextReport(props);
		else
			viewHtmlReport(props);
	}

	/**
	 * Separates two failures: no path was ever saved, or the saved file has since been removed;
	 * both tell the user to generate a report again.
	 */
	public void viewTextReport(Properties props) {
		Object file = props.get("lastScheduleTextReport");
		if (file == null) {
			JOptionPane
			.showMessageDialog(
					this,
					"Error: no task reports found.  Please click on Generate Report Button");
		} else {
			String filepath = file.toString();
			File f = new File(filepath);
			if (!f.exists())
				JOptionPane
						.showMessageDialog(
								this,
								"Error: last generated task report not found.  Please click on Generate Report Button");
			else {
				// Passes the file and its absolute path to LogViewer, then wraps lines and scrolls
				// to the top so the legend at the start of the report is visible first.
				LogViewer lv = new LogViewer(f,f.getAbsolutePath(),true,false,true,false,false);
				lv.setWrap();
				lv.scrollToTop();
				

			}
		}
	}

	
	/**
	 * Same two checks as the text view, read from the lastScheduleHtmlReport key instead.
	 */
	public void viewHtmlReport(Properties props) {
		Object file = props.get("lastScheduleHtmlReport");
		if (file == null) {
			JOptionPane
			.showMessageDialog(
					this,
					"Error: no task reports found.  Please click on Generate Report Button");
		} else {
			String filepath = file.toString();
			File f = new File(filepath);
			if (!f.exists())
				JOptionPane
						.showMessageDialog(
								this,
								"Error: last generated task report not found.  Please click on Generate Report Button");
			else {
				Desktop desktop = null;
				// Where Desktop is supported, the file opens in the system's default application
				// for it; otherwise it is turned into a file URL and handed to Online on its own
				// thread.
				if (Desktop.isDesktopSupported()) {
					desktop = Desktop.getDesktop();
					try {
						desktop.open(f);
					} catch (IOException e) {
						JOptionPane
						.showMessageDialog(
								this,
						"Error:  could not open report in default browser.  Please look for the report in the reports folder.");	
					}
				}
				else {
					try {						
						// toURI().toURL() is the only call here that can raise
						// MalformedURLException, which the catch below reports.
						String url = f.toURI().toURL().toString();
						Thread t = new Thread(new Online(url));
						t.start();
					} catch (MalformedURLException e) {
						JOptionPane
						.showMessageDialog(
								this,
						"Error:  could not open report in browser.  Please look for the report in the reports folder.");								
					}		
						
				}
			
			}
		}
	}
	
	/**
	 * Restricts the chooser to directories; on approval, the field and the reportsFolder setting
	 * are both updated at once, while cancelling the chooser leaves both unchanged.
	 */
	private void browseReportsFolderButton() {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY );
		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			String dir = chooser.getSelectedFile().getPath();
			reportFolderText.setText(dir);
			Properties props = UtilityMethods.loadProperties(Paths.REPORTS_SETTINGS_FILEPATH,null);			
			props.put("reportsFolder", dir);
			UtilityMethods.saveProperties(props, Paths.REPORTS_SETTINGS_FILEPATH,"Reports");			
		}
	}

	void cancel() {
		// dispose() releases the frame's native resources and closes the window.
		this.dispose();
	}

	void selectedExit() {
		this.dispose();
	}

	/**
	 * Uses the folder text as typed, not the saved setting, so an edited field takes effect
	 * without browsing.
	 */
	void generateReports() {
		String reportsFolder = reportFolderText.getText();
		File f = new File(reportsFolder);
		// A missing folder stops generation before any file name is built or schedule is read.
		if (!f.exists()) {
			JOptionPane.showMessageDialog(this, "Error:  Invalid Reports Folder");
			return;
		}
		
		String program = Programs.getProgram();
		String reportType = reportTypeComboBox.getSelectedItem().toString();
		// The pattern gives month, day and two-digit year, a space, then 24-hour hour and minute;
		// because of minute resolution, two reports of the same type made within one minute get
		// the same names and the second overwrites the first.
		SimpleDateFormat sdf = new SimpleDateFormat("MMddyy HHmm");
		String timestamp = sdf.format(new Date());
		String htmlFilename = program + " Schedule " + reportType 
				+ " "+timestamp+".htm";
		
		String textFilename = program + " Schedule " + reportType 
				+ " "+timestamp+".txt";		
		
		File htmlFile = new File(f,htmlFilename);
		File textFile = new File(f,textFilename);
		
		// Chooses the builder by comparing the selected label with the three report-type strings;
		// anything not matching the first two goes to the combined builder.
		if (reportType.equals(reportTypeParameters))
			generateParameterReport(htmlFile, textFile);
		else
			if (reportType.equals(reportTypeDescriptions))
				generateDescriptionReport(htmlFile, textFile);
			else
				generateParameterAndDescriptionReport(htmlFile, textFile);		
		
	}		
		
		private void generateParameterAndDescriptionReport(File htmlFile,
			File textFile) {

	}

		private void generateDescriptionReport(File htmlFile, File textFile) {

		}

		/**
		 * Builds both formats in one pass over the schedule files so the HTML and text reports
		 * hold the same sections in the same order.
		 */
		private void generateParameterReport(File htmlFile, File textFile) {		
	    try {
	    Vector<File> files = ReadData.getScheduleFiles();	    
	    StringBuffer htmlString = new StringBuffer();
	    StringBuffer textString = new StringBuffer();
	    
	    htmlString.append("<html><body>");
	    // The parameter legend comes first in both outputs, before the first separator.
	    printHtmlScheduleParameterDescriptions(htmlString);	    
	    printTextScheduleParameterDescriptions(textString);	    
	    
	    htmlString.append("__________________________________________________________________________________________________________________");	    
	    htmlString.append("<style> .break { page-break-before: always; }</style>");
	    textString.append("__________________________________________________________________________________________________________________"+Paths.line+Paths.line);

	   
	    
	    for (int i=0;i<files.size();i++) {	    	
	    	String scheduleFilepath = files.get(i).getAbsolutePath();
	    	// The whole schedule file is loaded for the Schedule.* keys, while the task type and
	    	// title are read separately through getPar and translated by Messages.getString.
	    	Properties props = UtilityMethods.loadProperties(scheduleFilepath);
	    	String taskType = Messages.getString(ReadData.getPar(scheduleFilepath, "Task.TASK_TYPE"));
	    	String taskTitle = Messages.getString(ReadData.getPar(scheduleFilepath, "Task.TASK_TITLE"));
	    	// A schedule whose translated title is empty gets no section at all, not even a
	    	// separator.
	    	if (taskTitle.length()!=0) {
	    		htmlString.append("<p>");	    		
	    		htmlString.append("<h3> Schedule Title = "+files.get(i).getName()+"</h3>");
	    		htmlString.append("<h3> Task Title = "+taskTitle+"</h3>");	    			    		
	    		htmlString.append("<h3> Task Type = "+taskType+"</h3>");
	    		htmlString.append("<h3> Schedule Settings File = "+scheduleFilepath+"</h3>");
	    		htmlString.append("</p>");
	    	
	    		textString.append("Schedule Title = "+files.get(i).getName()+Paths.line);
	    		textString.append("Task Title = "+taskTitle+Paths.line);	    			    		
	    		textString.append("Task Type = "+taskType+Paths.line);
	    		textString.append("Schedule Settings File = "+scheduleFilepath+Paths.line+Paths.line);
	    		
	    		// propertyNames comes from a hash table, so the Schedule keys within a section
	    		// appear in no fixed order.
	    		Enumeration e = props.propertyNames();
		    	while (e.hasMoreElements()) {
		    		String key = (String) e.nextElement();				    		
		    		if (key.startsWith("Schedule.")) {
		    			// Strips the prefix, so Schedule.period=3 is shown as period = Day after
		    			// getPeriodString.
		    			String key2 = key.substring("Schedule.".length());
		    			String value = props.getProperty(key);
		    			if (key2.equalsIgnoreCase("period"))
		    				value = getPeriodString(value);
		    			htmlString.append("<h5>"+key2+" = "+value+"</h5>");
		    			textString.append(key2+" = "+value+Paths.line);
		    		}
		    	}		    			    
			  	
			    htmlString.append("__________________________________________________________________________________________________________________");	
			    htmlString.append("<style> .break { page-break-before: always; }</style>");
			    textString.append("__________________________________________________________________________________________________________________"+Paths.line+Paths.line);
	    	}
	    }	    
	    // Both buffers are complete before either file is written; if writing the HTML file
	    // throws, the text file is never written, the settings stay unchanged, and the outer catch
	    // only logs.
	    htmlString.append("</body></html>");	   
	    writeString(htmlFile, htmlString);
	    writeString(textFile, textString);
	    
	    // The settings are updated only after both writes return, so the view buttons point at
	    // this run's files only when both exist.
	    Properties props = UtilityMethods.loadProperties(Paths.REPORTS_SETTINGS_FILEPATH,null);			
		props.put("lastScheduleHtmlReport", htmlFile.getAbsolutePath());
		props.put("lastScheduleTextReport", textFile.getAbsolutePath());
		UtilityMethods.saveProperties(props, Paths.REPORTS_SETTINGS_FILEPATH,"Reports");
	    
	    
	    // This message is shown only after writeString has written both files.
	    JOptionPane.showMessageDialog(
				this,
				"Html and Text reports generated in selected folder");
	    
	    
	    } catch  (Exception e) {
	    	Log.debug(e);
	    }
	}
	
	/**
	 * Writes the same legend as the HTML version line for line; changing one without the other
	 * makes the two reports disagree.
	 */
	private void printTextScheduleParameterDescriptions(
			StringBuffer textString) {
		textString.append(Paths.line);
		    textString.append("Parameter Description"+Paths.line);
	    		textString.append("RUN = true or false (schedule is enabled or disabled)"+Paths.line);					
	    		textString.append("PERIOD = Day, Week, Month, Second, Minute, or Hour"+Paths.line);					
	    		textString.append("HOUR = 0-23 (used when scheduling by Day, Week, or Month)"+Paths.line);				
	    		textString.append("Minute = 0-59 (minutes past hour that schedule will run)"+Paths.line);					
	    		textString.append("RUN_HOURS = 0,1,2,3,4,....21,22,23, (used when scheduling by Second, Minute, Hour) "+Paths.line);					
	    		textString.append("FREQUENCY = 1   (Run Every 1 Day) "+Paths.line);			
	    		textString.append("RUN_DATES = 5  (Run on Date of months selected)  "+Paths.line);					
	    		textString.append("RUN_MONTHS = 0,1,2,3,4,5,6,7,8,9,10,11,"+Paths.line);				
	    		textString.append("RUN_WEEKS = 1,2,3,4,5  (week of the month)"+Paths.line);					
	    		textString.append("RUN_WEEKS_OF_YEAR = Odd, Even, or All weeks of year"+Paths.line);
	    		textString.append(Paths.line);
	}

	/**
	 * HTML twin of the text legend, with each entry in its own h4 heading inside one paragraph.
	 */
	private void printHtmlScheduleParameterDescriptions(StringBuffer htmlString) {
		htmlString.append("<p>");
		    htmlString.append("<h4>Parameter Description</h4>");
	    		htmlString.append("<h4>RUN = true or false (schedule is enabled or disabled)</h4>");					
	    		htmlString.append("<h4>PERIOD = Day, Week, Month, Second, Minute, or Hour</h4>");					
	    		htmlString.append("<h4>HOUR = 0-23 (used when scheduling by Day, Week, or Month) </h4>");				
	    		htmlString.append("<h4>Minute = 0-59 (minutes past hour that schedule will run) </h4>");					
	    		htmlString.append("<h4>RUN_HOURS = 0,1,2,3,4,....21,22,23, (used when scheduling by Second, Minute, Hour) </h4>");					
	    		htmlString.append("<h4>FREQUENCY = 1   (Run Every 1 Day) </h4>");			
	    		htmlString.append("<h4>RUN_DATES = 5  (Run on Date of months selected)  </h4>");					
	    		htmlString.append("<h4>RUN_MONTHS = 0,1,2,3,4,5,6,7,8,9,10,11,</h4>");				
	    		htmlString.append("<h4>RUN_WEEKS = 1,2,3,4,5  (week of the month)</h4>");					
	    		htmlString.append("<h4>RUN_WEEKS_OF_YEAR = Odd, Even, or All weeks of year</h4>");
	    		htmlString.append("</p>");	
	}

	/**
	 * Maps period codes 0 to 5 onto Second through Month; any other value, such as "7", is
	 * returned unchanged. The argument comes from getProperty for a key already found, so it is
	 * not null here.
	 */
	private String getPeriodString(String value) {
		if (value.equals("0"))
			return "Second";
		if (value.equals("1"))
			return "Minute";
		if (value.equals("2"))
			return "Hour";
		if (value.equals("3"))
			return "Day";
		if (value.equals("4"))
			return "Week";
		if (value.equals("5"))
			return "Month";
		
		return value;
	}

	private void writeString(File reportFile, StringBuffer outString) {
	    BufferedWriter writer = null;
	    try {	    
		    // FileWriter truncates an existing file of the same name and uses the platform's
		    // default character encoding.
		    writer = new BufferedWriter(new FileWriter(reportFile.getAbsolutePath()));			   	    			    			    		    		    			
		    writer.write(outString.toString());	    			    
		    writer.flush();
	    } catch (IOException e) {
	    	// After telling the user, the IOException is rethrown unchecked so
	    	// generateParameterReport's catch stops the run before the settings are saved.
	    	JOptionPane.showMessageDialog(this, "Error:  could not write report " + reportFile.getAbsolutePath());
	    	throw new RuntimeException(e);
	    } finally {
	      // The writer is always closed, even after a failed write; a failure while closing is
	      // also rethrown unchecked.
	      try {
	        if (writer != null)
	          writer.close();
	      } catch (IOException e) {
	    	throw new RuntimeException(e);
	      }
	    }

	}		
}
