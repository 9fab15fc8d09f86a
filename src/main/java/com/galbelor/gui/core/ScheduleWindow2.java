/*
 * Builds a modal dialog, sized from the screen, where the user picks an optional start and end
 * date-time and which of five run weeks apply. The constructor fills the comboboxes, lays out
 * three rows, calls loadData to show the strings it was given, then blocks in setVisible(true)
 * until the dialog is disposed or hidden. Save rebuilds the three strings from the widgets and
 * sets save; Cancel disposes without rebuilding them. The caller reads startString, endString,
 * weekString and save once the constructor returns.
 */
package com.galbelor.gui.core;

import com.galbelor.engine.core.Schedule;
import com.galbelor.engine.utils.Log;
import com.galbelor.gui.MessagesGui;
import com.galbelor.gui.utils.GuiUtils;
import com.galbelor.gui.utils.HelpFile;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

// Dialog for choosing the optional start and end dates and the run weeks of a schedule.
public class ScheduleWindow2 extends JDialog implements ActionListener {
	
    /**
     * Holds the results of the dialog: startString, endString and weekString are read back after
     * the modal dialog returns, and save is true once Save closed the dialog.
     */
    private static final long serialVersionUID = 1L;
	/**
	 * A button's label doubles as its action command, which actionPerformed compares against the
	 * same message strings.
	 */
	JButton cancelButton, applyButton;
    /**
     * Each date-time is spread over five comboboxes whose items are plain decimal strings, or
     * month names for the month box; loadData selects by those texts and save parses them back.
     */
    JComboBox startYearBox, startMonthBox, startDateBox, startHourBox, startMinuteBox; 
    JComboBox endYearBox, endMonthBox, endDateBox, endHourBox, endMinuteBox;
    JCheckBox startDateCheck, endDateCheck; 
    /**
     * Start and end use Schedule.SCHEDULE_CALCULATION_DATE_FORMAT, and an empty string means the
     * date is not set; weekString lists the chosen week numbers, each followed by a comma, such as
     * "1,3,".
     */
    String startString, endString, weekString, weeksOfYearString;
    /**
     * Box i stands for run week i+1.
     */
    JCheckBox weeksBox[] = new JCheckBox[5];
    boolean save = false;
    /**
     * Supplies the month names of the default locale for the month boxes.
     */
    DateFormatSymbols symbols = new DateFormatSymbols ();

    // Constructor
    public ScheduleWindow2(final JDialog f, String startString, String endString, String weekString, String weeksOfYearString) {

        // The final true makes the dialog modal, so setVisible(true) below blocks until the dialog
        // is disposed or hidden.
        super(f,MessagesGui.getString("ScheduleWindow2.moreOptionsTitle"),true);
        save = false;
        this.startString = startString;
        this.endString = endString;
        this.weekString = weekString;
        this.weeksOfYearString = weeksOfYearString; // handed back unchanged: this dialog has no weeks-of-year choice
        Toolkit toolkit =  Toolkit.getDefaultToolkit ();
        Dimension scrnSize = toolkit.getScreenSize();
        // Size is a share of the screen, 85% wide and 80% high: on a 1920 by 1080 screen that is
        // 1632 by 864.
        int frameWidth = scrnSize.width*17/20;
        int frameHeight = scrnSize.height*8/10;
        this.setBounds(new Rectangle(0,0,frameWidth,frameHeight));
        getContentPane().setLayout(new BorderLayout(10,5));
        int i;

        // Allocate the buttons, comboboxes and check boxes.
        cancelButton = new JButton(MessagesGui.getString("All.cancel"));
        applyButton = new JButton(MessagesGui.getString("All.save"));
        
        startMonthBox = new JComboBox();
        startYearBox = new JComboBox();
        startDateBox = new JComboBox();
        startHourBox = new JComboBox();
        startMinuteBox = new JComboBox();
        endMonthBox = new JComboBox();
        endYearBox = new JComboBox();
        endDateBox = new JComboBox();
        endHourBox = new JComboBox();
        endMinuteBox = new JComboBox();
        startDateCheck = new JCheckBox(MessagesGui.getString("ScheduleWindow2.startDate"),false);
        endDateCheck = new JCheckBox(MessagesGui.getString("ScheduleWindow2.endDate"),false);
        
        // Fill the comboboxes
        String months[] = symbols.getMonths();
        JLabel weeks = new JLabel(MessagesGui.getString("ScheduleWindow2.runWeeks"));
        // Offers the years 2006 to 2028; a stored date outside them matches no item in loadData,
        // so the year box keeps its previous selection.
        for (i=2006;i<2029;i++) {
            startYearBox.addItem(Integer.toString(i));
            endYearBox.addItem(Integer.toString(i));
        }
        // getMonths can return a thirteenth, empty name, so only the first twelve are added; the
        // box index then equals the Calendar.MONTH value, 0 for January.
        for (i=0;i<12;i++) {
            startMonthBox.addItem(months[i]);
            endMonthBox.addItem(months[i]);
        }
        // Every month offers days 1 to 31; save does not check the day against the month.
        for (i=1;i<32;i++) {
            startDateBox.addItem(Integer.toString(i));
            endDateBox.addItem(Integer.toString(i));
        }
        for (i=0;i<24;i++) {
            startHourBox.addItem(Integer.toString(i));
            endHourBox.addItem(Integer.toString(i));
        }
        for (i=0;i<60;i++) {
            startMinuteBox.addItem(Integer.toString(i));
            endMinuteBox.addItem(Integer.toString(i));
        }
        JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
        p1.add(applyButton);
        p1.add(cancelButton);
        getContentPane().add(p1,BorderLayout.NORTH);
        
        int strut = 5;
        // Each row label is followed by a strut of 5 plus the widest label minus its own width, so
        // the comboboxes line up: labels 80, 70 and 90 wide get struts of 15, 25 and 5, and every
        // row starts its boxes 95 in.
        int biggestLabelSize = Math.max(startDateCheck.getPreferredSize().width,endDateCheck.getPreferredSize().width);
        biggestLabelSize = Math.max(biggestLabelSize,weeks.getPreferredSize().width);
        JPanel p4 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p4.add(startDateCheck);
        p4.add(Box.createHorizontalStrut(strut - startDateCheck.getPreferredSize().width + biggestLabelSize));
        p4.add(startMonthBox);
        p4.add(startDateBox);
        p4.add(startYearBox);
        p4.add(Box.createHorizontalStrut(20));
        p4.add(startHourBox);
        p4.add(startMinuteBox);
        
        JPanel p5 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p5.add(endDateCheck);
        p5.add(Box.createHorizontalStrut(strut - endDateCheck.getPreferredSize().width + biggestLabelSize));
        p5.add(endMonthBox);
        p5.add(endDateBox);
        p5.add(endYearBox);
        p5.add(Box.createHorizontalStrut(20));
        p5.add(endHourBox);
        p5.add(endMinuteBox);

        JPanel p6 = new JPanel(new FlowLayout(FlowLayout.LEFT));
        p6.add(weeks);
        p6.add(Box.createHorizontalStrut(strut - weeks.getPreferredSize().width + biggestLabelSize));
        // All five weeks start checked, which is what an empty weekString leaves in place.
        for (i=0;i<5;i++) {
            weeksBox[i] = new JCheckBox(Integer.toString(i+1),true);
            p6.add(weeksBox[i]);
        }
        
        // MAIN PANEL
        JPanel p11 = new JPanel(new GridLayout(3,1,5,0));
        // Three rows in a one-column grid: start date, end date, run weeks.
        p11.add(p4);
        p11.add(p5);
        p11.add(p6);
        getContentPane().add(p11,BorderLayout.CENTER);

        // Add listeners
        applyButton.addActionListener(this);
        cancelButton.addActionListener(this);
        
        // Must run after the boxes are filled, since it selects existing items, and before
        // setVisible, which blocks.
        loadData();
        pack();

        GuiUtils.centerMe(this);
    	// Being modal, the constructor waits here until save, cancel or the window's close box
    	// ends the dialog.
    	setVisible(true);
        new HelpFile(this);
        this.addWindowListener(new CancelOnCloseListener(this));        
    }
    
    // If the input is editing a period, then this will load in the parameter data to the Gui
    public void loadData() {
    	
    	// Dates
    	try {
            // An empty string leaves the check off and the boxes on their first items; a null
            // string throws, and the catch only logs it.
            if (!startString.equals("")) {
                startDateCheck.setSelected(true);
                // The check box is set before parsing, so text that fails to parse leaves it
                // checked with the boxes on their defaults.
                Date st = Schedule.SCHEDULE_CALCULATION_DATE_FORMAT.parse(startString);
                GregorianCalendar cal1 = new GregorianCalendar(new Locale("en"));
                cal1.setTime(st);
                startYearBox.setSelectedItem(Integer.toString(cal1.get(Calendar.YEAR)));
                // The month goes by index because the box holds the names in Calendar order; the
                // others go by text, and with no leading zeros 9:05 selects "9" and "5".
                startMonthBox.setSelectedIndex(cal1.get(Calendar.MONTH));
                startDateBox.setSelectedItem(Integer.toString(cal1.get(Calendar.DATE)));
                startHourBox.setSelectedItem(Integer.toString(cal1.get(Calendar.HOUR_OF_DAY)));
                startMinuteBox.setSelectedItem(Integer.toString(cal1.get(Calendar.MINUTE)));
            }
        } catch (Exception e) {Log.debug(e);}
        try {
            if (!endString.equals("")) {            
                endDateCheck.setSelected(true);
                Date st = Schedule.SCHEDULE_CALCULATION_DATE_FORMAT.parse(endString);
                GregorianCalendar cal2 = new GregorianCalendar(new Locale("en"));
                cal2.setTime(st);
                endYearBox.setSelectedItem(Integer.toString(cal2.get(Calendar.YEAR)));
                endMonthBox.setSelectedIndex(cal2.get(Calendar.MONTH));
                endDateBox.setSelectedItem(Integer.toString(cal2.get(Calendar.DATE)));
                endHourBox.setSelectedItem(Integer.toString(cal2.get(Calendar.HOUR_OF_DAY)));
                endMinuteBox.setSelectedItem(Integer.toString(cal2.get(Calendar.MINUTE)));
            }
        } catch (Exception e) {Log.debug(e);}
        try {
            // Tokens are matched against "1" to "5": "2,4," checks weeks 2 and 4 only, other
            // tokens are ignored, and an empty string keeps all five checked.
            if (weekString.length() > 0) {

                // First uncheck all check boxes
                for (int i=0;i<5;i++)
                    weeksBox[i].setSelected(false);

                // StringTokenizer skips the empty token after a trailing comma.
                StringTokenizer st = new StringTokenizer(weekString,",");
                while (st.hasMoreTokens()) {
                    String tok = st.nextToken();
                    for (int i=0;i<5;i++)
                        if (tok.equals(Integer.toString(i+1)))
                            weeksBox[i].setSelected(true);
                }
            }
        } catch (RuntimeException e) {Log.debug(e);}
    }
    
    /**
     * A JButton's action command defaults to its label, so the command is compared with the same
     * messages the buttons were labelled with.
     */
    public void actionPerformed(ActionEvent ae) {
        try {
            String cmd = ae.getActionCommand();
            if (cmd.equals(MessagesGui.getString("All.cancel")))
                cancel();
            else if (cmd.equals(MessagesGui.getString("All.save")))
                save();
        } catch (Exception e) {Log.debug(e);}
    }

    /**
     * Leaves save false; the strings keep the caller's values unless a Save stopped by the no-week
     * check has already rewritten them.
     */
    public void cancel() {
        dispose();
    }

    /**
     * Both dates are built from the boxes even when unchecked and blanked afterwards; the week
     * check comes between, so failing it returns with the dialog still open.
     */
    public void save() {

    	try {
            String startYear = startYearBox.getSelectedItem().toString();
            int startMonth = startMonthBox.getSelectedIndex();
            String startDate = startDateBox.getSelectedItem().toString();
            String startHour = startHourBox.getSelectedItem().toString();
            String startMinute = startMinuteBox.getSelectedItem().toString();
            String endYear = endYearBox.getSelectedItem().toString();
            int endMonth = endMonthBox.getSelectedIndex();
            String endDate = endDateBox.getSelectedItem().toString();
            String endHour = endHourBox.getSelectedItem().toString();
            String endMinute = endMinuteBox.getSelectedItem().toString();
            
        	// The calendar starts at the current time; year, month, day, hour and minute are
        	// overwritten and seconds zeroed.
        	GregorianCalendar cal1 = new GregorianCalendar(new Locale("en"));
        	cal1.set(Calendar.YEAR,Integer.parseInt(startYear));
        	cal1.set(Calendar.MONTH,startMonth);
        	// GregorianCalendar is lenient by default, so an impossible day rolls over: 31
        	// February 2010 becomes 3 March 2010.
        	cal1.set(Calendar.DATE,Integer.parseInt(startDate));
        	cal1.set(Calendar.HOUR_OF_DAY,Integer.parseInt(startHour));
        	cal1.set(Calendar.MINUTE,Integer.parseInt(startMinute));
        	cal1.set(Calendar.SECOND,0);
        	startString = Schedule.SCHEDULE_CALCULATION_DATE_FORMAT.format(cal1.getTime());

        	GregorianCalendar cal2 = new GregorianCalendar(new Locale("en"));
        	cal2.set(Calendar.YEAR,Integer.parseInt(endYear));
        	cal2.set(Calendar.MONTH,endMonth);
        	cal2.set(Calendar.DATE,Integer.parseInt(endDate));
        	cal2.set(Calendar.HOUR_OF_DAY,Integer.parseInt(endHour));
        	cal2.set(Calendar.MINUTE,Integer.parseInt(endMinute));
        	cal2.set(Calendar.SECOND,0);
        	endString = Schedule.SCHEDULE_CALCULATION_DATE_FORMAT.format(cal2.getTime());        	
            
            // Now process the week string
            weekString = "";
            // Checked boxes build a string like "1,2,5," whose trailing comma loadData's tokenizer
            // ignores.
            for (int i=0;i<5;i++) {
                if (weeksBox[i].isSelected())
                    weekString = weekString + Integer.toString(i+1) + ",";
            }

            // Error: no weeks selected
            if (weekString.equals("")) {
                // The message has no parent; returning keeps the dialog open with save false,
                // though startString and endString already hold values built from the boxes and
                // weekString is empty.
                JOptionPane.showMessageDialog(null,MessagesGui.getString("ScheduleWindow2.weekStringErrMsg"),
                		MessagesGui.getString("All.error"),JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            
            // An unchecked date becomes the empty string, the same "not set" value loadData reads.
            if (!startDateCheck.isSelected())
            	startString = "";
            if (!endDateCheck.isSelected())
            	endString = "";
            
            // Set only once the values are checked, so the no-week error leaves save false.
            save = true;
            // Disposing ends the modal wait in the constructor, after which the caller reads the
            // fields.
            dispose();
        } catch (Exception e) {Log.debug(e);}
    } 
}
