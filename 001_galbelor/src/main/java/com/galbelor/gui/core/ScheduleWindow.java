/*
 * Swing dialog for setting when a task runs: a frequency and a period from second to month, a
 * start time, and a grid of hour, weekday or month checkboxes plus a day-of-month picker. The
 * constructor builds the north, center and south panels. When editing, it reads the stored period
 * and settings from the schedule file at path and rebuilds the south panel to match. The field
 * sel, which mirrors the period combo index, decides which south panel is shown and which stored
 * selections are restored. On save, the widget state becomes comma-separated strings in
 * Properties, which are written to a file and announced to the engine server, while a one-second
 * Timer keeps a clock label current until the dialog closes.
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
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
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

/**
 * GUI to create an engine schedule for a task
 * File Title:			ScheduleWindow.java
 * 
 */
@SuppressWarnings({"unchecked"})
public class ScheduleWindow extends JDialog implements ActionListener
{

	private static final long serialVersionUID = 1L;
	// Reference to the task
	String taskType, taskTitle, path;

	// The components
	JButton cancelButton;
	JButton applyButton;
	JButton helpButton;
	JButton optionsButton;
	JLabel Clock;
	JLabel startTimeLabel;
	JLabel runFrequencyLabel;
	JLabel taskTypeLabel, taskTypeDisplay;
	JLabel taskTitleLabel, taskTitleDisplay;

	//this is for showing current time
	Timer secTimer;

	// Checkboxes
	JCheckBox[] dayBox = new JCheckBox[8];
	// Hours are indexed 0 to 23 and months 0 to 11, and these indexes are the numbers written to
	// RUN_HOURS and RUN_MONTHS.
	JCheckBox[] hourBox = new JCheckBox[24];
	JCheckBox[] monthBox = new JCheckBox[12];

	// Comboboxes
	JComboBox dateBox, startHour, startMinute, startAmPm;
	JPanel southPanel, dayPanel, hourPanel, monthPanel;
	JComboBox runPeriod;
	JTextField runFrequency;

	// Internal flags & values
	int sel, year, month, date, hour, minute, ampm;
	// The run strings are comma-separated lists, built with a trailing comma by saveDetails;
	// runWeeks changes only through the options dialog or a loaded file.
	String runHours = "", runDays = "", runMonths = "", runDates = "", runWeeks = "1,2,3,4,5";
	String dateOut;
	DateFormat dateFormatter = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
	String startString = "", endString = "";

	DateFormatSymbols dateFormatSymbols = new DateFormatSymbols();
	boolean editing;

	/*
	 * Constructor
	 */
	public ScheduleWindow( Frame f, String type, String title, boolean editing, String path )
	{
		// The false flag makes the dialog modeless, so the constructor returns while the window
		// stays open.
		super( f, MessagesGui.getString("ScheduleWindow.SchedSettingsTitle"), false );

		try
		{

			//size main window
			Toolkit toolkit = Toolkit.getDefaultToolkit();
			Dimension scrnSize = toolkit.getScreenSize();
			// These bounds are 85% of screen width and 75% of height (1920x1080 gives 1632x810),
			// but pack() below resizes the dialog to its preferred size.
			int frameWidth = scrnSize.width * 17 / 20;
			int frameHeight = (scrnSize.height) * 15 / 20;
			setBounds( new Rectangle( 0, 0, frameWidth, frameHeight ) );

			getContentPane().setLayout( new BorderLayout( 10, 10 ) );

			// Set internal flags
			taskTitle = title;
			taskType = type;
			this.editing = editing;
			this.path = path;

			// sel must be set before the panels are built, because HourPanel and DayPanel consult
			// it; a missing or non-numeric value makes parseInt throw, and the catch below logs
			// it, so setVisible is never reached.
			if ( this.editing )
			{
				String selPeriod = ReadData.getPar( path, "Schedule.PERIOD" );
				sel = Integer.parseInt( selPeriod );
			}

			// add components to panels & frame			
			NorthPanel();
			CenterPanel();
			SouthPanelDefault();

			// Shows the current time and date in window
			secTimer = new Timer( 1000, new ActionListener() // Create an instance of anonymous ActionListener
					{
						public void actionPerformed( ActionEvent ae )
						{
							displayClock();
						}
					}
			);

			secTimer.start();

			addWindowListener( new ScheduleWindowClosure2( this ) );

			pack();
			GuiUtils.centerMe( this );
			// setSelectedIndex also fires the runPeriod listener, which updates sel and swaps the
			// south panel; a new schedule starts on Day.
			if ( !editing )
			{
				runPeriod.setSelectedIndex( 3 );
			}

			else
			{
				// loadSettings fills the run strings before the south panel is rebuilt, so the
				// rebuilt grids show the stored ticks rather than the defaults from the build at
				// 129.
				loadSettings();
				if ( sel == 0 )
				{
					runPeriod.setSelectedIndex( 0 );
					SouthPanelDefault();
				}
				else if ( sel == 1 )
				{
					runPeriod.setSelectedIndex( 1 );
					SouthPanelDefault();
				}
				else if ( sel == 2 )
				{
					runPeriod.setSelectedIndex( 2 );
					SouthPanelDefault();
				}
				else if ( sel == 3 )
				{
					runPeriod.setSelectedIndex( 3 );
					SouthPanelDaily();
				}
				else if ( sel == 4 )
				{
					runPeriod.setSelectedIndex( 4 );
					SouthPanelWeekly();
				}
				else if ( sel == 5 )
				{
					runPeriod.setSelectedIndex( 5 );
					SouthPanelMonthly();
				}
				else
				{
					runPeriod.setSelectedIndex( 3 );
					SouthPanelDaily();
				}
			}
			setVisible( true );
			new HelpFile( this );
		}
		catch ( Exception e )
		{
			Log.debug( e );
		}
	}

	/*
	 * NorthPanel
	 */
	void NorthPanel()
	{
		try
		{
			cancelButton = new JButton( MessagesGui.getString("All.cancel") );
			applyButton = new JButton( MessagesGui.getString("All.save") );
			helpButton = new JButton( MessagesGui.getString("All.help") );
			Clock = new JLabel( "", SwingConstants.LEFT );
			// The label text is fixed here and replaced when editing.
			JLabel editingLabel = new JLabel( "   -  You are creating a new schedule", SwingConstants.LEFT );

			if ( editing )
			{
				editingLabel = new JLabel( "   -  You are currently editing a schedule", SwingConstants.LEFT );
			}

			taskTypeLabel = new JLabel( Messages.getString("Task.TASK_TYPE") + " = ", SwingConstants.RIGHT );
			taskTitleLabel = new JLabel( Messages.getString("Task.TASK_TITLE") + " = ", SwingConstants.RIGHT );
			taskTitleDisplay = new JLabel( taskTitle );
			// The task type string itself is used as the message key for its displayed name.
			taskTypeDisplay = new JLabel( Messages.getString(taskType) );
			optionsButton = new JButton( MessagesGui.getString("ScheduleWindow.optionsButton") );
			optionsButton.addActionListener( this );

			JPanel p1 = new JPanel();
			p1.add( applyButton );
			p1.add( cancelButton );
			p1.add( helpButton );
			p1.add( optionsButton );
			p1.add( new FeedBack( this.getClass().getName() ).getButton() );

			JPanel p2 = new JPanel( new GridLayout( 1, 4, 1, 1 ) );
			p2.add( taskTypeLabel );
			p2.add( taskTypeDisplay );
			p2.add( taskTitleLabel );
			p2.add( taskTitleDisplay );

			JPanel p3 = new JPanel();
			p3.add( Clock );
			p3.add( editingLabel );

			// Three rows, top to bottom: buttons, clock with mode text, task type and title.
			JPanel northPanel = new JPanel( new GridLayout( 3, 1, 1, 1 ) );
			northPanel.add( p1 );
			northPanel.add( p3 );
			northPanel.add( p2 );

			getContentPane().add( northPanel, BorderLayout.NORTH );

			applyButton.addActionListener( this );
			cancelButton.addActionListener( this );
			helpButton.addActionListener( this );

		}
		catch ( Exception e )
		{
			Log.debug( e );
		}
	}

	/*
	 * Center panels
	 */
	@SuppressWarnings("unchecked")
	void CenterPanel()
	{
		try
		{
			startTimeLabel = new JLabel( MessagesGui.getString("ScheduleWindow.timeLabel"), SwingConstants.RIGHT );
			startHour = new JComboBox();
			startMinute = new JComboBox();
			startAmPm = new JComboBox();
			GregorianCalendar current = new GregorianCalendar();

			// The items run "0" to "12", so each index equals its hour value; loadSettings relies
			// on this by selecting an index directly.
			for ( int i = 0; i < 13; i++ )
			{
				startHour.addItem( Integer.toString( i ) );
			}

			startHour.setSelectedItem( Integer.toString( current.get( GregorianCalendar.HOUR ) ) );

			for ( int i = 0; i < 60; i++ )
			{
				startMinute.addItem( Integer.toString( i ) );
			}

			// The items run "0" to "59", so each index equals its minute.
			startMinute.setSelectedItem( Integer.toString( current.get( GregorianCalendar.MINUTE ) ) );
			String[] ampmArray = dateFormatSymbols.getAmPmStrings();
			startAmPm.addItem( ampmArray[0] );
			startAmPm.addItem( ampmArray[1] );
			// AM_PM is 0 for AM and 1 for PM, which matches the order of the two items added.
			startAmPm.setSelectedIndex( current.get( GregorianCalendar.AM_PM ) );
			runFrequencyLabel = new JLabel( MessagesGui.getString("ScheduleWindow.runEvery"), SwingConstants.RIGHT );

			String[] runPeriodItems = { Messages.getString("Schedule.SECOND"),
					Messages.getString("Schedule.MINUTE"), Messages.getString("Schedule.HOUR"), 
					Messages.getString("Schedule.DAY"), Messages.getString("Schedule.WEEK"), 
					Messages.getString("Schedule.MONTH") };

			// The item order defines the period codes saved as Schedule.PERIOD and read back by
			// the constructor.
			runPeriod = new JComboBox( runPeriodItems );
			runPeriod.addActionListener( new ActionListener() 
					{
						public void actionPerformed( ActionEvent ae )
						{
							// Periods below 3 share the default panel; validate and repaint then
							// lay out the newly added southPanel.
							sel = runPeriod.getSelectedIndex();

							if ( sel < 3 )
							{
								SouthPanelDefault();
							}

							if ( sel == 3 )
							{
								SouthPanelDaily();
							}

							if ( sel == 4 )
							{
								SouthPanelWeekly();
							}

							if ( sel == 5 )
							{
								SouthPanelMonthly();
							}
							ScheduleWindow.this.validate();
							ScheduleWindow.this.repaint();
						}
					}
			);
			runFrequency = new JTextField( 3 );
			runFrequency.setDocument( new IntegerDocument() );
			runFrequency.setText( "1" );

			// Two cells side by side: the frequency and period on the left, the start time on the
			// right.
			JPanel centerPanel = new JPanel( new GridLayout( 1, 2, 10, 0 ) );
			JPanel p4a = new JPanel( new FlowLayout( FlowLayout.CENTER ) );
			p4a.add( runFrequencyLabel );
			p4a.add( runFrequency );
			p4a.add( runPeriod );

			JPanel p4b = new JPanel( new FlowLayout( FlowLayout.CENTER ) );
			p4b.add( startTimeLabel );
			p4b.add( startHour );
			p4b.add( startMinute );
			p4b.add( startAmPm );

			centerPanel.add( p4a );
			centerPanel.add( p4b );
			centerPanel.setBorder( BorderFactory.createEtchedBorder() );
			getContentPane().add( centerPanel, BorderLayout.CENTER );
		}
		catch ( Exception e )
		{
			Log.debug( e );
		}
	}

	/*
	 * Default Panel
	 */
	void SouthPanelDefault()
	{
		try
		{
			// A per-second period hides the start time entirely, while per-minute and per-hour
			// periods show only the minute combo.
			if ( sel == 0 )
			{
				startTimeLabel.setVisible( false );
				startHour.setVisible( false );
				startMinute.setVisible( false );
				startAmPm.setVisible( false );
			}

			if ( sel == 1 || sel == 2 )
			{
				startTimeLabel.setVisible( true );
				startHour.setVisible( false );
				startMinute.setVisible( true );
				startAmPm.setVisible( false );

				if ( sel == 1 )
				{
					// A per-minute period resets the minute to the first item, "0".
					startMinute.setSelectedIndex( 0 );
				}
			}

			// southPanel is null only on the first call, from the constructor.
			if ( southPanel != null )
			{
				remove( southPanel );
				southPanel.removeAll();
			}

			// DayPanel and HourPanel create fresh checkboxes, so switching periods drops earlier
			// ticks unless editing restores them from the run strings.
			southPanel = new JPanel( new GridLayout( 1, 2, 10, 20 ) );
			DayPanel();
			southPanel.add( dayPanel );
			HourPanel();
			southPanel.add( hourPanel );
			southPanel.setBorder( BorderFactory.createTitledBorder( "" ) );
			getContentPane().add( southPanel, BorderLayout.SOUTH );
		}
		catch ( Exception e )
		{
			Log.debug( e );
		}
	}

	/*
	 * Daily Panel
	 */
	void SouthPanelDaily()
	{
		try
		{
			startTimeLabel.setVisible( true );
			startHour.setVisible( true );
			startMinute.setVisible( true );
			startAmPm.setVisible( true );
			// This reuses the southPanel object after emptying it, which requires
			// SouthPanelDefault to have run first.
			remove( southPanel );
			southPanel.removeAll();
			DayPanel();
			southPanel.add( dayPanel );
			southPanel.setBorder( BorderFactory.createTitledBorder( "" ) );
			getContentPane().add( southPanel, BorderLayout.SOUTH );
		}
		catch ( Exception e )
		{
			Log.debug( e );
		}
	}

	/*
	 * Weekly Panel
	 */
	void SouthPanelWeekly()
	{
		try
		{
			startTimeLabel.setVisible( true );
			startHour.setVisible( true );
			startMinute.setVisible( true );
			startAmPm.setVisible( true );
			remove( southPanel );
			southPanel.removeAll();
			// WeekPanel stores its panel in the dayPanel field, which is why dayPanel is added
			// here.
			WeekPanel();
			southPanel.add( dayPanel );
			southPanel.setBorder( BorderFactory.createTitledBorder( "" ) );
			getContentPane().add( southPanel, BorderLayout.SOUTH );
		}
		catch ( Exception e )
		{
			Log.debug( e );
		}
	}

	/*
	 * Monthly Panel
	 */
	void SouthPanelMonthly()
	{
		try
		{
			startTimeLabel.setVisible( true );
			startHour.setVisible( true );
			startMinute.setVisible( true );
			startAmPm.setVisible( true );
			remove( southPanel );
			southPanel.removeAll();
			MonthPanel();
			southPanel.add( monthPanel );
			southPanel.setBorder( BorderFactory.createTitledBorder( "" ) );
			getContentPane().add( southPanel, BorderLayout.SOUTH );
		}
		catch ( Exception e )
		{
			Log.debug( e );
		}
	}

	/*
	 * Hour Panel
	 */
	void HourPanel()
	{
		try
		{
			// A 4 by 6 grid holds the 24 hour boxes.
			hourPanel = new JPanel( new GridLayout( 4, 6, 5, 5 ) );

			for ( int i = 0; i < 24; i++ )
			{
				hourBox[i] = new JCheckBox( Integer.toString( i ), true );
				hourPanel.add( hourBox[i] );

				// For sub-day periods in editing mode, a box is ticked only if its number appears
				// as an exact token in runHours; "0,5,13," ticks 0, 5 and 13. Otherwise every box
				// starts ticked.
				if ( editing && ( sel == 0 || sel == 1 || sel == 2 ) )
				{
					hourBox[i].setSelected( false );
					StringTokenizer st = new StringTokenizer( runHours, "," );

					while ( st.hasMoreTokens() )
					{
						String tok = st.nextToken();

						if ( tok.equals( Integer.toString( i ) ) )
						{
							hourBox[i].setSelected( true );
						}
					}
				}
			}

			hourPanel.setBorder( BorderFactory.createTitledBorder( MessagesGui.getString("ScheduleWindow.hourTitle") ) );
		}
		catch ( Exception e )
		{
			Log.debug( e );
		}
	}

	/*
	 * Day Panel
	 */
	void DayPanel()
	{
		try
		{
			dayPanel = new JPanel( new GridLayout( 4, 2, 5, 5 ) );
			String[] weekSymbols = dateFormatSymbols.getWeekdays();

			// getWeekdays is indexed from 1 to 7, so the loop starts at 1, and i is the number
			// stored for that day.
			for ( int i = 1; i < 8; i++ )
			{
				dayBox[i] = new JCheckBox( weekSymbols[i], true );
				dayPanel.add( dayBox[i] );

				if ( editing && ( sel == 0 || sel == 1 || sel == 2 || sel == 3 || sel == 4 ) )
				{
					// This is a substring search, which works because day numbers are single
					// digits; runDays "2,4," ticks days 2 and 4.
					if ( runDays.indexOf( Integer.toString( i ) ) == -1 )
					{
						dayBox[i].setSelected( false );
					}
					else
					{
						dayBox[i].setSelected( true );
					}
				}
			}

			dayPanel.setBorder( BorderFactory.createTitledBorder( MessagesGui.getString("ScheduleWindow.dayTitle") ) );
		}
		catch ( Exception e )
		{
			Log.debug( e );
		}
	}

	/**
	 * Week Panel
	 */
	void WeekPanel()
	{
		try
		{
			dayPanel = new JPanel( new GridLayout( 4, 2, 5, 5 ) );
			// In a ButtonGroup, ticking one box unticks the previous one; ButtonGroup.add unticks
			// each later box added while one is already ticked, so a new schedule shows only day 1
			// ticked.
			ButtonGroup group = new ButtonGroup();
			String[] weekSymbols = dateFormatSymbols.getWeekdays();

			for ( int i = 1; i < 8; i++ )
			{
				dayBox[i] = new JCheckBox( weekSymbols[i], true );
				dayPanel.add( dayBox[i] );
				group.add( dayBox[i] );

				// Because ticking replaces the current choice, the highest-numbered day found in
				// runDays ends up ticked; "2,5," leaves day 5.
				if ( editing && ( sel == 3 || sel == 4 ) )
				{
					if ( runDays.indexOf( Integer.toString( i ) ) == -1 )
					{
						dayBox[i].setSelected( false );
					}
					else
					{
						dayBox[i].setSelected( true );
					}
				}
			}

			dayPanel.setBorder( BorderFactory.createTitledBorder( MessagesGui.getString("ScheduleWindow.weekTitle") ) );
		}
		catch ( Exception e )
		{
			Log.debug( e );
		}
	}

	/*
	 * Month Panel
	 */
	void MonthPanel()
	{
		try
		{
			JPanel datePanel = new JPanel( new GridLayout( 2, 1, 5, 5 ) );
			dateBox = new JComboBox();

			// Items run "1" to "32"; runDates is matched against the item text.
			for ( int i = 1; i < 33; i++ )
			{
				dateBox.addItem( Integer.toString( i ) );

				// A non-editable combo ignores an item not yet in its list, so the selection takes
				// hold once the loop adds the matching item; runDates "15" selects item 15.
				if ( editing && sel == 5 )
				{
					dateBox.setSelectedItem( runDates );
				}
			}

			JPanel dateBoxPanel = new JPanel( new FlowLayout( FlowLayout.CENTER ) );
			JLabel infoLabel = new JLabel( MessagesGui.getString("ScheduleWindow.lastDay"), SwingConstants.CENTER );

			dateBoxPanel.add( dateBox );
			datePanel.add( dateBoxPanel );
			datePanel.add( infoLabel );
			datePanel.setBorder( BorderFactory.createTitledBorder( MessagesGui.getString("ScheduleWindow.dateTitle") ) );

			JPanel monthlyPanel = new JPanel( new GridLayout( 4, 3, 5, 5 ) );
			String[] monthSymbols = dateFormatSymbols.getMonths();

			// getMonths indexes January as 0; only the first 12 entries are used.
			for ( int i = 0; i < 12; i++ )
			{
				monthBox[i] = new JCheckBox( monthSymbols[i], true );
				monthlyPanel.add( monthBox[i] );

				if ( editing && sel == 5 )
				{
					// match whole entries so that e.g. "1" is not found inside "10"
					if ( ( "," + runMonths + "," ).indexOf( "," + Integer.toString( i ) + "," ) == -1 )
					{
						monthBox[i].setSelected( false );
					}
					else
					{
						monthBox[i].setSelected( true );
					}
				}
			}

			monthlyPanel.setBorder( BorderFactory.createTitledBorder( MessagesGui.getString("ScheduleWindow.monthTitle") ) );
			// The month grid goes on the left and the date picker on the right.
			monthPanel = new JPanel( new GridLayout( 1, 2, 10, 5 ) );
			monthPanel.add( monthlyPanel );
			monthPanel.add( datePanel );
		}
		catch ( Exception e )
		{
			Log.debug( e );
		}
	}

	/*
	 * finalization method to stop clock timer
	 */
	public void finalize() throws Throwable
	{
		// The timer is stopped so it no longer calls displayClock once the dialog is disposed.
		secTimer.stop();
		dispose();
	}

	//for item action listener interface
	public void actionPerformed( ActionEvent ae)
	{
		// Cancel, save and help are matched by their localized button text; the options button is
		// matched by its source.
		String cmd = ae .getActionCommand();

		//execute appropriate command
		if ( cmd.equals( MessagesGui.getString("All.cancel") ) )
		{
			cancel();
		}

		else if ( cmd.equals( MessagesGui.getString("All.save") ) )
		{
			save();
		}

		else if ( ae.getSource() == optionsButton )
		{
			// The fields of the options dialog are read as soon as its constructor returns, and
			// its dates and weeks are kept only when its save flag is true.
			ScheduleWindow2 sb = new ScheduleWindow2( this, startString, endString, runWeeks );
			if ( sb.save )
			{
				startString = sb.startString;
				endString = sb.endString;
				runWeeks = sb.weekString;
			}
		}

		else if ( cmd.equals( MessagesGui.getString("All.help") ) )
		{
			new HelpFile( "ScheduleWindow" );
		}
	}

	/*
	 * cancel prefs
	 */
	void cancel()
	{
		// The timer is stopped before dispose so it stops updating the clock label.
		secTimer.stop();
		dispose();
	}

	/*
	 * Saves preferences to file
	 */
	void save()
	{
		try
		{
			// Empty text makes parseInt throw; the catch below logs it and the dialog stays open,
			// as it does when freq is below 1, for example "0".
			int freq = Integer.parseInt( runFrequency.getText() );

			if ( freq < 1 )
			{
				JOptionPane.showMessageDialog( null, MessagesGui.getString("ScheduleWindow.freqErrMsg"), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE );
				return;
			}

			Properties props = saveData();

			// saveData returns null only after it catches an exception.
			if ( props == null )
			{
				JOptionPane.showMessageDialog( null, MessagesGui.getString("ScheduleWindow.schdSaveErrMsg"), MessagesGui.getString("All.error"), JOptionPane.ERROR_MESSAGE );
				return;
			}

			if ( !editing )
			{
				//if file already exists modify pathString accordingly
				path = Paths.SCHEDULES_FOLDER + File.separator + taskTitle;
				File f = new File( path );

				while ( f.exists() )
				{
					path += "1";
					f = new File( path );
				}
			}

			// The file is written first, then the tree is refreshed, then the engine is sent the
			// command, "^", and the path.
			WriteData.writeScheduleData( path, props );			
			SchedulePane.refreshTree();

			if ( editing )
			{
				EngineLauncher.sendEngineServerMsg( "MODIFY_SCHEDULE^" + path );
				Log.log( Log.act, "Schedule has been edited : " + props.getProperty( "Task.TASK_TITLE" ) );
			}
			else
			{
				EngineLauncher.sendEngineServerMsg( "ADD_SCHEDULE^" + path );
				Log.log( Log.act, "Schedule has been created : " + props.getProperty( "Task.TASK_TITLE" ) );
			}

			// The dialog closes only on success; every early return and exception leaves it open.
			secTimer.stop();
			dispose();
		}
		catch ( Exception e )
		{
			Log.debug( e );
		}
	}

	/*
	 * Performs save by writing scheduling details to a properties object then returning tis
	 */
	Properties saveData()
	{
		try
		{
			// This converts the 12-hour combos to 24-hour time: 3 PM becomes 15, 12 AM becomes 0,
			// 12 PM stays 12, and "0" PM becomes 12.
			hour = Integer.parseInt( startHour.getSelectedItem().toString() );
			minute = Integer.parseInt( startMinute.getSelectedItem().toString() );
			ampm = startAmPm.getSelectedIndex();

			if ( ampm == 1 && hour < 12 )
			{
				hour = hour + 12;
			}

			if ( ampm == 0 && hour == 12 )
			{
				hour = 0;
			}

			// saveDetails must run before the properties are built, because it refreshes the run
			// strings they copy.
			saveDetails();

			Properties props = new Properties();
			props.put( "Schedule.RUN", "true" );
			props.put( "Task.TASK_TYPE", taskType );
			props.put( "Task.TASK_TITLE", taskTitle );
			props.put( "Schedule.FREQUENCY", runFrequency.getText() );
			props.put( "Schedule.PERIOD", Integer.toString( runPeriod.getSelectedIndex() ) );
			props.put( "Schedule.HOUR", Integer.toString( hour ) );
			props.put( "Schedule.MINUTE", Integer.toString( minute ) );
			props.put( "Schedule.RUN_HOURS", runHours );
			props.put( "Schedule.RUN_DAYS", runDays );
			props.put( "Schedule.RUN_MONTHS", runMonths );
			props.put( "Schedule.RUN_DATES", runDates );
			props.put( "Schedule.START_DATE", startString );
			props.put( "Schedule.END_DATE", endString );
			props.put( "Schedule.RUN_WEEKS", runWeeks );
			return props;
		}
		catch ( Exception e )
		{
			Log.debug( e );
		}
		return null;
	}

	/*
	 * saves scheduling details
	 */
	void saveDetails()
	{
		try
		{
			//based on selected period from run period combo box
			int sel = runPeriod.getSelectedIndex();

			//save default settings
			if ( sel < 3 )
			{
				// For sub-day periods, days and hours come from the checkboxes and all months are
				// kept; ticking days 2 and 4 gives "2,4,". runDates keeps its earlier value.
				runHours = "";
				runDays = "";
				runMonths = "0,1,2,3,4,5,6,7,8,9,10,11,";

				for ( int i = 1; i < 8; i++ )
				{
					if ( dayBox[i].isSelected() )
					{
						runDays = runDays + Integer.toString( i ) + ",";
					}
				}

				for ( int i = 0; i < 24; i++ )
				{
					if ( hourBox[i].isSelected() )
					{
						runHours = runHours + Integer.toString( i ) + ",";
					}
				}

				return;
			}

			//save daily and weekly settings
			if ( sel == 3 || sel == 4 )
			{
				// For daily and weekly periods, all hours and months are kept and only the days
				// come from the boxes.
				runHours = "0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,";
				runDays = "";
				runMonths = "0,1,2,3,4,5,6,7,8,9,10,11,";

				for ( int i = 1; i < 8; i++ )
				{
					if ( dayBox[i].isSelected() )
					{
						runDays += Integer.toString( i ) + ",";
					}
				}

				return;
			}

			//save monthly settings
			if ( sel == 5 )
			{
				// For a monthly period, all hours and weekdays are kept, the date comes from the
				// combo and the months from the boxes; ticking January and December gives "0,11,".
				runHours = "0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,";
				runDays = "1,2,3,4,5,6,7,";
				runMonths = "";
				runDates = dateBox.getSelectedItem().toString();

				for ( int i = 0; i < 12; i++ )
				{
					if ( monthBox[i].isSelected() )
					{
						runMonths = runMonths + Integer.toString( i ) + ",";
					}
				}

				return;
			}
		}
		catch ( Exception e )
		{
			Log.debug( e );
		}
	}

	/*
	 * load preferences
	 */
	void loadSettings()
	{
		try
		{
			// Each getProperty default applies only when its key is absent from the file.
			Properties props = UtilityMethods.loadProperties( path );
			String runFreq = props.getProperty( "Schedule.FREQUENCY", "1" );
			String runHour = props.getProperty( "Schedule.HOUR", "1" );
			String runMin = props.getProperty( "Schedule.MINUTE", "1" );
			runHours = props.getProperty( "Schedule.RUN_HOURS", "0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23" );
			runDays = props.getProperty( "Schedule.RUN_DAYS", "1,2,3,4,5,6,7" );
			runMonths = props.getProperty( "Schedule.RUN_MONTHS", "0,1,2,3,4,5,6,7,8,9,10,11" );
			runDates = props.getProperty( "Schedule.RUN_DATES", "1" );
			runWeeks = props.getProperty( "Schedule.RUN_WEEKS", "1,2,3,4,5" );
			startString = props.getProperty( "Schedule.START_DATE", "" );
			endString = props.getProperty( "Schedule.END_DATE", "" );

			runFrequency.setText( runFreq );
			// The minute index equals the minute value, so a stored "30" selects item "30".
			startMinute.setSelectedIndex( Integer.parseInt( runMin ) );

			// This converts 24-hour time back to 12-hour: 15 gives 3 PM, 12 gives 12 PM, and 0
			// gives item "0" AM.
			int irunHour = Integer.parseInt( runHour );
			startAmPm.setSelectedIndex( 0 );

			if ( irunHour > 12 )
			{
				irunHour = irunHour - 12;
				startAmPm.setSelectedIndex( 1 );
			}

			if ( irunHour == 12 )
			{
				startAmPm.setSelectedIndex( 1 );
			}

			// The hour index equals the value from 0 to 12, so irunHour selects its own item.
			startHour.setSelectedIndex( irunHour );
		}
		catch ( Exception e )
		{
			Log.debug( e );
		}
	}

	/*
	 * To create the clock
	 */
	public void displayClock()
	{
		try
		{
			// The clock uses the default locale's medium date and time format.
			dateOut = dateFormatter.format( new Date() );
			Clock.setText( dateOut );
		}
		catch ( Exception e )
		{
			Log.debug( e );
		}
	}
}
