/*
 * Swing window that builds text and HTML reports on the current program's tasks and lets the user
 * open the most recent ones. Button clicks all arrive at actionPerformed, which sends them on to
 * generation, viewing, folder browsing or closing. The reports settings file is the state these
 * paths share. It holds the chosen reports folder and the absolute paths of the last HTML and text
 * reports. Generation writes those paths and the view methods read them back, so viewing only
 * works after a generation run has written both files.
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

/** Class to create reports about the current program.
 *  Creates Text, and Html reports. 
 */
public class TaskReports extends JFrame implements ActionListener
{
	private static final long serialVersionUID = 1L;
	
	JButton cancelButton, createReportButton, viewHtmlReportButton,
		viewTextReportButton, reportFolderButton;

	JLabel reportTypeLabel, reportFolderLabel;
	JTextField reportFolderText;
	JComboBox reportTypeComboBox;
	/**
	 * Display texts for the report types; generateReports compares the combo selection against
	 * these same strings to choose a generator, and the combo is filled from reportTypesList
	 * alone.
	 */
	String	reportTypeParameters = "Parameters",
			reportTypeDescriptions = "Descriptions",
			reportTypeParametersAndDescriptions = "Parameters and Descriptions",		
			reportTypesList[] = {reportTypeParameters};
			
	String path;
	JFrame parentFrame;
	
	/** Create a Frame to generate reports about the current program. */
	public TaskReports()
	{
		// Any exception while building the window is only logged, so a failure here can leave a
		// partly built or invisible frame with no message to the user.
		try
		{
			setTitle("Task Reports");
			setIconImage(MainToolbar.getApplicationImage());
			setBounds(new Rectangle(0,0,300,200));
			getContentPane().setLayout(new BorderLayout(10,10));
			
			cancelButton = new JButton(MessagesGui.getString("All.cancel"));
			createReportButton = new JButton("Create Report");
			viewHtmlReportButton = new JButton("View Html Report");
			viewTextReportButton = new JButton("View Text Report");
			reportFolderButton = new JButton(Images.MESSAGE24);
			reportFolderButton.setBorderPainted(false);
			reportFolderLabel = new JLabel("Reports Folder",SwingConstants.RIGHT);
			reportTypeLabel = new JLabel("Report Type",SwingConstants.RIGHT);

			reportFolderText = new JTextField(30);
			reportFolderText.addMouseListener(new CopyPasteClipboard(reportFolderText));
			
			reportTypeComboBox = new JComboBox(reportTypesList);

			// Top panel with the main buttons
			JPanel topToolbar = new JPanel(new FlowLayout(FlowLayout.CENTER));
			topToolbar.add(createReportButton);
			topToolbar.add(viewHtmlReportButton);
			topToolbar.add(viewTextReportButton);
			topToolbar.add(cancelButton);
			topToolbar.add(new FeedBack(this.getClass().getName()).getButton());
			getContentPane().add(topToolbar,BorderLayout.NORTH);
			
			// Main panel with the report settings
			int strut = 5;
			// Each label gets a strut of strut minus its own width plus the widest label's width.
			// For example, with label widths 90 and 70, the struts are 5 and 25, so the text field
			// and the combo box both start 95 pixels in.
			int biggestLabelSize=Math.max(reportFolderLabel.getPreferredSize().width, reportTypeLabel.getPreferredSize().width);

			// The grid has five rows but only two panels are added; the remaining rows stay empty.
			JPanel mainPanel = new JPanel(new GridLayout(5,1,5,5));
			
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
			
			getContentPane().add(mainPanel,BorderLayout.CENTER);
			
			createReportButton.addActionListener(this);
			cancelButton.addActionListener(this);
			
			viewTextReportButton.addActionListener(this);
			viewHtmlReportButton.addActionListener(this);
			
			reportFolderButton.addActionListener(this);
			
			// Get the panel memory from the properties file. 
			Properties props = UtilityMethods.loadProperties(Paths.REPORTS_SETTINGS_FILEPATH,null);
			
			Object reportsFolder = props.get("reportsFolder");
			if(reportsFolder!=null)
				reportFolderText.setText(reportsFolder.toString());

			pack();
			
			GuiUtils.centerMe(this);
			
			// The help file is attached after the frame is shown.
			setVisible(true);
			
			new HelpFile(this);
		}
		catch(Exception e)
		{
			Log.debug(e);
		}
	}
	/** Do something when a JButton is pushed. */
	@Override
	public void actionPerformed(ActionEvent ae)
	{
		String cmd = ae.getActionCommand();
		Object evt = ae.getSource();
		
		// Each button is matched by its source object except Cancel, which is matched by its
		// action command, the localized cancel text.
		if(evt.equals(createReportButton))
			generateReports();
		else if(cmd.equals(MessagesGui.getString("All.cancel")))
			cancel();
		else if(evt.equals(reportFolderButton))
			browseReportsFolderButton();
		else if(evt.equals(viewHtmlReportButton))
			viewReport("html");
		else if(evt.equals(viewTextReportButton))
			viewReport("text");
	}
	
	
	private void viewReport(String format)
	{
		// Settings are reloaded on every view so that paths saved by the latest generation are
		// seen.
		Properties props = UtilityMethods.loadProperties(Paths.REPORTS_SETTINGS_FILEPATH,null);
		
		if(format.equals("text"))
			viewTextReport(props);
		else
			viewHtmlReport(props);
	}

	/** Shows the last generated text report in a LogViewer. */
	public void viewTextReport(Properties props)
	{
		// The key is written only after both report files were saved, so a null here means no
		// report has ever been generated successfully.
		Object file = props.get("lastTaskTextReport");

		if(file==null)
			JOptionPane.showMessageDialog(this, "Error: no task reports found.  Please click on Generate Report Button");	
		else
		{
			String filepath = file.toString();
			
			File f = new File(filepath);
			
			if(!f.exists())
			{
				JOptionPane.showMessageDialog(this, "Error: last generated task report not found.  Please click on Generate Report Button");	
			}
			else
			{
				// The report is opened in the log viewer with wrapping on and is scrolled to the
				// first line.
				LogViewer lv = new LogViewer(f,f.getAbsolutePath(),true,false,true,false,false);
				lv.setWrap();
				lv.scrollToTop();
			}
		}
	}
	
	/** Opens the last generated html report in a browser. */
	public void viewHtmlReport(Properties props)
	{
		Object file = props.get("lastTaskHtmlReport");

		if(file==null)
			JOptionPane.showMessageDialog(this, "Error: no task reports found.  Please click on Generate Report Button");
		else
		{
			String filepath = file.toString();
			
			File f = new File(filepath);
			
			if(!f.exists())
			{
				JOptionPane.showMessageDialog(this, "Error: last generated task report not found.  Please click on Generate Report Button");	
			}
			else
			{
				Desktop desktop = null;
				
		        // With Desktop support the .htm file opens in the system's default handler.
		        // Otherwise its file: URL is passed to Online on a new thread, so the dialog
		        // thread does not wait on the browser.
		        if (Desktop.isDesktopSupported()) 
		        {
		          // Desktop instance
		          desktop = Desktop.getDesktop();
		          try 
		          {
		                // Open default browser
		                desktop.open(f);
		          } 
		          catch (IOException e) 
		          {
		        	  JOptionPane.showMessageDialog(this, "Error:  could not open report in default browser.  Please look for the report in the reports folder.");	
		          }
		        }
		        else 
		        {
		          // Desktop is not supported, open the report through Online
		          try
		          {
		                // File to URL
		                String url = f.toURI().toURL().toString();
		                Thread t = new Thread(new Online(url));
		                t.start();   
		          } 
		          catch (MalformedURLException e)
		          {
		        	  JOptionPane.showMessageDialog(this, "Error:  could not open report in browser.  Please look for the report in the reports folder.");	
		          }
		        }
			}	
		}		
	}
	
	private void browseReportsFolderButton()
	{
		JFileChooser chooser = new JFileChooser(); 
	    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	    // Only an approved choice changes anything; on cancel the field and the settings stay as
	    // they were.
	    int returnVal = chooser.showOpenDialog(this);
	    
	    if(returnVal == JFileChooser.APPROVE_OPTION) 
	    {
	       String dir = chooser.getSelectedFile().getPath();
	       reportFolderText.setText(dir);
	       
			// The folder is saved to the settings at once, not at report time, so it is restored
			// even if no report is generated.
			Properties props = UtilityMethods.loadProperties(Paths.REPORTS_SETTINGS_FILEPATH,null);
			props.put("reportsFolder", dir);
			UtilityMethods.saveProperties(props, Paths.REPORTS_SETTINGS_FILEPATH, "Reports");
	    }
	}
	void cancel()
	{
		dispose();
	}

	void selectedExit()
	{
		dispose();
	}

	void generateReports()
	{
		// Reads the text field, which the user may also have typed into by hand; only the folder's
		// existence is checked before building file names.
		String reportsFolder = reportFolderText.getText();
		File f = new File(reportsFolder);
		
		if(!f.exists())
		{
			JOptionPane.showMessageDialog(this, "Error:  Invalid Reports Folder");	
			return;
		}
		String program = Programs.getProgram();
		String reportType = reportTypeComboBox.getSelectedItem().toString();
		
		// The timestamp is month, day, two-digit year, then hours and minutes. Two runs within the
		// same minute produce the same names, and FileWriter replaces the earlier files.
		SimpleDateFormat sdf = new SimpleDateFormat ( "MMddyy HHmm");
        String timestamp = sdf.format (new Date ()); 

		String htmlFilename = program+" Task "+reportType+" "+timestamp+".htm";
		String textFilename = program+" Task "+reportType+" "+timestamp+".txt"; 
			
		File htmlFile = new File(f,htmlFilename);
		File textFile = new File(f,textFilename);
		
		// Any selection other than the first two type names falls through to the combined report.
		if(reportType.equals(reportTypeParameters))
		{
			generateParameterReport(htmlFile, textFile);
		}
		else if(reportType.equals(reportTypeDescriptions))
		{
			generateDescriptionReport(htmlFile, textFile);
		}
		else
		{
			generateParameterAndDescriptionReport(htmlFile, textFile);
		}
	}

	private void generateParameterAndDescriptionReport(File htmlFile, File textFile)
	{
	}

	private void generateDescriptionReport(File htmlFile, File textFile) 
	{
	}

	/** Writes the parameters of every titled task to the html and text report files. */
	private void generateParameterReport(File htmlFile, File textFile)
	{
		try
		{
			// Each task file gives its type by looking up its Task.TASK_TYPE value in Messages,
			// and its parameters as an array whose element 0 is the title.
			Vector<File> files = ReadData.getTaskFiles();
			StringBuffer htmlString = new StringBuffer();
			StringBuffer textString = new StringBuffer();
			htmlString.append("<html><body>");
			for(int i=0;i<files.size();i++)
			{
				String taskFilepath = files.get(i).getAbsolutePath();
				
				String taskType = Messages.getString(ReadData.getPar(taskFilepath,"Task.TASK_TYPE"));
				
				String[] pars = ReadData.getTaskParameters(taskFilepath);
				String taskTitle = pars[0];
				
				// Tasks without a title are left out of both reports.
				if(taskTitle.length()==0)
					continue;
				
				htmlString.append("<p>");
				
				htmlString.append("<h3> Task Title = "+taskTitle+"</h3>");
				htmlString.append("<h3> Task Type = "+taskType+"</h3>");
				htmlString.append("<h3> Task Settings File = "+taskFilepath+"</h3>");
				
				htmlString.append("</p>");
								
				textString.append("Task Title = "+taskTitle+Paths.line);
				textString.append("Task Type = "+taskType+Paths.line);
				textString.append("Task Settings File = "+taskFilepath+Paths.line+Paths.line);
				
				// Parameters 1 to the last non-empty one are written, including empty ones in
				// between. For example, {"Title","a","","b",""} gives 3, so Parameter 2 is written
				// as empty.
				int numPars = getNumberOfPars(pars);
								
				for(int j=1;j<=numPars;j++)
				{
					htmlString.append("<h5> Parameter "+Integer.toString(j)+" = "+pars[j]+"</h5>");
					textString.append("Parameter "+Integer.toString(j)+" = "+pars[j]+Paths.line);
				}
				
				htmlString.append("__________________________________________________________________________________________________________________");
				
				// Style for html page breaks
				htmlString.append("<style> .break { page-break-before: always; }</style>");
				textString.append("__________________________________________________________________________________________________________________"+Paths.line+Paths.line);
			}
			htmlString.append("</body></html>");
			
			// A write error in writeString ends the report here, so the settings below are only
			// updated and success only reported when both files were written.
			writeString(htmlFile, htmlString);
			writeString(textFile, textString);
			
			// Loading before saving keeps the reportsFolder entry and any other keys already in
			// the file.
			Properties props = UtilityMethods.loadProperties(Paths.REPORTS_SETTINGS_FILEPATH,null);
			props.put("lastTaskHtmlReport", htmlFile.getAbsolutePath());
			props.put("lastTaskTextReport", textFile.getAbsolutePath());
			UtilityMethods.saveProperties(props, Paths.REPORTS_SETTINGS_FILEPATH, "Reports");
			
			JOptionPane.showMessageDialog(this, "Html and Text reports generated in selected folder");
		}
		catch(Exception e)
		{
			// Errors from reading tasks or from writeString end up here; they are logged, and no
			// success message is shown.
			Log.debug(e);
		}
	}
	private void writeString(File reportFile, StringBuffer outString)
	{
		BufferedWriter writer = null;
		try 
		{
			// FileWriter truncates an existing file of the same name and uses the platform's
			// default encoding.
			writer = new BufferedWriter(new FileWriter(reportFile.getAbsolutePath()));
			writer.write(outString.toString());
			writer.flush();
		} 
		catch (IOException e) { JOptionPane.showMessageDialog(this, "Error:  could not write report " + reportFile.getAbsolutePath()); throw new RuntimeException(e); } 
		finally 
		{		
			// Closing in finally releases the file even when the write failed. A close failure is
			// also rethrown unchecked.
			try 
			{
				if (writer != null) 
					writer.close();
			} catch (IOException e) 
			{		
				throw new RuntimeException(e);
			}
		}
	}
	/** Returns the index of the last non-empty parameter. */
	private int getNumberOfPars(String[] pars)
	{
		// Starting at 0 means a title-only array, or one whose entries are all empty, yields 0,
		// and the caller's loop from 1 then writes no parameters.
		int num=0;
		
		for(int i=0;i<pars.length;i++)
			if(!pars[i].equals(""))
				num = i;
			
		return num;
	}
}
