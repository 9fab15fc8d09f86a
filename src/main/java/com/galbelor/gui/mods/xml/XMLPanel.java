/*
 * Edits a large text or XML file by splitting it into parts, listing the parts in a table and
 * showing one part at a time in a syntax-highlighting editor. init validates the file, chooses the
 * encoding and line separator, and fills the table from FileSplitter on a background worker.
 * Selecting a row writes back the edited part and then loads the chosen one. saveFullFile merges
 * every listed part into a timestamped temp file beside the original, validates it and passes the
 * results to ValidateSaveDialog. The methods share currentFullFile, currentSplitFile, encoding,
 * lineSeparator and two flags, so init must run before a row is selected, a save happens or a
 * settings getter is called.
 */
package com.galbelor.gui.mods.xml;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.mods.xml.SaxValidator;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.utils.Images;
import com.galbelor.gui.utils.RecentItemsList;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.UIManager.LookAndFeelInfo;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rsyntaxtextarea.TextEditorPane;
import org.fife.ui.rtextarea.Gutter;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.fife.ui.rtextarea.SearchContext;
import org.fife.ui.rtextarea.SearchEngine;

/**
 * Implements ActionListener only for the Find Next and Find Previous buttons, which
 * actionPerformed tells apart by their action command.
 */
public class XMLPanel extends JPanel implements ActionListener
{
	private static final long serialVersionUID = 1L;
	/**
	 * Owner of the settings dialog and the validate/save dialog.
	 */
	private JFrame parentFrame;
	
	private JProgressBar progressBar;
	private JTable linesTable;
	private DefaultTableModel tableModel;
	private JLabel infoLabel;
	private TextEditorPane textEditor;
	private RTextScrollPane textEditorScrollPane;
	private Gutter gutter;
	private JTextField searchField;
	private JCheckBox regexCB;
	private JCheckBox matchCaseCB;
	
	/**
	 * Charset used to read and write every part; init takes it from the per-file settings or from
	 * FileSplitter detection, and uses UTF-8 for an empty file.
	 */
	private String encoding;
	/**
	 * Applied to the editor each time a part is loaded, so saved parts keep the chosen separator.
	 */
	private String lineSeparator;
	
	/**
	 * Each worker field is replaced whenever a new split, load or save starts.
	 */
	private SwingWorker splitFilesListLoader;
	private SwingWorker splitFileLoader;
	private SwingWorker fileSaver;
	
	/**
	 * Persisted list of opened paths; entry 0 is treated as the most recent when choosing the file
	 * chooser's start directory.
	 */
	RecentItemsList recentXMLFiles;
	/**
	 * The whole file being edited; each settings getter keys its lookup on this file's absolute
	 * path.
	 */
	private File currentFullFile;
	/**
	 * The part file shown in the editor and the target of saveSplitFile; init sets it to null
	 * until the first part finishes loading.
	 */
	private File currentSplitFile;
	/**
	 * Becomes true once any edited part has been written back; without it saveFullFile answers
	 * "Nothing changed!".
	 */
	private boolean shouldSaveFullFile;
	/**
	 * Set when splitting threw, meaning the table lacks parts and a merge would drop content.
	 */
	private boolean splitFailed;
	String recentFilesSettingsPath = Paths.SETTINGS_FOLDER+File.separator+"xmlmotorRecentFiles.jsd";
	
	public XMLPanel(JFrame parentF)
	{
		parentFrame = parentF;
		String[] columnNames = { "File part","Start line","End line" };
		Vector<String> cols = new Vector<String>(Arrays.asList(columnNames));
		// Row vectors hold the part path, start line and end line in that order, matching what
		// init and FileSplitter add.
		tableModel = new DefaultTableModel(new Vector(),cols);
		linesTable = new JTable(tableModel);
		// Hide the first column (the path of the file part); it is for internal use only
		TableColumnModel tcm = linesTable.getColumnModel();
		// Only the view column goes away; model index 0 still holds the path, so rows are read
		// through tableModel and not through the JTable.
		tcm.removeColumn(tcm.getColumn(0));
		
		linesTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		ListSelectionModel rowSM = linesTable.getSelectionModel();
		rowSM.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Ignores intermediate events so that one click loads the part only once.
				if (e.getValueIsAdjusting()) {
					return;
				}
				ListSelectionModel lsm =
						(ListSelectionModel)e.getSource();
				if (!lsm.isSelectionEmpty())
				{
					// In single-selection mode the minimum index is the only selected row; with no
					// sorter set, view and model indexes agree.
					int selectedRow = lsm.getMinSelectionIndex();
					tableRowSelected(selectedRow);
				} // if there's a valid selection
			} // end of valueChanged method
		});
		
		JScrollPane tableScrollPane = new JScrollPane(linesTable);
		textEditor = new TextEditorPane();
        textEditor.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_XML);
        textEditor.setCodeFoldingEnabled(true);
        textEditorScrollPane = new RTextScrollPane(textEditor);
        textEditorScrollPane.setFoldIndicatorEnabled(true);
        gutter = textEditorScrollPane.getGutter();
        
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tableScrollPane, textEditorScrollPane);
		splitPane.setOneTouchExpandable(true);
		splitPane.setDividerLocation(200);
		

		JButton settingsButton = new JButton("Settings",Images.TOOLS24);
		settingsButton.setHorizontalTextPosition(AbstractButton.CENTER);
		settingsButton.setVerticalTextPosition(AbstractButton.BOTTOM);
		settingsButton.setToolTipText("Load the settings for this XML File");
		settingsButton.setBorderPainted(false);
		settingsButton.addActionListener(new ActionListener()
		{					
			public void actionPerformed(ActionEvent e) 
			{
				// The dialog edits the properties that the settings getters reload on every call,
				// so encoding and separator changes apply at the next init and validation changes
				// at the next validation.
				new XmlFileSettingsDialog(parentFrame,true);
			} 		      
		});	
		
		recentXMLFiles = new RecentItemsList(recentFilesSettingsPath);
		// Starts with no selection so that building the panel loads no file.
		final JComboBox recentFilesComboBox = new JComboBox(recentXMLFiles.getList().toArray());
		recentFilesComboBox.setMaximumSize(new Dimension(500,settingsButton.getMaximumSize().height));
		recentFilesComboBox.setSelectedIndex(-1);
		recentFilesComboBox.addItemListener(new ItemListener() 
		{		    
		    public void itemStateChanged(ItemEvent e) 
		    {
		      // DESELECTED events for the old item are ignored, so each change of selection calls
		      // init once.
		      if (e.getStateChange() == ItemEvent.SELECTED)
		      {	
		        String file = e.getItem().toString();
		        File f = new File(file);
			  	// A stale path is dropped from the persisted list instead of being loaded.
			  	if(!f.exists())
			  	{
			  	  JOptionPane.showMessageDialog(XMLPanel.this,"ERROR: File does not exist");
			  	  recentXMLFiles.removeItemFromList(file);
			  	  return;
			  	}
			  	init(new File(file));	
			  	recentXMLFiles.addItemToList(file);
		    }
		 }});
		
		JButton newFileButton = new JButton("New",Images.NEW24);
		newFileButton.setHorizontalTextPosition(AbstractButton.CENTER);
		newFileButton.setVerticalTextPosition(AbstractButton.BOTTOM);
		newFileButton.setToolTipText("Create a new XML file");
		newFileButton.setBorderPainted(false);
		newFileButton.addActionListener(new ActionListener()
		{					
			public void actionPerformed(ActionEvent e) 
			{
				// The chooser starts in the directory of the most recent file; an empty list or a
				// missing parent throws inside the try and leaves the default directory.
				JFileChooser chooser = new JFileChooser();
				chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				try
				{
					String lastXMLFile = "";
					lastXMLFile = recentXMLFiles.getList().get(0);
					File parentDir = new File(lastXMLFile).getParentFile();
					if(parentDir.exists())	
					chooser.setCurrentDirectory(parentDir);	
				}
				catch(Exception ex)
				{
					// do nothing
				}
				int returnVal = chooser.showOpenDialog(XMLPanel.this);
				if(returnVal == JFileChooser.APPROVE_OPTION) 
				{
					final String file = chooser.getSelectedFile().getPath();
					// Deferred to a later event so that the file work runs after the chooser's
					// event has finished.
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run() 
						{
							File f = new File(file);
							// A new path is created as an empty file, so init takes its
							// zero-length branch and offers one empty part.
							if(!f.exists())
							{
							  try
							  {
								  f.createNewFile();
							  }
							  catch(IOException ex)
							  {
								  JOptionPane.showMessageDialog(XMLPanel.this, "ERROR: Could not create this file");
								  return;
							  }
							}
							// Selecting a different item runs the combo listener, which loads the file.
							if(file.equals(recentFilesComboBox.getSelectedItem()))
							  init(f);
							recentXMLFiles.addItemToList(file);
							// Selecting the inserted entry fires the combo listener whenever it
							// differs from the current selection, and that listener calls init.
							recentFilesComboBox.insertItemAt(file, 0);
							recentFilesComboBox.setSelectedIndex(0);
						}
					});
				}
			} 		      
		});	
		
		JButton openFileButton = new JButton("Open",Images.LOG_OUT24);
		openFileButton.setHorizontalTextPosition(AbstractButton.CENTER);
		openFileButton.setVerticalTextPosition(AbstractButton.BOTTOM);
		openFileButton.setToolTipText("Open existing XML file");
		openFileButton.setBorderPainted(false);
		openFileButton.addActionListener(new ActionListener()
		{					
			public void actionPerformed(ActionEvent e) 
			{
				// Same start-directory logic as the New button.
				JFileChooser chooser = new JFileChooser();
				chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				try
				{
					String lastXMLFile = "";
					lastXMLFile = recentXMLFiles.getList().get(0);
					File parentDir = new File(lastXMLFile).getParentFile();
					if(parentDir.exists())	
					chooser.setCurrentDirectory(parentDir);	
				}
				catch(Exception ex)
				{
					// do nothing
				}
				int returnVal = chooser.showOpenDialog(XMLPanel.this);
				if(returnVal == JFileChooser.APPROVE_OPTION) 
				{
					final String file = chooser.getSelectedFile().getPath();
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run() 
						{
							File f = new File(file);
							// Unlike New, a missing file is reported and nothing is created.
							if(!f.exists())
							{
							  JOptionPane.showMessageDialog(XMLPanel.this,"ERROR: File does not exist");
							  return;
							}
							// No direct init here; loading happens through the combo listener when
							// index 0 becomes the new selection.
							recentXMLFiles.addItemToList(file);
							recentFilesComboBox.insertItemAt(file, 0);
							recentFilesComboBox.setSelectedIndex(0);
						}
					});
				}
			} 		      
		});	
		
		JButton saveFileButton = new JButton("Save",Images.SAVE24);
		saveFileButton.setHorizontalTextPosition(AbstractButton.CENTER);
		saveFileButton.setVerticalTextPosition(AbstractButton.BOTTOM);
		saveFileButton.setToolTipText("Validate and Save file");
		saveFileButton.setBorderPainted(false);
		saveFileButton.addActionListener(new ActionListener()
		{					
			public void actionPerformed(ActionEvent e) 
			{
				saveFullFile();
			} 		      
		});	
		
		JButton refreshFileButton = new JButton("Refresh",Images.REFRESH24);
		refreshFileButton.setHorizontalTextPosition(AbstractButton.CENTER);
		refreshFileButton.setVerticalTextPosition(AbstractButton.BOTTOM);
		refreshFileButton.setBorderPainted(false);
		refreshFileButton.setToolTipText("Refresh the xml editor with current file contents");
		refreshFileButton.addActionListener(new ActionListener()
		{					
			public void actionPerformed(ActionEvent e) 
			{
				// Re-splits the selected file; init clears currentSplitFile before reselecting row
				// 0, so unsaved editor text is not written back and earlier edits since the last
				// full save are dropped.
				Object path = recentFilesComboBox.getSelectedItem();
				if(path != null)
				{	
				  // The wait cursor and the disabled combo cover only the synchronous part of
				  // init; splitting continues on its worker.
				  setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				  recentFilesComboBox.setEnabled(false);
				  init(new File(path.toString()));
				  recentFilesComboBox.setEnabled(true);
				  setCursor(null);
				} 
			} 		      
		});	
		
		final JButton nextButton = new JButton("Find Next",Images.SEARCH24);
		nextButton.setHorizontalTextPosition(AbstractButton.CENTER);
		nextButton.setVerticalTextPosition(AbstractButton.BOTTOM);
		nextButton.setBorderPainted(false);
		// actionPerformed searches forward only for "FindNext"; any other command searches
		// backward.
		nextButton.setActionCommand("FindNext");
		nextButton.addActionListener(XMLPanel.this);
		
		searchField = new JTextField(30);
	    searchField.setMaximumSize(new Dimension(100,settingsButton.getMaximumSize().height));
	    searchField.addActionListener(new ActionListener()
	    {
	    	public void actionPerformed(ActionEvent e)
	    	{
	    		// Pressing Enter in the field acts as Find Next; doClick(0) fires the listeners
	    		// with no press delay.
	    		nextButton.doClick(0);
	    	}
	    });
	    
	    final JButton prevButton = new JButton("Find Previous",Images.SEARCH24);
	    prevButton.setHorizontalTextPosition(AbstractButton.CENTER);
	    prevButton.setVerticalTextPosition(AbstractButton.BOTTOM);
	    prevButton.setBorderPainted(false);
	    prevButton.setActionCommand("FindPrev");
	    prevButton.addActionListener(XMLPanel.this);  
	    
	    regexCB = new JCheckBox("Regex");
	    regexCB.setHorizontalAlignment(JCheckBox.CENTER);
	    regexCB.setHorizontalTextPosition(AbstractButton.CENTER);
		regexCB.setVerticalTextPosition(AbstractButton.BOTTOM);
		regexCB.setMaximumSize(settingsButton.getMaximumSize());
		regexCB.setIconTextGap(15);
	    
  	    matchCaseCB = new JCheckBox("Match Case");
  	    matchCaseCB.setHorizontalAlignment(JCheckBox.CENTER);
  	    matchCaseCB.setHorizontalTextPosition(AbstractButton.CENTER);
		matchCaseCB.setVerticalTextPosition(AbstractButton.BOTTOM);	    
		matchCaseCB.setMaximumSize(nextButton.getMaximumSize());
		matchCaseCB.setIconTextGap(15);
		
		JToolBar topToolbar = new JToolBar();
		topToolbar.setFloatable(false);
		topToolbar.add(newFileButton);
		topToolbar.add(openFileButton);
		topToolbar.add(saveFileButton);
		topToolbar.add(refreshFileButton);
		topToolbar.add(settingsButton);
		topToolbar.add(recentFilesComboBox);
		topToolbar.addSeparator();
		topToolbar.add(searchField);
		topToolbar.add(nextButton);
		topToolbar.add(prevButton);
		topToolbar.add(regexCB);
		topToolbar.add(matchCaseCB);
		
		JToolBar bottomToolbar = new JToolBar();
		bottomToolbar.setFloatable(false);
		// The range is 0 to 100, so every value set below is a percentage.
		progressBar = new JProgressBar(0, 100);
		progressBar.setMaximumSize(new Dimension(300,15));
		progressBar.setValue(0);
		bottomToolbar.add(progressBar);
		bottomToolbar.addSeparator();
		infoLabel = new JLabel("");
		bottomToolbar.add(infoLabel);
		
		setLayout(new BorderLayout());
		add(topToolbar, BorderLayout.NORTH);
		add(splitPane, BorderLayout.CENTER);
		add(bottomToolbar, BorderLayout.SOUTH);
		setVisible(true);
	}
	
	/**
	 * Writes back the edited part before switching, and stays on the old part if that write fails;
	 * the new part is then read on a worker.
	 */
	protected void tableRowSelected(int selectedRow) 
	{
		final String filepath = tableModel.getValueAt(selectedRow,0).toString();
		if(filepath == null) return;
		final String startLine = tableModel.getValueAt(selectedRow,1).toString();
		
		// Edits live only in the part files until saveFullFile merges them, and the flag records
		// that a merge is needed.
		if(textEditor.isDirty() && currentSplitFile != null)
		{
			if(!saveSplitFile())
				return;
			shouldSaveFullFile = true;
		}
	
		int iLine;
		try
		{
			// A start line that is not numeric falls back to 1.
			iLine = Integer.parseInt(startLine);
		}
		catch(NumberFormatException ex)
		{
			iLine = 1;
		}
		final int line = iLine;
		// The table and editor are disabled while loading so that no other row can be picked and
		// no text typed into the part being replaced.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		linesTable.setEnabled(false);
		textEditor.setEnabled(false);
		progressBar.setIndeterminate(true);
		infoLabel.setText("Please wait.. parsing XML");
		splitFileLoader = new SwingWorker<String,Void>()
				{

					// Stays null when reading fails; done then keeps the old editor text and shows
					// the exception message.
					String fileText;

					@Override
					public String doInBackground() 
					{
						String status = "";
						try
						{
							FileLoader fl = new FileLoader(new File(filepath),encoding);
							fileText = fl.getFileAsString();
						    status = "Done!";
						}
						catch(Exception ex)
						{
							status = ex.getMessage();
						}	  
						return status;
					}
					
					@Override
					public void done()
					{
						gutter.setLineNumberingStartIndex(line);
						currentSplitFile = new File(filepath);
						if(fileText != null)
						{
							textEditor.setText(fileText);
							// The false argument changes the separator without marking the
							// document dirty.
							textEditor.setLineSeparator(lineSeparator,false);
						}
						// Clears undo history so undo cannot restore the previous part's text into
						// this one, and clears dirty so an unedited part is not written back.
						textEditor.discardAllEdits();
						textEditor.setDirty(false);
						setCursor(null);
						linesTable.setEnabled(true);
						textEditor.setEnabled(true);
						progressBar.setIndeterminate(false);
						progressBar.setValue(100);
						try {
							// Shows "Done!" or the exception message that doInBackground returned.
							infoLabel.setText(get());
						} catch (InterruptedException ex) {
							
						} catch (ExecutionException ex) {
							
						}
					}
				};
		splitFileLoader.execute();		
	}

	/**
	 * Resets all per-file state, starts validation, clears the table and splits the file; the
	 * parts show up in the table as the worker publishes them.
	 */
	public void init(final File file) 
	{
		
		currentFullFile = file;
		shouldSaveFullFile = false;
		splitFailed = false;
		currentSplitFile = null;
		// Validation runs on its own worker, so its result may arrive after splitting has begun.
		if(file.length() > 0)
		{
		  setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		  validateFile(file);
		  setCursor(null);
		}
		
		try
		{
		  // Emptying the model clears the selection, so reselecting row 0 later fires the listener
		  // again.
		  while(tableModel.getRowCount() > 0)
			  tableModel.removeRow(0);
		  
		  final long fileLength = file.length();
		  
		  if(fileLength == 0)
		  {
			  lineSeparator = Paths.line;
			  encoding = "UTF-8";
			  String name = file.getName()+"-"+1;
			  String path = Paths.TEMP_FOLDER+File.separator+name;
			  // Lets create an empty file in temp folder and make that the currentSplitFile
			  try
			  {
			    new File(path).createNewFile(); // Erorrs not relevant here
			  }
			  catch(Exception ex) { }
			  
			  Vector v = new Vector();
			  v.add(path);  // filepath
			  v.add(1); // start line
			  v.add(1); // end line
			  tableModel.addRow(v);
			  // Selecting the row runs tableRowSelected, which loads the empty part.
			  linesTable.setRowSelectionInterval(0, 0);
			  textEditor.setDirty(false);
			  return;
		  }
		  
		  // Target part size of 5 MiB, that is 5,242,880 bytes.
		  final int splitFileSize = 5*1024*1024;
		  final FileSplitter fs = new FileSplitter(file,splitFileSize);
		  
		  // Logic to get the encoding and line separator. If manual settings file specifies them, use that.
		  // if not, use auto-detected values.
		  encoding = getEncodingSetting();
		  if(encoding.equals(XmlFileSettingsDialog.autodetect))
		    encoding = fs.getEncoding();  
		  
		  lineSeparator = getLineSeparatorSetting();
		  if(lineSeparator.equals(XmlFileSettingsDialog.autodetect))
            lineSeparator = fs.getLineSeparator();  
		  
		  splitFilesListLoader = new SwingWorker<Void,Vector>()
		  {
			  int estimatedFiles;
			  int filesDone;
			  boolean firstFileSelected;
			  IOException splitError;
			  		  
			  {
				  // Integer division: a 12 MiB file gives 2, and any file under 5 MiB gives 0.
				  estimatedFiles = (int)(fileLength/splitFileSize);
				  filesDone = 0;
				  firstFileSelected = false;
			  }
			  
			  public Void doInBackground() 
			  {
					
				// Clamping to at least 1 keeps process from dividing by zero.
				estimatedFiles = Math.max(estimatedFiles, 1);
						
				try
				{	
			      Vector v;
			      // getNextFile returns one row vector per part and null after the last; each row
			      // goes to process on the event thread.
			      while((v = fs.getNextFile()) != null)
				    publish(v);
		        }
			  	catch(IOException ex)
			  	{
			  		
			  		// Splitting stops at the first IOException; rows already published stay in the
			  		// table and done sets splitFailed.
			  		splitError = ex;
			  	}
				return null;
			  }
				
			  protected void process(List<Vector> chunks) 
			  {
				// new file part loaded
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				// filesDone can pass the estimate: 3 parts against an estimate of 2 give 100*3/2 =
				// 150, which is capped to 100.
				filesDone += chunks.size();
					
				for(int i=0;i<chunks.size(); i++)
				{	
				   Vector v = chunks.get(i);
				   tableModel.addRow(v);
						
				   // update the progressBar
				   int progress = 100*filesDone/estimatedFiles;
				   progress = Math.min(100, progress);
			       progressBar.setValue(progress);
				   infoLabel.setText(String.format("Completed %d%%",progress));
				}
				  // Set the first file as currently selected XML and Display in editor
				if(!firstFileSelected && filesDone > 0)
				{
				  linesTable.setRowSelectionInterval(0, 0);
				  firstFileSelected = true;
				  textEditor.setDirty(false);
				}     
			  }
				  
			  public void done()
			  {
				progressBar.setValue(100);
				if(splitError != null)
				{
				  splitFailed = true;
				  infoLabel.setText(splitError.getMessage());
				}
				else
				  infoLabel.setText("Done!");
			    setCursor(null);
			  }
			};
			splitFilesListLoader.execute();
		}
		catch(Exception ex)
		{
			Log.debug(ex);
			infoLabel.setText(ex.getMessage());
		}

	}

	/**
	 * Needs init to have run, since it reads currentFullFile and the rows that init filled; merge,
	 * validation and the results dialog all run on the fileSaver worker.
	 */
	protected void saveFullFile() 
	{
		
		if(splitFailed)
		{
			JOptionPane.showMessageDialog(this, "ERROR: File was not fully loaded");
			return;
		}
		
		// The visible part is written first so the merge reads its latest text; a failed write
		// aborts the save.
		if(textEditor.isDirty())
		{
			if(!saveSplitFile())
				return;
			shouldSaveFullFile = true;
		}
		
		if(!shouldSaveFullFile)
		{
			JOptionPane.showMessageDialog(this, "Nothing changed!");
			return;
		}
			
		final Vector<File> v = new Vector<File>();
		// Table order is the order in which parts are written to the merged file.
		for(int i=0; i<tableModel.getRowCount(); i++)
		{
			String filepath = tableModel.getValueAt(i,0).toString();
			v.add(new File(filepath));
		}
		
		final File currentFullFileParentDirectory = currentFullFile.getParentFile();
		final String origName = currentFullFile.getName();
		// The merged copy goes beside the original with the current time in milliseconds appended,
		// so repeated saves use different names.
		final String tempName = origName.concat("-temp-"+Long.toString(new Date().getTime()));	
		final File outfile = new File(currentFullFileParentDirectory, tempName);
		// Removes the temp file when the JVM exits if it still exists then.
		outfile.deleteOnExit();	
		
		fileSaver = new SwingWorker<Void,Vector>()
				{	
					String validationResults = "";
					// When set, done skips the results dialog.
					boolean mergeFailed;
				    
					public Void doInBackground()
					{
						String status = "";
						
						try
						{
							FileMerger fm = new FileMerger(outfile,v);
							int totalFiles = fm.getTotalFiles();
							int mergedFiles = 0;
							while(fm.hasNext())
							{
								fm.mergeNext();
								mergedFiles++;
								// Percentage of parts merged, for example 3 of 4 gives 75.
								int progress = 100*mergedFiles/totalFiles;
								status = "Merging Lines";
								Vector v = new Vector();
								v.add(status);
								v.add(progress);
								publish(v);
							}
						}
						catch(Exception e)
						{
							mergeFailed = true;
							// The failure message is published at 100 and the worker stops before
							// validating.
							status = e.getMessage();
							Vector v = new Vector();
							v.add(status);
							v.add(100);
							publish(v);
							return null;
						}
						
						// The extension check ignores case; other files skip validation but still
						// reach the dialog with this note.
						if(!origName.toLowerCase().endsWith(".xml") && !origName.toLowerCase().endsWith(".xsd"))
						{
							 status = "No attempt was made to validate file.  Not .xml or .xsd file.";
							 validationResults  += status+Paths.line;
							 Vector v = new Vector();
							 v.add(status);
							 v.add(100);
							 publish(v);
						     return null;
						}
						status = "Validating file.  Please wait..";
						Vector v = new Vector();
						v.add(status);
						v.add(100);
						publish(v);
						boolean isValid = true;
						// Validates the merged temp file, not the original, using the method and
						// schema from the per-file settings.
						SaxValidator sv = new SaxValidator(outfile.getAbsolutePath(),getValidationMethod(),getValidationFile());
						isValid = sv.isValid();
						ArrayList<String> errors = sv.getErrorMessages();
						if(errors.size() > 0)
						{
							for(int i=0;i<errors.size();i++)  // save all errors in the results
							 validationResults += errors.get(i)+Paths.line;
						}
						if(isValid)
						{
							status = "File is validated!";
						}
						else
						{
							// When invalid, the first error becomes the status; the full list is
							// already in validationResults.
							if(errors.size() > 0)
							 status = (errors.get(0)).toString();
							else
							 status = "File failed validation.";
						}
						validationResults += status+Paths.line;
					    v = new Vector();
					    v.add(status);
					    v.add(100);
					    publish(v);
						return null;  
					}
					
					protected void process(List<Vector> chunks) 
					{
					   // The label shows the newest message of the batch, while the bar takes its
					   // value from the batch's first entry.
					   infoLabel.setText(chunks.get(chunks.size()-1).get(0).toString());
					   progressBar.setValue(Integer.parseInt(chunks.get(0).get(1).toString()));
				    }
					
					public void done()
					{
					  progressBar.setValue(100);
					  // The dialog receives the original file, the merged temp file and every
					  // collected validation line.
					  if(!mergeFailed)
					    new ValidateSaveDialog(parentFrame,true,currentFullFile,outfile,validationResults);
					}
				};
			fileSaver.execute();
	    }
	
	/**
	 * Returns true only when FileSaver reports success; otherwise its message or the exception's
	 * shows in the label and the caller aborts the switch or save.
	 */
	protected boolean saveSplitFile()
	{
		try
		{
			String text = textEditor.getText();  
			FileSaver fs = new FileSaver(currentSplitFile, text, encoding);
			if(fs.saveFile())
				return true;
			infoLabel.setText(fs.errorMsg);
		}
		catch(Exception e)
		{
			infoLabel.setText(e.getMessage());
			Log.debug(e);
		}
		return false;
	}
	
		/**
		 * Searches only the text in the editor, which is the single part loaded now, not the whole
		 * file.
		 */
		@Override
	public void actionPerformed(ActionEvent e) 
	{
		String command = e.getActionCommand();
	    boolean forward = "FindNext".equals(command);
	    
	    // Create an object defining our search parameters.
	    SearchContext context = new SearchContext();
	    String text = searchField.getText();
	    // An empty search string does nothing.
	    if (text.length() == 0) 
	    {
	      return;
	    }
	    context.setSearchFor(text);
	    context.setMatchCase(matchCaseCB.isSelected());
	    context.setRegularExpression(regexCB.isSelected());
	    context.setSearchForward(forward);
	    context.setWholeWord(false);

	    // SearchEngine moves the selection to a match when one is found.
	    boolean found = SearchEngine.find(textEditor, context).wasFound();
	    if (!found) 
	    {
	      JOptionPane.showMessageDialog(this, "Text not found");
	    }
	}
	
	/**
	 * Checks the full file on a worker and reports the result in a dialog on failure, or in the
	 * label on success.
	 */
	private void validateFile(final File file) 
	{
		
		SwingWorker validator = new SwingWorker<Boolean,Void>()
    		{
			ArrayList errMessages = new ArrayList();
    			protected Boolean doInBackground() throws Exception
    			{
    				// Files that are not .xml or .xsd count as valid without parsing.
    				if(!file.getName().toLowerCase().endsWith(".xml") && !file.getName().toLowerCase().endsWith(".xsd"))
					  return true;
    				SaxValidator sv = new SaxValidator(file.getAbsolutePath(),getValidationMethod(),getValidationFile());
    				errMessages = sv.getErrorMessages();
    				return sv.isValid();
    			}
    			
    			public void done()
    			{
    				try 
    				{
						// get() rethrows an exception from doInBackground as ExecutionException,
						// which is only logged.
						if(!get())
						 JOptionPane.showMessageDialog(XMLPanel.this,errMessages.get(0).toString());
						else
						 infoLabel.setText("File Validated!");
					} 
    				catch (HeadlessException e) 
    				{
    					Log.debug(e);
					} 
    				catch (InterruptedException e) 
    				{
						Log.debug(e);
					} 
    				catch (ExecutionException e) 
    				{
    					Log.debug(e);
					}
    				
    			}
    		};
    	validator.execute();
		
	}
	
    /**
     * Settings are stored under "<absolute path>_<key>", and the properties file is reloaded on
     * each call; with no entry it returns the autodetect marker.
     */
    private String getEncodingSetting()
    {
    	Properties props = UtilityMethods.loadProperties(XmlFileSettingsDialog.xmlFilesSettingsPath);
		String xmlFilepath = currentFullFile.getAbsolutePath();
		String enc = XmlFileSettingsDialog.autodetect;
		Object item  = props.get(xmlFilepath+"_"+XmlFileSettingsDialog.encodingKey);
		if(item != null)
		  enc = item.toString();
		return enc;
    }
    
    /**
     * Same lookup scheme as getEncodingSetting, but for the line separator key.
     */
    private String getLineSeparatorSetting()
    {
    	Properties props = UtilityMethods.loadProperties(XmlFileSettingsDialog.xmlFilesSettingsPath);
		String xmlFilepath = currentFullFile.getAbsolutePath();
		String sep = XmlFileSettingsDialog.autodetect;
		Object item  = props.get(xmlFilepath+"_"+XmlFileSettingsDialog.lineSeparatorKey);
		if(item != null)
		  sep = item.toString();
		return sep;
    }
    
    /**
     * With no stored method, .xsd files default to "Validate Schema File" and all others to
     * "Wellformed Only".
     */
    private String getValidationMethod()
    {
    	Properties props = UtilityMethods.loadProperties(XmlFileSettingsDialog.xmlFilesSettingsPath);
		String xmlFilepath = currentFullFile.getAbsolutePath();
		Object item  = props.get(xmlFilepath+"_"+XmlFileSettingsDialog.validationMethodKey);
		String method = "";
		if(item == null)
		{
		  if(xmlFilepath.toLowerCase().endsWith(".xsd"))
		    method = "Validate Schema File";
		  else
			method = "Wellformed Only";   
		}
		else
		  method = item.toString();
		return method;
    }
    
    /**
     * Returns null when no validation file is configured for this path.
     */
    private String getValidationFile()
    {
    	
    	Properties props = UtilityMethods.loadProperties(XmlFileSettingsDialog.xmlFilesSettingsPath);
		String xmlFilepath = currentFullFile.getAbsolutePath();
		Object item  = props.get(xmlFilepath+"_"+XmlFileSettingsDialog.validationFilepathKey);
		String file;
		if(item == null)
		  file = null;
		else
		  file = item.toString();
	    return file;
    }
	
    /**
     * Uses Nimbus when it is installed and otherwise keeps the default look and feel, then starts
     * XMLPanelLauncher on the event thread.
     */
    public static void main(String[] args) 
    {

        try 
        {
            for (LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) 
            {
                if ("Nimbus".equals(info.getName())) 
                {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } 
        catch (Exception ex) 
        {
        	Log.debug(ex);
        }
        
        EventQueue.invokeLater(new XMLPanelLauncher());
     }
}
