package com.galbelor.engine.core;

import com.galbelor.engine.utils.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Works out the next run time of a schedule from its frequency, period and run lists. The instance
 * keeps its calendars and title in fields between calls, so one instance should not be shared
 * across threads.
 */
public class ScheduleCalculator {

	private GregorianCalendar currentCal;

	private GregorianCalendar startCal;

	private GregorianCalendar nextYearCal;

	private GregorianCalendar nextRunCal;

	private int startMinute;

	private String taskTitle;

	/*
	*  Constructor - keep package protected so only called from Schedule class
	*/
	ScheduleCalculator() {}


	/**
	* Calculate the next valid run datetime for a schedule using the schedule properties.  The caller does NOT have to provide
	* all the properties, as missing ones fall back to defaults.  The RUN_HOURS, RUN_DAYS, RUN_WEEKS, RUN_MONTHS, and RUN_DATES
	* values are comma separated lists of values.
	*
	* @param props Properties containing the elements of a candidate schedule.  There is no requirement that all elements are present
	* @return The next valid run date for the schedule, or null if the properties could not be parsed
	*/
	public Date getNextRun(Properties props) {

		// Any parse failure, such as a non-numeric FREQUENCY, makes this return null instead of a
		// date.
		try {
	    	int freq = Integer.parseInt( props.getProperty("Schedule.FREQUENCY", "1") );
	    	// Period codes: 0 = seconds, 1 = minutes, 2 = hours, 3 and 4 = days, 5 = months. The
	    	// default of 3 gives a daily schedule.
	    	int period = Integer.parseInt( props.getProperty("Schedule.PERIOD", "3") );
	    	int hour = Integer.parseInt( props.getProperty("Schedule.HOUR", "1") );
			// Stored in a field because defaultData compares minute schedules against it.
			this.startMinute = Integer.parseInt( props.getProperty("Schedule.MINUTE", "0") );

			String runHours   = props.getProperty("Schedule.RUN_HOURS", "0,1,2,3,");

	    	String runDays = props.getProperty("Schedule.RUN_DAYS", "1,2,3,4,5,6,7");
	         
	    	String runMonths = props.getProperty("Schedule.RUN_MONTHS", "0,1,2,3,4,5,6,7,8,9,10,11");

	    	String runDates  = props.getProperty("Schedule.RUN_DATES", "1");

	    	String  runWeeks = props.getProperty("Schedule.RUN_WEEKS", "1,2,3,4,5");

	    	String runWeeksOfYear  = props.getProperty("Schedule.RUN_WEEKS_OF_YEAR", "");

			String startDate  = props.getProperty("Schedule.START_DATE", "");

			// Kept only for log messages written by the helper methods.
			this.taskTitle = props.getProperty("Task.TASK_TITLE", "");

	    	return getNextRun(freq, period, hour, startMinute,  runHours, runDays, runMonths, runDates, runWeeks,  runWeeksOfYear, startDate);
		} catch (Exception ex) {
			Log.debug(ex);
			return null;
		}
	}


	/**
	* Calculates the next run date for a schedule.
	*
	* @param frequency Value of the schedule FREQUENCY.
	* @param period Value of the schedule PERIOD
	* @param runHour Value of the schedule HOUR.
	* @param runMinute Value of the schedule MINUTE.
	* @param runHours Comma separated list of hours of the day the schedule can run in.
	* @param runDays Comma separated list of days of the week the schedule can run on.
	* @param runMonths Comma separated list of months the schedule can run in.
	* @param runDates Comma separated list of dates of the month the schedule can run on.
	* @param  runWeeks Comma separated list of weeks of the month the schedule can run in.
	* @param  runWeeksOfYear Weeks of the year the schedule can run in.
	* @param  startDate Optional start date of the schedule.
	*/
	public Date getNextRun(int frequency, int period,  int runHour, int runMinute,  String runHours, String runDays, String runMonths, String runDates, String runWeeks, String runWeeksOfYear, String startDate) {

		// Failures are logged and the method falls through, so it returns whatever nextRunCal
		// holds at that point and never returns null.
		try {

			this.currentCal = new GregorianCalendar(new Locale("en"));

			this.startCal = new GregorianCalendar(new Locale("en"));

			this.nextRunCal = new GregorianCalendar(new Locale("en"));

			// Every search loop stops once it reaches this bound, so a schedule that never matches
			// returns a date about one year ahead.
			this.nextYearCal = new GregorianCalendar(new Locale("en"));


			// Set next year calender object so that we do not display
			// schedules that will be executed during the next year
  			this.nextYearCal.add(Calendar.YEAR, 1);

  			int year  = currentCal.get(Calendar.YEAR);
  			int month = currentCal.get(Calendar.MONTH);
  			int date  = currentCal.get(Calendar.DATE);

  			int minute = runMinute;
  			int hour = runHour;


			// Set the start Date/Time.  This is an optional schedule level property.
  			// If not specified, the current date and time is considered.

  			if (startDate.length() > 0) {

				// An unparseable start date is logged and ignored. startCal then stays at the
				// current time.
				try {
					Date st = Schedule.SCHEDULE_CALCULATION_DATE_FORMAT.parse(startDate);
					this.startCal.setTime(st);
				}
				catch (Exception e) {
					Log.log(Log.debug, "Invalid Start Date format:" + startDate);
				}
  			}


			// For day and month based periods set the next run to the current
			// date with the run hour and run minute

			if (period == Schedule.SCHEDULE_BY_DAY ||
				period == Schedule.SCHEDULE_BY_WEEK ||
				period == Schedule.SCHEDULE_BY_MONTH) {

				this.nextRunCal.set(Calendar.YEAR, year);
				this.nextRunCal.set(Calendar.MONTH, month);
				this.nextRunCal.set(Calendar.DATE, date);
				this.nextRunCal.set(Calendar.HOUR_OF_DAY, hour);
				this.nextRunCal.set(Calendar.MINUTE, minute);

			}

			// For hourly periods do not set the hour.  Only the run minute is used
			if (period == Schedule.SCHEDULE_BY_HOUR) {
			 	// The hour is left at the current hour, so the first candidate is this hour at the
			 	// run minute. It may be in the past and is advanced by defaultData.
			 	this.nextRunCal.set(Calendar.MINUTE, minute);
			}


			// For minute periods whose frequency divides an hour evenly, align to the run minute
			if ((period == Schedule.SCHEDULE_BY_MINUTE)) {

				// These frequencies divide 60 evenly, so after aligning to the run minute,
				// repeated steps keep hitting the same minutes each hour. For example, with
				// frequency 15 and run minute 5, candidates fall on :05, :20, :35 and :50. Other
				// frequencies keep the current minute.
				if (frequency == 1 ||
					frequency == 2 ||
					frequency == 3 ||
					frequency == 4 ||
					frequency == 5 ||
					frequency == 6 ||
					frequency == 10 ||
					frequency == 12 ||
					frequency == 15 ||
					frequency == 20 ||
					frequency == 30) {

						this.nextRunCal.set(Calendar.MINUTE, minute);
				}
			}

			// Set seconds to 0
			if (! (period == Schedule.SCHEDULE_BY_SECOND)) {
				// Second schedules keep the current seconds value. All other periods start on a
				// whole minute.
				this.nextRunCal.set(Calendar.SECOND, 0);
			}

			if (period == Schedule.SCHEDULE_BY_SECOND)
				defaultData(runHours, runDays, runWeeks, runWeeksOfYear, Calendar.SECOND, frequency);

			if (period == Schedule.SCHEDULE_BY_MINUTE)
				defaultData(runHours, runDays, runWeeks, runWeeksOfYear, Calendar.MINUTE, frequency);

			if (period == Schedule.SCHEDULE_BY_HOUR)
				defaultData(runHours, runDays, runWeeks, runWeeksOfYear, Calendar.HOUR, frequency);

			// Periods 3 and 4 are handled in the same way, stepping in days.
			if (period == Schedule.SCHEDULE_BY_DAY || period == Schedule.SCHEDULE_BY_WEEK)
				dayData(runDays, runWeeks, runWeeksOfYear, frequency);

			if (period == Schedule.SCHEDULE_BY_MONTH)
				monthData(runDates, runMonths, frequency);

		} catch (Exception ex) {
				Log.debug(ex);
		}

		// For an unknown period no helper runs, and the current time with any fields set above is
		// returned.
		return this.nextRunCal.getTime();

	}   // End getNextRun() -----------------------------------------------------------------



	/**
	 * Used for second, minute and hour schedules. field is the Calendar unit to step by, and
	 * frequency is the step size. It first moves past now and the start time, then steps until
	 * every run filter matches or the one-year bound is reached.
	 */
	void defaultData(String runHours, String runDays, String runWeeks, String runWeeksOfYear, int field, int frequency) {

		try {

			// Add frequency to nextRunCalendar so that we do not return a next run datetime
			// that is in the past or is equal to the current date and time.  Only do this for second,
			// minute, and hourly schedules

			while (

				(nextRunCal.before(currentCal) ||
					(nextRunCal.equals(startCal)) ||
					nextRunCal.before(startCal) ||
					(nextRunCal.equals(currentCal)) )) {

					// Guard against a loop that would otherwise run for a year's worth of small
					// steps.
					if (nextRunCal.after(nextYearCal) ) {
						Log.log(Log.debug, "ERROR in calculating next run. Next run is not within 1 year.  TaskTitle = " + this.taskTitle);
						break;
					}

				// The loop only ends strictly after both now and the start time. A candidate equal
				// to either one is skipped.
				nextRunCal.add(field, frequency);

			}

			while (nextRunCal.before(nextYearCal)) {

				// Get day of week.  Note that 1 = SUNDAY, 2 = MONDAY, 3 = TUESDAY, etc
				int dayOfWeek = nextRunCal.get(Calendar.DAY_OF_WEEK);

				// Get the hour of the day
				int hourOfDay = nextRunCal.get(Calendar.HOUR_OF_DAY);

				// Get the week of month - this is an important detail used to differentiate between first week, second week, etc
				int dayOfWeekInMonth = nextRunCal.get(Calendar.DAY_OF_WEEK_IN_MONTH);

				// Get the minute count of current time
				int minuteOfHour = nextRunCal.get(Calendar.MINUTE);

				// WEEK_OF_YEAR depends on the calendar's locale rules, here the "en" locale.
				int weekOfYear = nextRunCal.get(Calendar.WEEK_OF_YEAR);

				String dowim = Integer.toString(dayOfWeekInMonth);

				if (runDaySatisfied(dayOfWeek, runDays) &&
					runHourSatisfied(hourOfDay, runHours) &&
					(runWeeks.length() <= 0 || runWeeks.indexOf(dowim) != -1) &&
					runWeeksOfYearSatisfied(weekOfYear, runWeeksOfYear)) {

					// For minute schedules ensure that the next run minute is not before the start minute.
					if ((field != Calendar.MINUTE) || (minuteOfHour >= this.startMinute)) {
						break;
					}

				}

				// A filter that fails to parse pushes nextRunCal a year ahead, which also ends
				// this loop.
				nextRunCal.add(field, frequency);

			}   // End for while-loop


		} catch(Exception e) {

			String err = "ScheduleCalculator.defaultData().  Run Hours, Run days, Run Weeks, or Run Weeks of Year format error. Schedule = " + this.taskTitle;

			Log.log(Log.act, err);

			Log.debug(e);

		}

	}     // End defaultData() -------------------------------------------------------------


	/**
	 * Used for day periods: steps in whole days of frequency size past now and the start time,
	 * then until the day, week-of-month and week-of-year filters match.
	 */
	void dayData(String runDays, String runWeeks, String runWeeksOfYear, int frequency) {

		try {

			// Add frequency to nextRunCalendar so that we do not return a next run datetime
			// that is in the past.
			while (nextRunCal.before(currentCal) ||
				(nextRunCal.before(startCal) )) {

				if (nextRunCal.after(nextYearCal) ) {

					Log.log(Log.debug, "ERROR in calculating next run. Next run is not within 1 year.  TaskTitle = " + this.taskTitle);

					break;

				}

				nextRunCal.add(Calendar.DATE, frequency);

			}

			while (nextRunCal.before(nextYearCal)) {

				// Get day of week.  Note that 1 = SUNDAY, 2 = MONDAY, 3 = TUESDAY, etc
				int dayOfWeek = nextRunCal.get(Calendar.DAY_OF_WEEK);

				// Get the week of month - this is an important detail used to differentiate between first week, second week, etc
				int dayOfWeekInMonth = nextRunCal.get(Calendar.DAY_OF_WEEK_IN_MONTH);

				int weekOfYear = nextRunCal.get(Calendar.WEEK_OF_YEAR);

				String dowim = Integer.toString(dayOfWeekInMonth);


				if ( (runDaySatisfied(dayOfWeek, runDays) &&
					(runWeeks.length() <= 0 || runWeeks.indexOf(dowim) != -1) &&
					runWeeksOfYearSatisfied(weekOfYear, runWeeksOfYear))) {

					break;
				}

				nextRunCal.add(Calendar.DATE, frequency);

			}


		} catch(Exception e) {

			String err = "ScheduleCalculator.dayData().  Run days, Run Weeks, or Run Weeks of Year format error. Schedule = " + this.taskTitle;

			Log.log(Log.act, err);

			Log.debug(e);

		}

	}     // End dayData() -------------------------------------------------------------


	/**
	 * Used for month periods: moves to the run date in each month and steps frequency months until
	 * the date is after both now and the start time and the month is in runMonths.
	 */
	void monthData(String runDates, String runMonths, int frequency) {

		try {

			// Months are in java Gregorian calendar form where JAN = 0; FEB = 1
			while (nextRunCal.before(nextYearCal)) {

				// Get the month of year.  Months are in java Gregorian calendar form where JAN = 0; FEB = 1
				int monthOfYear = nextRunCal.get(Calendar.MONTH);

				nextRunCal.set(Calendar.DATE, getRunDate(runDates));

			   // Check month, start date and current date together here
			  if (nextRunCal.after(startCal) &&
				  (nextRunCal.after(currentCal)) &&
				  runMonthSatisfied(monthOfYear, runMonths)) {

				  break;

			  }

			  // The date is set again before adding months so the month step starts from the run
			  // date. For example, with date 31, stepping from Jan 31 by one month lands on Feb 28
			  // or 29.
			  nextRunCal.set(Calendar.DATE, getRunDate(runDates));

			  nextRunCal.add( Calendar.MONTH, frequency);

			}

		} catch(Exception e) {

		  String err = "ScheduleCalculator.monthData().  Run dates or Run Months format error. Schedule = " + this.taskTitle;

		  Log.log(Log.act, err);

		  Log.debug(e);

		}

	}     // End monthData() -------------------------------------------------------------


	/**
	 * Returns the day of month to use. Only the first entry in the list is read. It falls back to
	 * 1 when the list is empty or not numeric.
	 */
	int getRunDate(String runDates) {

		int runDate = 1;

		try {

			StringTokenizer st = new StringTokenizer(runDates, ",");

			runDate = Integer.parseInt(st.nextToken());

			int maxDaysInMonth = this.nextRunCal.getActualMaximum(Calendar.DATE);

			// 32 stands for the last day of the month; a date past the month's end also uses the last day
			if (runDate == 32 || runDate > maxDaysInMonth)  {
				runDate = maxDaysInMonth;
			}

		} catch (Exception e) {
			String err = "ScheduleCalculator.getRunDate().  Run dates format error. Schedule = " + this.taskTitle;
			Log.log(Log.act, err);
			Log.debug(e);
		}

		return runDate;

	}     // End getRunDate() -------------------------------------------------------------


	boolean runHourSatisfied(int hourOfDay, String runHours) {

		try {

			StringTokenizer st = new StringTokenizer(runHours, ",");

			while (st.hasMoreTokens()) {
				String tok = st.nextToken();

				// Tokens are parsed as exact integers, so a list like "0,1,2,3," matches hours 0
				// to 3 only.
				if (tok.equals(""))continue;

				int iHour = Integer.parseInt(tok);

				if (hourOfDay == iHour) {
					return true;
				}

			}

			return false;

		} catch (Exception ex) {

			Log.debug(ex);

			String err = "ScheduleCalculator.runHourSatisfied():  ERROR calculating next run time for schedule = " + this.taskTitle;

			Log.log(Log.act, err);

			Log.log(Log.out, err);

			// Push the next run a year ahead so that the search loop ends
			nextRunCal.add(Calendar.YEAR, 1);

			return false;

		}

	}     // End runHourSatisfied() -------------------------------------------------------------


	boolean runDaySatisfied(int dayOfWeek, String runDays) {

		try {

			StringTokenizer st = new StringTokenizer(runDays, ",");

			while (st.hasMoreTokens()) {
				String tok = st.nextToken();

				// Day numbers follow Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday.
				if (tok.equals("")) continue;

				int iDay = Integer.parseInt(tok);

				if (dayOfWeek == iDay) {
					return true;
				}

			}

			return false;

		} catch (Exception ex) {

			Log.debug(ex);

			String err = "ScheduleCalculator.runDaySatisfied():  ERROR calculating next run time for schedule = " + this.taskTitle;

			Log.log(Log.act, err);

			Log.log(Log.out, err);

			// Push the next run a year ahead so that the search loop ends
			nextRunCal.add(Calendar.YEAR, 1);

			return false;

		}

	}     // End runDaySatisfied() -------------------------------------------------------------


	boolean runMonthSatisfied(int monthOfYear, String runMonths) {

		try {

			StringTokenizer st = new StringTokenizer(runMonths, ",");

			while (st.hasMoreTokens()) {
				String tok = st.nextToken();

				// Month numbers are zero-based: 0 is January and 11 is December.
				if (tok.equals("")) continue;

				int iMonth = Integer.parseInt(tok);

				if (monthOfYear == iMonth) {
					return true;
				}

			}

			return false;

		} catch (Exception ex) {

			Log.debug(ex);

			String err = "ScheduleCalculator.runMonthSatisfied():  ERROR calculating next run time for schedule = " + this.taskTitle;

			Log.log(Log.act, err);

			Log.log(Log.out, err);

			// Push the next run a year ahead so that the search loop ends
			nextRunCal.add(Calendar.YEAR, 1);

			return false;

		}

	}     // End runMonthSatisfied() -------------------------------------------------------------


	/**
	 * An empty value or ALL passes every week. EVEN and ODD test the week number. A comma list
	 * matches exact week numbers, and "start-period" matches start, start+period and so on.
	 * Anything else matches nothing.
	 */
	private boolean runWeeksOfYearSatisfied(int weekOfYear, String runWeeksOfYear) {

		if (runWeeksOfYear.equals("")) return true;

		if (runWeeksOfYear.equals("Schedule.ALL_WEEKS_OF_YEAR")) return true;

		if (runWeeksOfYear.equals("Schedule.EVEN_WEEKS_OF_YEAR") && (weekOfYear % 2 == 0) ) return true;

		if (runWeeksOfYear.equals("Schedule.ODD_WEEKS_OF_YEAR") && (weekOfYear % 2 != 0) ) return true;

		// A single week number with no comma or dash falls through every branch and returns false.
		if (runWeeksOfYear.length() > 0 && runWeeksOfYear.indexOf(",") > -1) {

			StringTokenizer st = new StringTokenizer(runWeeksOfYear, ",");

			while (st.hasMoreTokens()) {
				String tok = st.nextToken();

				// Matching compares strings, so tokens with spaces or leading zeros never match.
				if (tok.equals(Integer.toString(weekOfYear) ) ) return true;

			}

			return false;

		}

		// "startWeek-period" form: every period weeks beginning at startWeek
		if (runWeeksOfYear.length() > 0 && runWeeksOfYear.indexOf("-") > -1) {

			StringTokenizer st = new StringTokenizer(runWeeksOfYear, "-");

			if (st.hasMoreTokens()) {

				try {

					int startWeek = Integer.parseInt( st.nextToken() );

					// Week numbers above 53 cannot occur in a Gregorian year, and the loop below
					// stops at 53.
					if (startWeek <= 0 || startWeek > 54) {
						String err = "ScheduleCalculator.runWeeksOfYearSatisfied(). Start Week should be greater than 0 and less than 54. schedule = " + this.taskTitle;

						Log.log(Log.act, err);

						Log.log(Log.out, err);

						return false;
				  }

					// A missing second token throws NoSuchElementException, which is not caught
					// here. The Satisfied callers' try blocks handle it.
					int period = Integer.parseInt( st.nextToken() );

					if (period <= 0) {
						String err = "ScheduleCalculator.runWeeksOfYearSatisfied().  Weekly period should be greater than 0. schedule = " + this.taskTitle;

						Log.log(Log.act, err);

						Log.log(Log.out, err);

						return false;

					}

					// The combined update adds period-1 and then 1, so i steps by period. For
					// example, start 3 and period 2 test weeks 3, 5, 7 and so on up to 53.
					for (int i = startWeek; i < 54; i = i + period -1, i++) {

						if (weekOfYear == i) return true;

					}

				} catch (NumberFormatException nfe) {

					String err = "ScheduleCalculator.runWeeksOfYearSatisfied().  Weeks of year error format error. Schedule = " + this.taskTitle;

					Log.log(Log.act, err);

					return false;

				}

			}

			return false;

		}

		return false;

	}


}   // End ScheduleCalculator
