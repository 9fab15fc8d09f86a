/*
 * Opens a test window for a task sequence. Run saves the sequence and starts it without waiting,
 * then a one-second poll picks up the newest TaskStopper instance so Pause, Continue and Stop can
 * act on that run. A five-second Swing timer redraws three log tabs and a variables tab, but only
 * after a run has set taskTitle. The log tabs take their file names from the sequence's
 * CurrentStepTitle and PreviousStepTitle task variables. The variables tab is rebuilt only when a
 * variable file of the sequence or one of its steps is newer than the last one seen. Status
 * messages go to the sequence log and to the engine's out and act logs.
 */
package com.galbelor.gui.mods.tasksequence;

import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.RunTask;
import com.galbelor.engine.core.Task;
import com.galbelor.engine.core.TaskStopper;
import com.galbelor.engine.mods.var.GetVariables;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.mods.log.LogViewer;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.Images;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.Timer;

public class TaskTester extends JFrame implements ActionListener
{
	private static final long serialVersionUID = 1L;

	private JButton runButton;
	private JButton pauseButton;
	private JButton continueButton;
	private JButton stopButton;

	private String taskTitle;
	private String currentStepTitle;
	private String previousStepTitle;
	private File scriptTasklogFile;
	private File currentStepTasklogFile;
	private File previousStepTasklogFile;
	private JTextArea variables;
	/**
	 * Set by the poll in runTask and null until a run finds one, so the Pause, Continue and Stop
	 * buttons do nothing before then.
	 */
	private TaskStopper taskStopper;
	private JPanel mainPanel;
	private TaskSequence tasksequence;
	/**
	 * Highest TaskStopper instance seen so far. A run's poll accepts only a higher instance, so a
	 * stopper left over from an earlier run is not taken as the new one.
	 */
	private int lastInstanceTested = 0;
	private JTabbedPane logTabbedPane;
	
	private LogViewer scriptLogViewer;
	private LogViewer currentStepLogViewer;
	private LogViewer previousStepLogViewer;
	private Timer timer;
	/**
	 * Newest variable-file modification time already shown. Starting at 0 means any existing file
	 * triggers the first rebuild.
	 */
	private long lastMod = 0;
	
	public TaskTester(TaskSequence vs, boolean showFrame)
	{
		tasksequence = vs;
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension scrnSize = toolkit.getScreenSize();
		// The frame takes 17/20 of each screen dimension, so 1920x1080 gives 1632x918; centerMe
		// then positions it.
		int frameWidth = scrnSize.width * 17 / 20;
		int frameHeight = scrnSize.height * 17 / 20;

		setBounds(new Rectangle(0, 0, frameWidth, frameHeight));
		getContentPane().setLayout(new BorderLayout(10, 5));

		runButton = new JButton("Run", Images.RUN24);
		runButton.setBorderPainted(false);
		runButton.setHorizontalTextPosition(SwingConstants.CENTER);
		runButton.setVerticalTextPosition(SwingConstants.BOTTOM);

		pauseButton = new JButton("Pause", Images.ENGINE_SUSPENDED24);
		pauseButton.setBorderPainted(false);
		pauseButton.setHorizontalTextPosition(SwingConstants.CENTER);
		pauseButton.setVerticalTextPosition(SwingConstants.BOTTOM);

		continueButton = new JButton("Continue", Images.FORWARD24);
		continueButton.setBorderPainted(false);
		continueButton.setHorizontalTextPosition(SwingConstants.CENTER);
		continueButton.setVerticalTextPosition(SwingConstants.BOTTOM);

		stopButton = new JButton("Stop", Images.ENGINE_STOPPED24);
		stopButton.setBorderPainted(false);
		stopButton.setHorizontalTextPosition(SwingConstants.CENTER);
		stopButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		
		JToolBar toolbar = new JToolBar();
		toolbar.add(runButton);
		toolbar.add(pauseButton);
		toolbar.add(continueButton);
		toolbar.add(stopButton);
		toolbar.addSeparator(new Dimension(120, 25));
		
		logTabbedPane = new JTabbedPane();
		scriptLogViewer = new LogViewer(null, null, false, false, false, false, true);
		currentStepLogViewer = new LogViewer(null, null, false, false, false, false, true);
		previousStepLogViewer = new LogViewer(null, null, false, false, false, false, true);
		
		variables = new JTextArea(100,100);
		JScrollPane varScrollPane = new JScrollPane(variables);
		
		logTabbedPane.add("Sequence log", scriptLogViewer.getLogViewerPanel());
		logTabbedPane.add("Current Step log", currentStepLogViewer.getLogViewerPanel());
		logTabbedPane.add("Previous step log", previousStepLogViewer.getLogViewerPanel());
		logTabbedPane.add("Variables", varScrollPane);
		
		mainPanel = new JPanel(new BorderLayout());

		mainPanel.add(toolbar, BorderLayout.NORTH);
		mainPanel.add(logTabbedPane, BorderLayout.CENTER);
		
		getContentPane().add(mainPanel);
		GuiUtils.centerMe(this);
		
		if (showFrame)
		{
			setVisible(true);			
		}
		
		runButton.addActionListener(this);
		pauseButton.addActionListener(this);
		continueButton.addActionListener(this);
		stopButton.addActionListener(this);
		
		// Fires every 5 seconds on the event thread. refresh returns at once until Run has set
		// taskTitle.
		timer = new Timer(5000, new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent ae)
			{
				refresh();
			}
		});
		
		timer.start();
	}
	
	/**
	 * Variables are refreshed before logs. An exception from either goes to the debug log and,
	 * once a run has set scriptTasklogFile, to the sequence log, and the timer keeps firing.
	 */
	protected void refresh()
	{				
		try
		{
			//wait for user to run the task first
			if (taskTitle == null)
			{
				return;
			}
			refreshVariables();
			refreshLogs();
		}
		catch (Exception e)
		{
			Log.debug(e);
			if(scriptTasklogFile != null)
			{
				Log.log(scriptTasklogFile, e.getMessage());
			}
		}
	}
	
	/**
	 * A viewer is pointed at a file only when that file exists, so a missing log leaves the tab
	 * showing its last file. The step titles are re-read from task variables on every tick, so the
	 * tabs follow the running step.
	 */
	private void refreshLogs()
	{
		//refresh script log
		scriptTasklogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);

		if(scriptTasklogFile.exists())
		{
			scriptLogViewer.setLogFile(scriptTasklogFile);
			scriptLogViewer.refresh();
		}
		
		// refresh current step log
		currentStepTitle = GetVariables.getTaskVariableValue(taskTitle + "::CurrentStepTitle");
		currentStepTasklogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + currentStepTitle);
		
		if(currentStepTasklogFile.exists())
		{
			currentStepLogViewer.setLogFile(currentStepTasklogFile);
			currentStepLogViewer.refresh();
		}
		
		// refresh previous step log
		previousStepTitle = GetVariables.getTaskVariableValue(taskTitle + "::PreviousStepTitle");
		previousStepTasklogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + previousStepTitle);

		if(previousStepTasklogFile.exists())
		{
			previousStepLogViewer.setLogFile(previousStepTasklogFile);
			previousStepLogViewer.refresh();
		}	
	}
	
	/**
	 * Files in the variables folder are named after task titles. The list checked here is the
	 * sequence title followed by the step titles from the comma-separated PARAMETERS[2] of the
	 * sequence's task file.
	 */
	private void refreshVariables()
	{
		try
		{
			boolean varFileModified = false;
			File dir = new File(Paths.VARIABLES_FOLDER);
			String[] names = dir.list();

			String taskFilepath = ReadData.getTaskFilepath(taskTitle);

			String tasks = ReadData.getPar(taskFilepath, Task.PARAMETERS[2]);
			
			Vector<String> taskTitles = UtilityMethods.getTokens2(tasks, ",");
						
			// Index 0 is the sequence itself, which is why the headers below treat j == 0
			// differently and step numbers start at 1.
			taskTitles.insertElementAt(taskTitle, 0);

			for(int j = 0; j < taskTitles.size(); j++)
			{
				//get the variable file responsible for each task's variables.
				File varFile = new File(Paths.VARIABLES_FOLDER + File.separator + taskTitles.get(j).toString());
				//does the file exist and has it been modified since last poll
				long mod = varFile.lastModified();
				// The loop stops at the first newer file and records only its time. With lastMod
				// 100 and files at 150 and 200, one tick rebuilds and sets lastMod to 150, and the
				// next tick rebuilds again and sets it to 200. lastModified gives 0 for a missing
				// file, so a missing file never triggers a rebuild.
				if(mod > lastMod)
				{
					lastMod = mod;
					varFileModified = true;
					break;
				}
			}	
			
			//don't go to the rest if none of the files were updated
			if(!varFileModified)
			{
				//we won't refresh as there has been no variables updated
				return;
			}

			// The whole text is rebuilt from scratch on each change rather than appended to.
			variables.setText("");
			
			for(int j = 0; j < taskTitles.size(); j++)
			{
				String header = "Variables for sequence task: " + taskTitles.get(j).toString();
				
				if(j > 0)
				{
					header = "Variables for step number = " + Integer.toString(j) + " , step title = " + taskTitles.get(j).toString();  
				}
				
				variables.append(header + Paths.line);

				// Only a file whose name equals the title exactly is loaded. A title with no file
				// still gets its header and a blank line.
				for (int i = 0; i < names.length; i++)
				{
					if(names[i].equals(taskTitles.get(j).toString()))
					{
						Properties taskProps = UtilityMethods.loadProperties(Paths.VARIABLES_FOLDER + File.separator + names[i]);

						Enumeration<?> enumer = taskProps.propertyNames();

						while (enumer.hasMoreElements())
						{
							String key = (String) enumer.nextElement();
							String val = taskProps.getProperty(key);
							variables.append(key + " = " + val + Paths.line);
						}
					}
				}

				variables.append(Paths.line);
			}	
		}
		catch(RuntimeException e)
		{
			Log.debug(e);
			output(e.getMessage());
		}
		
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		
		// Buttons are told apart by identity, because one listener serves all four.
		if (source == runButton)
		{
			runTask();
		}
		else if (source == pauseButton)
		{
			pauseTask();
		}
		else if (source == continueButton)
		{
			continueTask();
		}
		else if (source == stopButton)
		{
			stopTask();
		}
	}

	private void runTask()
	{
		try
		{
			tasksequence.save(false);
			taskTitle = tasksequence.getTaskTitle();
			scriptTasklogFile = new File(Paths.TASKLOGS_FOLDER + File.separator + taskTitle);
			new RunTask().runTaskNoWait(taskTitle);
			
			// The title is copied into a final local so the poll keeps asking about this run even
			// if taskTitle changes later. loops is a one-element array because the anonymous
			// listener can only change state through a final reference.
			final String runTitle = taskTitle;
			final int[] loops = {0};
			//give it 30 secs max
			final Timer poll = new Timer(1000, null);
			// Initial delay 0 makes the first check immediate, and later checks come every second.
			poll.setInitialDelay(0);
			poll.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent ae)
				{
					try
					{
						taskStopper = TaskStopper.getNewestTaskStopper(runTitle);
						int instance;
						
						// A stopper counts only if its instance exceeds lastInstanceTested, and
						// finding one falls through to stop the poll. Otherwise each miss raises
						// the counter and returns while it is at most 30, so the 31st miss stops
						// the poll after about 30 seconds.
						if(taskStopper != null && (instance = taskStopper.getInstance()) > lastInstanceTested)
						{
							lastInstanceTested = instance;
						}
						else if(++loops[0] <= 30)
						{
							return;
						}
						poll.stop();
						
						// After a timeout, taskStopper still holds whatever getNewestTaskStopper
						// returned last, which may be an instance not above lastInstanceTested. If
						// it is non-null it is reported as available.
						if(taskStopper != null)
						{
							output("Task Stopper available for this task instance: " + Integer.toString(taskStopper.getInstance()));				
						}
						else
						{
							output("Failed to get task stopper for this task");
						}
					}
					catch (Exception e)
					{
						// Any exception ends the poll so it stops ticking.
						poll.stop();
						Log.debug(e);
					}
				}
			});
			poll.start();
		}
		catch (Exception e)
		{
			Log.debug(e);
		}
	}
	
	/**
	 * Each control is a no-op until the poll has set taskStopper, and the stopper's reply is
	 * echoed through output.
	 */
	private void stopTask()
	{
		if(taskStopper != null)
		{
			taskStopper.stopTask();
			output(taskStopper.getLastResponse());
		}
	}
	
	private void continueTask()
	{
		if(taskStopper != null)
		{
			taskStopper.continueTask();
			output(taskStopper.getLastResponse());
		}
	}
	
	private void pauseTask()
	{
		if(taskStopper != null)
		{
			taskStopper.pauseTask();
			output(taskStopper.getLastResponse());
		}
	}
	
	public JPanel getMainPanel()
	{
		return mainPanel;
	}

	private void output(String message)
	{
		// The sequence log is written only once a run has set the title and file. The out and act
		// logs always get the message.
		if(taskTitle != null && scriptTasklogFile != null)
		{
			Log.log(scriptTasklogFile, message);
		}
		
		Log.log(Log.out, message);
		Log.log(Log.act, message);
	}

	/**
	 * Exposes the five-second refresh timer, which this class itself never stops.
	 */
	public Timer getTimer()
	{
		return timer;
	}

}
