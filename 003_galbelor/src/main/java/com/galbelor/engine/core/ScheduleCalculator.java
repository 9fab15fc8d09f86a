/*
 * Computes the next date and time a scheduled task should run from its schedule settings,
 * searching forward from the current moment but stopping one year ahead. The Properties overload
 * reads the settings and passes them to the parameter overload. That overload builds the shared
 * calendars, fixes the run hour, minute and seconds for the period code, and then hands off to
 * defaultData, dayData or monthData. Each of those steps nextRunCal forward by the frequency until
 * it passes the current moment and the start date, then keeps stepping until the day, hour, week
 * and month filters match. All working state lives in instance fields, so two calculations on one
 * instance overwrite each other.
 */
package com.galbelor.engine.core;

import com.galbelor.engine.utils.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

public class ScheduleCalculator
{
	/**
	 * Moment the calculation began; defaultData needs candidates strictly after it, while dayData
	 * also accepts a candidate equal to it.
	 */
	private GregorianCalendar currentCal;
	private GregorianCalendar startCal;
	/**
	 * Upper bound one year past the current moment; every search loop stops once the candidate is
	 * no longer before it.
	 */
	private GregorianCalendar nextYearCal;
	/**
	 * Candidate run time that the helpers advance in place; its final value is the result.
	 */
	private GregorianCalendar nextRunCal;
	/**
	 * Set only by the Properties overload, so calling the parameter overload directly keeps the
	 * previous value (0 on a new instance); read by defaultData for minute periods.
	 */
	private int startMinute;
	/**
	 * Used only to label log messages.
	 */
	private String taskTitle;

	ScheduleCalculator()
	{
	}	
	
	/**
	 * Missing keys fall back to the defaults shown, so an empty Properties gives a daily run at
	 * 01:00. A non-numeric FREQUENCY, PERIOD, HOUR or MINUTE makes parseInt throw, and this then
	 * returns null.
	 */
	public Date getNextRun(Properties props)
	{
		Date nextRun = null;
		try
		{
			int frequency = Integer.parseInt(props.getProperty("Schedule.FREQUENCY", "1"));
			int period = Integer.parseInt(props.getProperty("Schedule.PERIOD", "3"));
			int hour = Integer.parseInt(props.getProperty("Schedule.HOUR", "1"));        
			startMinute = Integer.parseInt(props.getProperty("Schedule.MINUTE", "0"));
			String runHours = props.getProperty("Schedule.RUN_HOURS", "0,1,2,3,");
			String runDays = props.getProperty("Schedule.RUN_DAYS", "1,2,3,4,5,6,7");
			String runMonths = props.getProperty("Schedule.RUN_MONTHS", "0,1,2,3,4,5,6,7,8,9,10,11");
			String runDates = props.getProperty("Schedule.RUN_DATES", "1");

			String runWeeks = props.getProperty("Schedule.RUN_WEEKS", "1,2,3,4,5");
			String runWeeksOfYear = props.getProperty("Schedule.RUN_WEEKS_OF_YEAR", "");
			String startDate = props.getProperty("Schedule.START_DATE", "");
			taskTitle = props.getProperty("Task.TASK_TITLE", "");

			nextRun = getNextRun(frequency, period, hour, startMinute, runHours, runDays, runMonths, runDates, runWeeks, runWeeksOfYear, startDate);
		}
		catch (Exception e)
		{
			Log.debug(e);
		}
		return nextRun;
	}

	/**
	 * Period codes are 0 seconds, 1 minutes, 2 hours, 3 or 4 days and 5 months. For any other code
	 * no helper runs, and the result is the current moment with seconds zeroed. This method must
	 * run before the helpers, because they read the calendars it creates here.
	 */
	public Date getNextRun(int frequency, int period, int runHour, int runMinute, String runHours, String runDays, String runMonths, String runDates, String runWeeks, String runWeeksOfYear, String startDate)
	{
		try
		{
			currentCal = new GregorianCalendar(new Locale("en"));
			startCal = new GregorianCalendar(new Locale("en"));
			nextRunCal = new GregorianCalendar(new Locale("en"));
			nextYearCal = new GregorianCalendar(new Locale("en"));
			nextYearCal.add(Calendar.YEAR, 1); // Task should be scheduled to run less than a year from current moment only.

			int year = currentCal.get(Calendar.YEAR);
			int month = currentCal.get(Calendar.MONTH);
			int date = currentCal.get(Calendar.DATE); 
			int minute;
			minute = runMinute;
			int hour = runHour;
			//
			if (startDate.length() > 0)
			{
				try
				{
					// An unparsable start date is only logged; startCal then stays at the current
					// moment and adds no further limit.
					Date st = Schedule.SCHEDULE_CALCULATION_DATE_FORMAT.parse(startDate);
					startCal.setTime(st);
				}
				catch (Exception e)
				{
					Log.log(Log.debug, "Invalid Start Date format:" + startDate);
				}
			}
			//
			if (period == 3 || period == 4 || period == 5)// If the Run Time Period is a Day or a Month, use the preferred run hour day etc
			{
				nextRunCal.set(Calendar.YEAR, year);
				nextRunCal.set(Calendar.MONTH, month);
				nextRunCal.set(Calendar.DATE, date);
				nextRunCal.set(Calendar.HOUR_OF_DAY, hour);
				nextRunCal.set(Calendar.MINUTE, minute);
			}
			if (period == 2) // If the Run Time Period is a Hour, set next run custom minute
			{
				nextRunCal.set(Calendar.MINUTE, minute);
			}
			if (period == 1) // If the Run Time Period is a Minute and the frequency divides an hour evenly, use the minute
			{
				if ((frequency == 1) || (frequency == 2) || (frequency == 3) || (frequency == 4) || (frequency == 5) || (frequency == 6) || (frequency == 10) || (frequency == 12) || (frequency == 15) || (frequency == 20) || (frequency == 30))
					nextRunCal.set(Calendar.MINUTE, minute);
			}
			if (period != 0) // Zero the seconds unless the period is seconds
				nextRunCal.set(Calendar.SECOND, 0);
			//
			if (period == 0) //If period is 'Seconds'
				defaultData(runHours, runDays, runWeeks, runWeeksOfYear, Calendar.SECOND, frequency);
			if (period == 1) //If period is 'Minutes'
				defaultData(runHours, runDays, runWeeks, runWeeksOfYear, Calendar.MINUTE, frequency);
			if (period == 2) //If period is 'Hours'
				defaultData(runHours, runDays, runWeeks, runWeeksOfYear, Calendar.HOUR, frequency);
			if (period == 3 || period == 4) //If period is 'Day'
				dayData(runDays, runWeeks, runWeeksOfYear, frequency);
			if (period == 5) //If period is 'Month'
				monthData(runDates, runMonths, frequency);
		}
		catch (Exception e)
		{
			Log.debug(e);
		}
		// Even after an exception, the partly adjusted candidate is returned rather than null.
		return nextRunCal.getTime();
	}

	/**
	 * Example: period 1, frequency 15, runMinute 5, now 10:07. The candidate starts at 10:05:00,
	 * the first loop moves it to 10:20, and the filter loop returns 10:20 if the day, hour and
	 * week match and 20 is not below startMinute.
	 */
	void defaultData(String runHours, String runDays, String runWeeks, String runWeeksOfYear, int field, int frequency)
	{
		try
		{
			while (nextRunCal.before(currentCal) || nextRunCal.equals(startCal) || nextRunCal.before(startCal) || nextRunCal.equals(currentCal))
			{
				// Stops a start date more than a year away from looping the candidate forward
				// without end.
				if (nextRunCal.after(nextYearCal))
				{
					Log.log(Log.debug, "ERROR in calculating next run. Next run is not within 1 year.  TaskTitle = " + taskTitle);
					break;
				}
				nextRunCal.add(field, frequency);
			}

			while (nextRunCal.before(nextYearCal))
			{
				int dayOfWeek = nextRunCal.get(Calendar.DAY_OF_WEEK);
				int hourOfDay = nextRunCal.get(Calendar.HOUR_OF_DAY);
				int dayOfWeekInMonth = nextRunCal.get(Calendar.DAY_OF_WEEK_IN_MONTH);
				int minuteOfHour = nextRunCal.get(Calendar.MINUTE);
				int weekOfYear = nextRunCal.get(Calendar.WEEK_OF_YEAR);
				String dowim = Integer.toString(dayOfWeekInMonth);
				// runWeeks is matched by substring against the weekday's occurrence in the month,
				// so the default "1,2,3,4,5" accepts the first to fifth such weekday; an empty
				// runWeeks accepts any.
				if (runDaySatisfied(dayOfWeek, runDays) && runHourSatisfied(hourOfDay, runHours) && (runWeeks.length() <= 0 || runWeeks.indexOf(dowim) != -1) && runWeeksOfYearSatisfied(weekOfYear, runWeeksOfYear))
				{
					if (field == Calendar.MINUTE)
					{
						// Within each accepted hour, minutes before the configured start minute
						// are skipped rather than used.
						if (minuteOfHour < startMinute)
						{
							nextRunCal.add(field, frequency);
							continue;
						}
					}
					break;
				}
				nextRunCal.add(field, frequency);
			}
		}
		catch (Exception e)
		{
			Log.debug(e);
		}
	}

	/**
	 * The hour and minute were fixed by the caller, so only the date moves, in steps of frequency
	 * days. Unlike defaultData, a candidate equal to the current moment or the start date is
	 * accepted.
	 */
	void dayData(String runDays, String runWeeks, String runWeeksOfYear, int frequency)
	{
		try
		{
			while (nextRunCal.before(currentCal) || nextRunCal.before(startCal))
			{
				if (nextRunCal.after(nextYearCal))
				{
					Log.log(Log.debug, "ERROR in calculating next run. Next run is not within 1 year.  TaskTitle = " + taskTitle);
					break;
				}
				nextRunCal.add(Calendar.DATE, frequency);
			}

			while (nextRunCal.before(nextYearCal))
			{
				int dayOfWeek = nextRunCal.get(Calendar.DAY_OF_WEEK);
				int dayOfWeekInMonth = nextRunCal.get(Calendar.DAY_OF_WEEK_IN_MONTH);
				int weekOfYear = nextRunCal.get(Calendar.WEEK_OF_YEAR);
				String dowim = Integer.toString(dayOfWeekInMonth);
				if (runDaySatisfied(dayOfWeek, runDays) && (runWeeks.length() <= 0 || runWeeks.indexOf(dowim) != -1) && runWeeksOfYearSatisfied(weekOfYear, runWeeksOfYear))
					break;
				nextRunCal.add(Calendar.DATE, frequency);
			}
		}
		catch (Exception e)
		{
			Log.debug(e);
		}
	}

	/**
	 * Example: runDates "15", frequency 1, today the 20th of March. March 15 is not after now, so
	 * the month advances to April 15, which is returned if April (3) is in runMonths. Months are
	 * 0-based Calendar values.
	 */
	void monthData(String runDates, String runMonths, int frequency)
	{
		try
		{
			while (nextRunCal.before(nextYearCal))
			{
				int monthOfYear = nextRunCal.get(Calendar.MONTH);
				nextRunCal.set(Calendar.DATE, getRunDate(runDates));
				if (nextRunCal.after(startCal) && nextRunCal.after(currentCal))
				{
					if (runMonthSatisfied(monthOfYear, runMonths))
						break;
				}
				nextRunCal.set(Calendar.DATE, getRunDate(runDates));
				nextRunCal.add(Calendar.MONTH, frequency);
			}
		}
		catch (Exception e)
		{
			Log.debug(e);
		}
	}

	/**
	 * Only the first comma-separated token is used. An empty string makes nextToken throw, which
	 * is logged, and 1 is returned. Example: "31" in a 28-day February gives 28.
	 */
	int getRunDate(String runDates)
	{
		int runDate = 1;
		try
		{
			StringTokenizer st = new StringTokenizer(runDates, ",");
			runDate = Integer.parseInt(st.nextToken());
			int maxDaysInMonth = nextRunCal.getActualMaximum(Calendar.DATE);
			// 32 stands for the last day of the month; a date past the month's end also uses the last day
			if (runDate == 32 || runDate > maxDaysInMonth)
				runDate = maxDaysInMonth;
		}
		catch (Exception e)
		{
			Log.debug(e);
		}
		return runDate;
	}

	/**
	 * Empty tokens are skipped. A non-numeric token is logged and moves nextRunCal a year forward,
	 * which normally ends the caller's loop bounded by nextYearCal.
	 */
	boolean runHourSatisfied(int hourOfDay, String runHours)
	{
		try
		{
			StringTokenizer st = new StringTokenizer(runHours, ",");
			while (st.hasMoreTokens())
			{
				String tok = st.nextToken();
				if (!tok.equals(""))
				{
					int iHour = Integer.parseInt(tok);
					if (hourOfDay == iHour)
						return true;
				}
			}
			return false;
		}
		catch (Exception e)
		{
			Log.debug(e);
			String err = "ScheduleCalculator.runHourSatisfied():  ERROR calculating next run time for schedule = " + taskTitle;
			Log.log(Log.act, err);
			Log.log(Log.out, err); // this to issue OUT messages
			nextRunCal.add(Calendar.YEAR, 1);
			return false;
		}
	}

	/**
	 * Days are Calendar.DAY_OF_WEEK values, 1 for Sunday through 7 for Saturday; errors are
	 * handled as in runHourSatisfied.
	 */
	boolean runDaySatisfied(int dayOfWeek, String runDays)
	{
		try
		{
			StringTokenizer st = new StringTokenizer(runDays, ",");
			while (st.hasMoreTokens())
			{
				String tok = st.nextToken();
				if (!tok.equals(""))
				{
					int iDay = Integer.parseInt(tok);
					if (dayOfWeek == iDay)
						return true;
				}
			}
			return false;
		}
		catch (Exception e)
		{
			Log.debug(e);
			String err = "ScheduleCalculator.runDaySatisfied():  ERROR calculating next run time for schedule = " + taskTitle;
			Log.log(Log.act, err);
			Log.log(Log.out, err); // this to issue OUT messages
			nextRunCal.add(Calendar.YEAR, 1);
			return false;
		}
	}

	/**
	 * Matches the 0-based Calendar.MONTH value against the list, with the same error handling as
	 * runHourSatisfied.
	 */
	boolean runMonthSatisfied(int monthOfYear, String runMonths)
	{
		try
		{
			StringTokenizer st = new StringTokenizer(runMonths, ",");
			while (st.hasMoreTokens())
			{
				String tok = st.nextToken();
				if (!tok.equals(""))
				{
					int iMonth = Integer.parseInt(tok);
					if (monthOfYear == iMonth)
					{
						return true;
					}
				}
			}
			return false;
		}
		catch (Exception e)
		{
			Log.debug(e);
			String err = "ScheduleCalculator.runMonthSatisfied():  ERROR calculating next run time for schedule = " + taskTitle;
			Log.log(Log.act, err);
			Log.log(Log.out, err); // this to issue OUT messages
			nextRunCal.add(Calendar.YEAR, 1);
			return false;
		}
	}

	/**
	 * Accepts an empty string, the all-weeks constant, the even or odd constants by parity of
	 * WEEK_OF_YEAR, a comma list matched token by token, or a "start-period" form.
	 */
	private boolean runWeeksOfYearSatisfied(int weekOfYear, String runWeeksOfYear)
	{
		//
		if (runWeeksOfYear.equals(""))
			return true;
		//
		if (runWeeksOfYear.equals("Schedule.ALL_WEEKS_OF_YEAR"))
		{
			return true;
		}
		if (runWeeksOfYear.equals("Schedule.EVEN_WEEKS_OF_YEAR") && (weekOfYear % 2 == 0))
		{
			return true;
		}
		if (runWeeksOfYear.equals("Schedule.ODD_WEEKS_OF_YEAR") && (weekOfYear % 2 != 0))
		{
			return true;
		}
		if (runWeeksOfYear.length() > 0 && runWeeksOfYear.indexOf(",") > -1)
		{
			StringTokenizer st = new StringTokenizer(runWeeksOfYear, ",");
			while (st.hasMoreTokens())
			{
				String tok = st.nextToken();
				if (tok.equals(Integer.toString(weekOfYear)))
				{
					return true;
				}
			}
			return false;
		}
		// "start-period" form: every period-th week beginning with the start week
		if (runWeeksOfYear.length() > 0 && runWeeksOfYear.indexOf("-") > -1)
		{
			StringTokenizer st1 = new StringTokenizer(runWeeksOfYear, "-");
			if (st1.hasMoreTokens())
			{
				try
				{
					String startToken = st1.nextToken();
					int startWeek = Integer.parseInt(startToken);
					if (startWeek > 0 && startWeek <= 54)
					{
						String periodToken = st1.nextToken();
						int period = Integer.parseInt(periodToken);
						if (period <= 0)
						{
							String err = "ScheduleCalculator.runWeeksOfYearSatisfied().  Weekly period should be greater than 0. schedule = " + taskTitle;
							Log.log(Log.act, err);
							Log.log(Log.out, err); // this to issue OUT messages
							return false;
						}

						// The update adds period-1 and then 1, so i steps by period: "3-2" matches
						// weeks 3, 5, … 53.
						for (int i = startWeek; i < 54; i = i + (period - 1), i++)
						{
							if (weekOfYear == i)
							{
								return true;
							}
						}
					}
					else
					{
						String err = "ScheduleCalculator.runWeeksOfYearSatisfied(). Start Week should be greater than 0 and less than 54. schedule = " + taskTitle;
						Log.log(Log.act, err);
						Log.log(Log.out, err); // this to issue OUT messages
						return false;
					}
				}
				catch (NumberFormatException e)
				{
					// Only number-format errors are caught here; a missing period token throws
					// from nextToken and reaches the caller's catch.
					return false;
				}
			}
			return false;
		}
		return false;
	}
}
