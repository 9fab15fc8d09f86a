/*
 * Builds and runs a dialog that creates or edits a task's run schedule and saves it as a
 * properties file. The constructor builds a top row of buttons and task details, a middle row with
 * the run frequency, period and start time, and a bottom panel. The bottom panel is rebuilt from
 * hour, day, week or month checkbox panels whenever the period combo changes. When editing,
 * loadSettings fills the shared run-list strings from the file before the bottom panel is rebuilt
 * from them. On save, saveDetails turns the checkboxes back into those strings, saveData packs
 * them into Properties, and save writes the file and notifies the engine.
 */
package com.galbelor.gui.core;

import com.galbelor.engine.Messages;
import com.galbelor.engine.core.EngineLauncher;
import com.galbelor.engine.core.Paths;
import com.galbelor.engine.core.ReadData;
import com.galbelor.engine.core.WriteData;
import com.galbelor.engine.utils.Log;
import com.galbelor.engine.utils.UtilityMethods;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.utils.FeedBack;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;
import com.galbelor.gui.utils.IntegerDocument;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.Timer;

public class ScheduleWindow extends JDialog implements ActionListener{

	private static final long serialVersionUID = 1L;
	/**
	 * sel is the period index 0..5 (second, minute, hour, day, week, month), in the same order as
	 * the runPeriod items and the stored Schedule.PERIOD value; the panel builders read it to
	 * decide whether to restore saved selections.
	 */
	int sel,year, month, date, hour, minute, ampm;
	/**
	 * Comma-separated number lists; when built by saveDetails each entry ends with a comma, e.g.
	 * "1,3,5,".
	 */
	String runHours="",runDays="",runDates="";
	/**
	 * runWeeks and weeksOfYear, like startString and endString, are changed only by loadSettings
	 * and the options dialog, and saveData writes them back as they are.
	 */
	String runWeeks="1,2,3,4,5", runMonths="", weeksOfYear="";

	String taskType, taskTitle, path;
	String dateOut,startString="", endString="";
	boolean  editing;
	JComboBox dateBox, startHour, startMinute, startAmPm;
	JLabel Clock,startTimeLabel,runFrequencyLabel,taskTypeLabel,taskTypeDisplay,taskTitleLabel,taskTitleDisplay;
	/**
	 * Index 0 is unused; indices 1..7 follow the Calendar weekday numbers, and the same numbers
	 * are stored in RUN_DAYS.
	 */
	JCheckBox[] dayBox = new JCheckBox[8];
	/**
	 * Each array index is the stored value: hour 0..23 in RUN_HOURS and month 0..11 (January is 0)
	 * in RUN_MONTHS.
	 */
	JCheckBox    hourBox[] = new JCheckBox[24], monthBox[] = new JCheckBox[12];
	JPanel dayPanel, hourPanel, monthPanel,southPanel;
	JButton cancelButton,applyButton,helpButton,optionsButton;
	Timer secTimer;
	DateFormat dateFormatter = DateFormat.getDateTimeInstance(
		DateFormat.MEDIUM,
		DateFormat.MEDIUM);
	DateFormatSymbols dateFormatSymbols = new DateFormatSymbols();
	JTextField runFrequency;
	JComboBox runPeriod;

	/**
	 * type is shown through Messages.getString, so it is a message key; title becomes the file
	 * name of a new schedule, and theFile is read only when edit is true.
	 */
	public ScheduleWindow(String type, String title, boolean edit, String theFile)
	{
		try
		{
			Toolkit toolkit = Toolkit.getDefaultToolkit ();
			Dimension scrnSize = toolkit.getScreenSize();
			int frameWidth = (scrnSize.width*17)/20;
			int frameHeight = (scrnSize.height*15)/20;
			this.setBounds(new Rectangle(0,0,frameWidth,frameHeight));
			this.getContentPane().setLayout(new BorderLayout(10,10));
			this.setTitle(MessagesGui.getString("ScheduleWindow.SchedSettingsTitle"));
			this.setIconImage(MainToolbar.getApplicationSmallImage());
			this.taskTitle = title;
			this.taskType = type;
			this.editing = edit;
			this.path = theFile;
			// sel is read before any panel is built, so the first HourPanel and DayPanel calls
			// already see the stored period. The run lists still hold their defaults at that
			// point.
			if(editing){
				String selPeriod = ReadData.getPar(theFile, "Schedule.PERIOD");
				sel = Integer.parseInt(selPeriod);
			}
			NorthPanel();
			CenterPanel();
			SouthPanelDefault();
			// The Swing timer calls displayClock on the event thread every 1000 ms. Closing the
			// window, cancel and save are each paths that stop it.
			secTimer = new Timer(1000, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					displayClock();
				}
			});
			secTimer.start();
			this.addWindowListener(new WindowAdapter(){
				public void windowClosing(WindowEvent e){
					secTimer.stop();
				}
			});
			// show me
			pack();
			GuiUtils.centerMe(this);
			// A new schedule starts on the day period; the runPeriod listener then swaps in the
			// daily bottom panel.
			if(!editing){
				runPeriod.setSelectedIndex(3);
			}
			else{
				// loadSettings has to run before the rebuilds below, because the panel builders
				// read runHours, runDays, runMonths and runDates as they create their boxes. The
				// panels built earlier were built from the default strings.
				loadSettings();
				if(sel==0){
					runPeriod.setSelectedIndex(0);
					SouthPanelDefault();
				}
				else if(sel==1){
					runPeriod.setSelectedIndex(1);
					SouthPanelDefault();
				}
				else if(sel==2){
					runPeriod.setSelectedIndex(2);
					SouthPanelDefault();
				}
				else if(sel==3){
					runPeriod.setSelectedIndex(3);
					SouthPanelDaily();
				}
				else if(sel==4){
					runPeriod.setSelectedIndex(4);
					SouthPanelWeekly();
				}
				else if(sel == 5){
					runPeriod.setSelectedIndex(5);
					SouthPanelMonthly();
				}
				else{
					runPeriod.setSelectedIndex(3);
					SouthPanelDaily();
				}
			}	
			setVisible(true);
			new HelpFile(this);
		}
		catch(Exception e)
		{
			// Failures are only logged, so the dialog may be left partly built or never shown.
			Log.debug(e);
		}
	}

	/**
	 * Lays out three stacked rows: the action buttons, the live clock with a new/editing note, and
	 * the task type and title.
	 */
	void NorthPanel()
	{
		try
		{
			cancelButton = new JButton(MessagesGui.getString("All.cancel"));
			applyButton = new JButton(MessagesGui.getString("All.save"));
			helpButton = new JButton(MessagesGui.getString("All.help"));
			Clock = new JLabel("",JLabel.LEFT);
			JLabel editingLabel = new JLabel("   -  You are creating a new schedule",JLabel.LEFT);
			if(editing){
				editingLabel = new JLabel("   -  You are currently editing a schedule",JLabel.LEFT);
			}
			taskTypeLabel = new JLabel(Messages.getString("Task.TASK_TYPE") + " = ", SwingConstants.RIGHT);
			taskTitleLabel = new JLabel(Messages.getString("Task.TASK_TITLE") + " = ", SwingConstants.RIGHT);
			taskTitleDisplay = new JLabel(taskTitle);
			taskTypeDisplay = new JLabel(Messages.getString(taskType));
			optionsButton = new JButton(MessagesGui.getString("ScheduleWindow.optionsButton"));
			optionsButton.addActionListener(this);
			JPanel p1 = new JPanel();
			p1.add(applyButton);
			p1.add(cancelButton);
			p1.add(helpButton);
			p1.add(optionsButton);
			// The feedback button is tied to this class's name.
			p1.add((new FeedBack(this.getClass().getName())).getButton());

			JPanel p2 = new JPanel(new GridLayout(1,4,1,1));
			p2.add(taskTypeLabel);
			p2.add(taskTypeDisplay);
			p2.add(taskTitleLabel);
			p2.add(taskTitleDisplay);
			
			JPanel p3 = new JPanel();
			p3.add(Clock);
			p3.add(editingLabel);
			JPanel northPanel = new JPanel(new GridLayout(3,1,1,1));
			northPanel.add(p1);
			northPanel.add(p3);
			northPanel.add(p2);
			this.getContentPane().add(northPanel,BorderLayout.NORTH);
			// actionPerformed tells these buttons apart by their action command, which defaults to
			// the localized button text.
			applyButton.addActionListener(this);
			cancelButton.addActionListener(this);
			helpButton.addActionListener(this);
			
		}
		catch(Exception e){Log.debug(e);}
	}

	void CenterPanel()
	{
		try
		{	
			// Start time is entered as a 12-hour value plus AM/PM; saveData converts it to 24
			// hours.
			startTimeLabel = new JLabel(MessagesGui.getString("ScheduleWindow.timeLabel"),SwingConstants.RIGHT);
			startHour = new JComboBox();
			startMinute = new JComboBox();
			startAmPm = new JComboBox();
			GregorianCalendar current = new GregorianCalendar();
			// initialise hour combo
			for (int i=0;i<13;i++){
				startHour.addItem(Integer.toString(i));
			}
			startHour.setSelectedItem(Integer.toString(current.get(Calendar.HOUR)));
				
			//initialise min combo
			for (int i=0;i<60;i++){
				startMinute.addItem(Integer.toString(i));
			}
			startMinute.setSelectedItem(Integer.toString(current.get(Calendar.MINUTE)));

			// initialise am pm
			String[] ampmArray = dateFormatSymbols.getAmPmStrings();
			startAmPm.addItem(ampmArray[0]);
			startAmPm.addItem(ampmArray[1]);
			// Calendar.AM_PM is 0 for AM and 1 for PM, the same order as getAmPmStrings, so the
			// index can be used directly.
			startAmPm.setSelectedIndex(current.get(Calendar.AM_PM));
		
			runFrequencyLabel = new JLabel(MessagesGui.getString("ScheduleWindow.runEvery"),SwingConstants.RIGHT);
			String[] runPeriodItems = {Messages.getString("Schedule.SECOND"),
					Messages.getString("Schedule.MINUTE"),
					Messages.getString("Schedule.HOUR"),
					Messages.getString("Schedule.DAY"),
					Messages.getString("Schedule.WEEK"),
					Messages.getString("Schedule.MONTH")
					};
			runPeriod = new JComboBox(runPeriodItems);
			runPeriod.addActionListener( new ActionListener() {  
				public void actionPerformed(ActionEvent e) {
					// Updating the field keeps sel in step with the combo, so later panel rebuilds
					// restore saved boxes only for the matching period. Periods 0..2 share the
					// default hour-and-day panel.
					sel = runPeriod.getSelectedIndex();
					if (sel < 3){
						SouthPanelDefault();
					}
					if (sel == 3){
						SouthPanelDaily();
					}
					if (sel == 4){
						SouthPanelWeekly();
					}
					if (sel == 5){
						SouthPanelMonthly();
					}
					// The content pane is revalidated so the swapped bottom panel is laid out and
					// shown.
					ScheduleWindow.this.validate();
					ScheduleWindow.this.repaint();
				}
			});
			runFrequency = new JTextField(3);
			// IntegerDocument controls what can be typed; save still parses the text and rejects
			// values below 1.
			runFrequency.setDocument(new IntegerDocument());
			runFrequency.setText("1");
			JPanel centerPanel = new JPanel(new GridLayout(1,2,10, 0));
			JPanel p4a = new JPanel(new FlowLayout(FlowLayout.CENTER));
			p4a.add(runFrequencyLabel);
			p4a.add(runFrequency);
			p4a.add(runPeriod);
			JPanel p4b = new JPanel(new FlowLayout(FlowLayout.CENTER));
			p4b.add(startTimeLabel);
			p4b.add(startHour);
			p4b.add(startMinute);
			p4b.add(startAmPm);
			centerPanel.add(p4a);
			centerPanel.add(p4b);
			centerPanel.setBorder(BorderFactory.createEtchedBorder());
			this.getContentPane().add(centerPanel, BorderLayout.CENTER);
		}
		catch(Exception e){Log.debug(e);}
	}	



	/**
	 * Used for second, minute and hour periods: it shows the day and hour panels side by side. It
	 * is also the only builder that creates southPanel when it is null, so it must run before the
	 * daily, weekly or monthly builders.
	 */
	void SouthPanelDefault()
	{
		try
		{
			// Per-second runs need no start time. Minute and hour runs show only the minute, the
			// offset within each period.
			if(sel==0){
				startTimeLabel.setVisible(false);
				startHour.setVisible(false);
				startMinute.setVisible(false);
				startAmPm.setVisible(false);
			}
			if(sel==1 || sel==2){
				startTimeLabel.setVisible(true);
				startHour.setVisible(false);
				startMinute.setVisible(true);
				startAmPm.setVisible(false);
				// The minute goes back to 0 only for new schedules, so a minute loaded during
				// editing is kept.
				if(!editing){
					startMinute.setSelectedIndex(0);
				}
			}
			
			// The old panel is taken off the dialog and emptied before a fresh one replaces it.
			if(southPanel!=null){
				this.remove(southPanel);
				southPanel.removeAll();
			}
			
			southPanel = new JPanel(new GridLayout(1,2,10, 20));
			
			DayPanel();
			southPanel.add(dayPanel);
			
			HourPanel();
			southPanel.add(hourPanel);

			southPanel.setBorder(BorderFactory.createTitledBorder(""));
			this.getContentPane().add(southPanel, BorderLayout.SOUTH);
		} 
		catch (Exception e) { Log.debug(e);}
	}

	/**
	 * Day period: one day panel. The existing southPanel is reused, so its two-column grid stays.
	 */
	void SouthPanelDaily()
	{
		try
		{	
			startTimeLabel.setVisible(true);
			startHour.setVisible(true);
			startMinute.setVisible(true);
			startAmPm.setVisible(true);
			// Assumes southPanel already exists; the constructor's first SouthPanelDefault call
			// ensures that.
			this.remove(southPanel);
			southPanel.removeAll();
			
			DayPanel();
			southPanel.add(dayPanel);
			
			southPanel.setBorder(BorderFactory.createTitledBorder(""));
			this.getContentPane().add(southPanel, BorderLayout.SOUTH);
		} 
		catch (Exception e) { Log.debug(e);}
	}

	/**
	 * Week period: WeekPanel replaces dayPanel with a single-choice set of weekday boxes.
	 */
	void SouthPanelWeekly()
	{
		try
		{
			startTimeLabel.setVisible(true);
			startHour.setVisible(true);
			startMinute.setVisible(true);
			startAmPm.setVisible(true);
			this.remove(southPanel);
			southPanel.removeAll();	
				
			WeekPanel();
			southPanel.add(dayPanel);
			
			southPanel.setBorder(BorderFactory.createTitledBorder(""));
			this.getContentPane().add(southPanel, BorderLayout.SOUTH);
		} 
		catch (Exception e) { Log.debug(e);}
	}

	/**
	 * Month period: month checkboxes plus a day-of-month combo.
	 */
	void SouthPanelMonthly()
	{
		try
		{
			startTimeLabel.setVisible(true);
			startHour.setVisible(true);
			startMinute.setVisible(true);
			startAmPm.setVisible(true);
			this.remove(southPanel);
			southPanel.removeAll();	

			MonthPanel();
			southPanel.add(monthPanel);

			southPanel.setBorder(BorderFactory.createTitledBorder(""));
			this.getContentPane().add(southPanel, BorderLayout.SOUTH);
		} 
		catch (Exception e) { Log.debug(e);}
	}
	
	/**
	 * Builds 24 hour boxes, all checked by default.
	 */
	void HourPanel()
	{
		try
		{
			hourPanel = new JPanel(new GridLayout(4,6, 5,5));		
			// initialise hour check boxes
			for (int i=0;i<24;i++){
				hourBox[i] = new JCheckBox(Integer.toString(i), true);
				hourPanel.add(hourBox[i]);
				// When editing a sub-daily period, each box is cleared and then checked only if
				// its hour appears as a whole token in runHours. Example: runHours "0,12," checks
				// boxes 0 and 12 but not 1 or 2.
				if (editing && (sel == 0 || sel == 1|| sel == 2)){
					hourBox[i].setSelected(false);
					StringTokenizer st = new StringTokenizer(runHours, ",");
					while(st.hasMoreTokens()){
						String tok = st.nextToken();
						if (tok.equals(Integer.toString(i))){
							hourBox[i].setSelected(true);
						}
					}
				}
			}
			hourPanel.setBorder(BorderFactory.createTitledBorder(MessagesGui.getString("ScheduleWindow.hourTitle")));
		}
		catch(Exception e){Log.debug(e);}
	}
	
	/**
	 * Builds weekday boxes for indices 1..7; DateFormatSymbols.getWeekdays leaves index 0 empty,
	 * which is why the loop starts at 1.
	 */
	void DayPanel(){
		try{
			dayPanel = new JPanel(new GridLayout(4,2, 5,5));
			String[] weekSymbols = dateFormatSymbols.getWeekdays();
			for (int i=1;i<8;i++){
				dayBox[i]= new JCheckBox(weekSymbols[i], true);
				dayPanel.add(dayBox[i]);
				if (editing && (sel == 0 || sel == 1|| sel == 2|| sel == 3|| sel == 4)){
					// A substring test is enough here because day numbers are single digits 1..7,
					// so one number can never appear inside another.
					if(runDays.indexOf(Integer.toString(i))==-1){
						dayBox[i].setSelected(false);
					}
					else{
						dayBox[i].setSelected(true);
					}
				}
			}
			dayPanel.setBorder(BorderFactory.createTitledBorder(MessagesGui.getString("ScheduleWindow.dayTitle")));
		}
		catch(Exception e){Log.debug(e);}
	}
	
	/**
	 * Builds the same weekday boxes as DayPanel but as the weekly picker, with its own title.
	 */
	void WeekPanel(){
		try{
			dayPanel = new JPanel(new GridLayout(4,2, 5,5));
			ButtonGroup group = new ButtonGroup();
			String[] weekSymbols = dateFormatSymbols.getWeekdays();
			for (int i=1;i<8;i++){
				dayBox[i]= new JCheckBox(weekSymbols[i], true);
				dayPanel.add(dayBox[i]);
				// The ButtonGroup makes the boxes mutually exclusive, so a weekly schedule picks
				// one day.
				group.add(dayBox[i]);
				if (editing && (sel == 3 || sel == 4)){
					if(runDays.indexOf(Integer.toString(i))==-1){
						dayBox[i].setSelected(false);
					}
					else{
						dayBox[i].setSelected(true);
					}
				}
			}
			dayPanel.setBorder(BorderFactory.createTitledBorder(MessagesGui.getString("ScheduleWindow.weekTitle")));
		}
		catch(Exception e){Log.debug(e);}
	}
	
	/**
	 * Combines 12 month boxes with a combo of day numbers 1..32 for the run date.
	 */
	void MonthPanel(){
		try{
			JPanel datePanel = new JPanel(new GridLayout(2,1, 5,5));
			dateBox = new JComboBox(); 
			for (int i=1;i<33;i++){
				dateBox.addItem(Integer.toString(i));
				// Selecting inside the loop takes effect once the item equal to runDates has been
				// added. If runDates matches no item, the first item stays selected.
				if (editing && sel == 5){
					dateBox.setSelectedItem(runDates);
				}
			}
			JPanel dateBoxPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
			JLabel infoLabel = new JLabel(MessagesGui.getString("ScheduleWindow.lastDay"), JLabel.CENTER);
			dateBoxPanel.add(dateBox);
			datePanel.add(dateBoxPanel);
			datePanel.add(infoLabel);
			datePanel.setBorder(BorderFactory.createTitledBorder(MessagesGui.getString("ScheduleWindow.dateTitle")));
		
			JPanel monthlyPanel = new JPanel(new GridLayout(4,3, 5,5));
			String[] monthSymbols = dateFormatSymbols.getMonths();
			for (int i=0;i<12;i++){
				monthBox[i]= new JCheckBox(monthSymbols[i], true);
				monthlyPanel.add(monthBox[i]);
				if (editing && sel == 5){
					// When editing a monthly schedule, each month box is cleared and then checked
					// only if its 0-based month number is a token in runMonths.
					monthBox[i].setSelected(false);
					StringTokenizer st = new StringTokenizer(runMonths, ",");
					while(st.hasMoreTokens()){
						String tok = st.nextToken();
						if (tok.equals(Integer.toString(i))){
							monthBox[i].setSelected(true);
						}
					}
				}
			}
			monthlyPanel.setBorder(BorderFactory.createTitledBorder(MessagesGui.getString("ScheduleWindow.monthTitle")));

			monthPanel = new JPanel(new GridLayout(1,2, 10,5));
			monthPanel.add(monthlyPanel);
			monthPanel.add(datePanel);
		}
		catch(Exception e){Log.debug(e);}
	}

	/**
	 * The timer is stopped and the dialog released when the object is finalized.
	 */
	public void finalize() throws Throwable{
		secTimer.stop();
		this.dispose();
	}

	/**
	 * Cancel, save and help are matched by their localized text; the options button is matched by
	 * its source object.
	 */
	public void actionPerformed(ActionEvent ae){
		String cmd = ae.getActionCommand();
		if (cmd.equals(MessagesGui.getString("All.cancel"))){
			this.cancel();
		}
		else if (cmd.equals(MessagesGui.getString("All.save"))){
			this.save();
		}
		else if (ae.getSource() == optionsButton){
			// The options dialog receives the current start/end dates and week strings. They are
			// copied back only when its save flag is set; otherwise the old values stay.
			ScheduleWindow2 sb = new ScheduleWindow2(this, startString, endString, runWeeks, weeksOfYear);
				if (sb.save){
				startString = sb.startString;
				endString = sb.endString;
				runWeeks = sb.weekString;
				weeksOfYear = sb.weeksOfYearString;
			}
		}
		else if (cmd.equals(MessagesGui.getString("All.help"))){
			new HelpFile("ScheduleWindow");
		}
	}

	void cancel(){
		secTimer.stop();
		this.dispose();
	}

	/**
	 * Checks the frequency, builds the properties, picks a file path, writes it, refreshes the
	 * schedule tree and notifies the engine. The dialog closes only after all of this succeeds.
	 */
	void save(){
		try{
			// Empty text throws NumberFormatException, which is only logged; nothing is written
			// and the dialog stays open.
			int freq = Integer.parseInt(runFrequency.getText());
			if(freq<1){
				JOptionPane.showMessageDialog(null, MessagesGui.getString("ScheduleWindow.freqErrMsg"),
						MessagesGui.getString("All.error"),JOptionPane.ERROR_MESSAGE);
				return;
			}
			Properties props = this.saveData();
			if(props==null){
				JOptionPane.showMessageDialog(null, MessagesGui.getString("ScheduleWindow.schdSaveErrMsg"),
						MessagesGui.getString("All.error"),JOptionPane.ERROR_MESSAGE);
				return;
			}
			// A new schedule gets a path from its title, with "1" appended until the name is
			// unused. Example: "Backup" exists, so it tries "Backup1", then "Backup11".
			if(!editing){
				path =Paths.SCHEDULES_FOLDER+File.separator+taskTitle;
				File f = new File(path );
				while(f.exists()){
					path += "1";
					f = new File(path);
				}
			}
			// Task.COMMENT is copied from any file already at the path, so editing keeps the
			// comment this dialog never shows.
			Properties props2 = UtilityMethods.loadProperties(path);
			props.put("Task.COMMENT", props2.getProperty("Task.COMMENT",""));
			WriteData.writeScheduleData(path, props);
			SchedulePane.refreshTree();
			
			// The engine gets "MODIFY_SCHEDULE^" for an edited schedule and "ADD_SCHEDULE^" for a
			// new one, each followed by the file path.
			if (editing) {
				EngineLauncher.sendEngineServerMsg("MODIFY_SCHEDULE^" + path);
				Log.log(Log.act,
					"Schedule has been edited : " + props.getProperty("Task.TASK_TITLE"));
			} else {
				EngineLauncher.sendEngineServerMsg("ADD_SCHEDULE^" + path);
				Log.log(Log.act,
					"Schedule has been created : " + props.getProperty("Task.TASK_TITLE"));
			}
			secTimer.stop();
			this.dispose();
		}catch(Exception e){Log.debug(e);}
	}
	
	/**
	 * Returns the schedule as Properties, or null if reading the controls throws. save treats null
	 * as an error.
	 */
	Properties saveData(){
		try{
			hour = Integer.parseInt(startHour.getSelectedItem().toString());
			minute = Integer.parseInt(startMinute.getSelectedItem().toString());
			ampm = startAmPm.getSelectedIndex();
			// Converts the 12-hour entry to 0..23. Examples: 3 PM becomes 15, 12 AM becomes 0, 12
			// PM stays 12, and 0 PM becomes 12.
			if(ampm==1 && hour < 12){
				hour += 12;
			}
			if(ampm==0 && hour == 12){
				hour = 0;
			}
			// saveDetails has to run before the puts below, because they read the run lists it
			// rebuilds.
			saveDetails();
	
			Properties props = new Properties();
			props.put("Schedule.RUN","true");
			props.put("Task.TASK_TYPE",taskType);
			props.put("Task.TASK_TITLE",taskTitle);
			props.put("Schedule.FREQUENCY",runFrequency.getText());
			props.put("Schedule.PERIOD",Integer.toString(runPeriod.getSelectedIndex()));
			props.put("Schedule.HOUR",Integer.toString(hour));
			props.put("Schedule.MINUTE",Integer.toString(minute));
			props.put("Schedule.RUN_HOURS",runHours);
			props.put("Schedule.RUN_DAYS",runDays);
			props.put("Schedule.RUN_MONTHS",runMonths);
			props.put("Schedule.RUN_DATES",runDates);
			props.put("Schedule.START_DATE",startString);
			props.put("Schedule.END_DATE",endString);
			props.put("Schedule.RUN_WEEKS",runWeeks);
			props.put("Schedule.RUN_WEEKS_OF_YEAR",weeksOfYear);
			props.put("LastModifiedByUser",System.getProperty("user.name"));
			return props;
		}catch(Exception e){Log.debug(e);}
		return null;
	}

	/**
	 * Rebuilds the run lists from the boxes of the current period. Lists the period does not use
	 * are filled with every value, so the engine sees no limit there.
	 */
	void saveDetails(){
		try{
			// This local sel shadows the field and reads the combo directly.
			int sel = runPeriod.getSelectedIndex();
			if (sel < 3){ // if seconds,mins,hours
				this.runHours = "";
				this.runDays = "";
				this.runMonths = "0,1,2,3,4,5,6,7,8,9,10,11,";
				for(int i=1;i<8;i++){
					if(dayBox[i].isSelected()){
						runDays += Integer.toString(i)+",";
					}
				}
				for (int i=0;i<24;i++){
					if(hourBox[i].isSelected()){
						runHours += Integer.toString(i)+",";
					}
				}
			}
			else if (sel == 3||sel == 4){ // if day, week
				// Day and week periods run at every hour and in every month; only the checked
				// weekdays narrow them.
				runHours = "0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,";
				runDays = "";
				runMonths = "0,1,2,3,4,5,6,7,8,9,10,11,";
				for(int i=1;i<8;i++){
					if(dayBox[i].isSelected()){
						runDays += Integer.toString(i)+",";
					}
				}
			}
			else if(sel == 5) { // if month
				runHours = "0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,";
				runDays =  "1,2,3,4,5,6,7,";
				runMonths = "";
				// runDates is set only for the monthly period; for other periods it keeps whatever
				// value it had before.
				runDates = dateBox.getSelectedItem().toString();
				for(int i=0;i<12;i++){
					if(monthBox[i].isSelected()){
						runMonths += Integer.toString(i)+",";
					}
				}
			}
		}catch(Exception e){Log.debug(e);}
	}

	/**
	 * Fills the controls and run lists from the schedule file. Missing keys fall back to the
	 * defaults shown, such as frequency "1" and every hour, day and month.
	 */
	void loadSettings(){
		try{
			Properties props = UtilityMethods.loadProperties(path);

			String runFreq = props.getProperty("Schedule.FREQUENCY","1");
			String runHour = props.getProperty("Schedule.HOUR","1");
			String runMin = props.getProperty("Schedule.MINUTE","1");
			runHours = props.getProperty("Schedule.RUN_HOURS",
					"0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23");
			runDays = props.getProperty("Schedule.RUN_DAYS","1,2,3,4,5,6,7");
			runMonths = props.getProperty("Schedule.RUN_MONTHS","0,1,2,3,4,5,6,7,8,9,10,11");
			runDates = props.getProperty("Schedule.RUN_DATES","1");
			runWeeks = props.getProperty("Schedule.RUN_WEEKS","1,2,3,4,5");
			// The stored weeks-of-year value is passed through Messages.getString rather than used
			// as it is.
			weeksOfYear = Messages.getString(props.getProperty("Schedule.RUN_WEEKS_OF_YEAR",""));
			startString = props.getProperty("Schedule.START_DATE","");
			endString = props.getProperty("Schedule.END_DATE","");

			runFrequency.setText(runFreq);
			// Because minute items equal their index, the stored minute is selected directly, e.g.
			// "30" selects index 30.
			startMinute.setSelectedIndex(Integer.parseInt(runMin));
			
			// convert the stored 24-hour value to the 12-hour combo and am/pm selection
			int irunHour = Integer.parseInt(runHour);
			this.startAmPm.setSelectedIndex(0);
			if (irunHour > 12){
				irunHour = irunHour - 12;
				this.startAmPm.setSelectedIndex(1);
			}
			if (irunHour == 12){
				this.startAmPm.setSelectedIndex(1);
			}
			startHour.setSelectedIndex(irunHour);
	
			
		}catch(Exception e){Log.debug(e);}
	}
	
	/**
	 * Called each second by secTimer; shows the current date and time in the medium date-time
	 * format.
	 */
	public void displayClock() {
		try {
			dateOut=  dateFormatter.format(new Date());
			Clock.setText(dateOut);
		} catch (Exception e) {Log.debug(e); }
	}

}
