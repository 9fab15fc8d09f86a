/*
 * Works out the next run date of a schedule by stepping a GregorianCalendar forward.
 * getNextRun(props) reads the settings with defaults and passes them to the detailed overload.
 * That overload seeds nextRunCal from the current time, pinned to the run hour and minute for day,
 * week and month periods. It then hands off by period to defaultData, dayData or monthData, each
 * of which steps by the frequency until the time is past now and the start date and fits the
 * allowed hours, weekdays, weeks of month or months, within one year held in nextYearCal. All
 * calendars live in fields, so the helpers only work after getNextRun has set them, and one
 * instance holds one calculation at a time.
 */
package com.galbelor.engine.core;

import com.galbelor.engine.utils.Log;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

public class ScheduleCalculator
{
  /**
   * currentCal is now, startCal is the start date or now when none is given, and nextYearCal is
   * the one-year bound on every search.
   */
  private GregorianCalendar currentCal;
  private GregorianCalendar startCal;
  private GregorianCalendar nextYearCal;
 
  private GregorianCalendar nextRunCal;
  
  private String taskTitle;
  
  ScheduleCalculator()
  {
  }

  public Date getNextRun(Properties props)
  {
    try
    {
      // Defaults are frequency 1, period 3 (by day), hour 1 and minute 0; a non-numeric value
      // throws NumberFormatException and this method returns null.
      int freq = Integer.parseInt(props.getProperty(Schedule.FREQUENCY, "1"));
      int period = Integer.parseInt(props.getProperty(Schedule.PERIOD, "3"));
      int hour = Integer.parseInt(props.getProperty(Schedule.HOUR, "1"));
      int min = Integer.parseInt(props.getProperty(Schedule.MINUTE, "0"));
      String runHours = props.getProperty(Schedule.RUN_HOURS, "0,1,2,3,");
      String runDays = props.getProperty(Schedule.RUN_DAYS, "1,2,3,4,5,6,7");
      String runMonths = props.getProperty(Schedule.RUN_MONTHS, "0,1,2,3,4,5,6,7,8,9,10,11");
      String runDates = props.getProperty(Schedule.RUN_DATES, "1");
      String runWeeks = props.getProperty(Schedule.RUN_WEEKS, "1,2,3,4,5"); 
      String startDate = props.getProperty(Schedule.START_DATE, "");
      // Used only in error messages from the satisfied checks.
      this.taskTitle = props.getProperty("Task.TASK_TITLE","");
    
      return getNextRun(freq, period, hour, min, runHours, runDays, runMonths, runDates, runWeeks, startDate);
    }
    catch (Exception e)
    {
      Log.debug(e);
    }
    
    return null;
   }
 
  /**
   * Returns nextRunCal's time even when a step throws, because the catch only logs, so a caller
   * may get a partly advanced date.
   */
  public Date getNextRun(int frequency,
                         int period,
                         int runHour,
                         int runMinute,
                         String runHours,
                         String runDays,
                         String runMonths,
                         String runDates,
                         String runWeeks,
                         String startDate)
  {
    try
    {
      this.currentCal = new GregorianCalendar(new Locale("en"));
      this.startCal = new GregorianCalendar(new Locale("en"));
      this.nextRunCal = new GregorianCalendar(new Locale("en"));
      this.nextYearCal = new GregorianCalendar(new Locale("en"));
      
      // Searches give up once the candidate passes this point one year from now.
      this.nextYearCal.add(Calendar.YEAR,1);
      
      int year = this.currentCal.get(Calendar.YEAR);
      int month = this.currentCal.get(Calendar.MONTH);
      int date = this.currentCal.get(Calendar.DATE);
      
      int minute = runMinute;
      int hour = runHour;
      
      if (startDate.length() > 0)
      {
        Date st = Schedule.SCHEDULE_CALCULATION_DATE_FORMAT.parse(startDate);
      
        this.startCal.setTime(st);
      }

      // Today at the run hour and minute, e.g. hour 1 minute 0 computed at 14:20 gives today
      // 01:00, which the helpers then move forward.
      if (period == Schedule.SCHEDULE_BY_DAY ||
          period == Schedule.SCHEDULE_BY_WEEK ||
          period == Schedule.SCHEDULE_BY_MONTH)
      {
        this.nextRunCal.set(Calendar.YEAR, year);
        this.nextRunCal.set(Calendar.MONTH, month);
        this.nextRunCal.set(Calendar.DATE, date);
        this.nextRunCal.set(Calendar.HOUR_OF_DAY, hour);
        this.nextRunCal.set(Calendar.MINUTE, minute);
      }
      
      // By-hour keeps the current hour and fixes only the minute.
      if (period == Schedule.SCHEDULE_BY_HOUR)
      {
      	this.nextRunCal.set(Calendar.MINUTE, minute);
      }

      // These frequencies all divide 60, so pinning the minute keeps runs on the same minutes each
      // hour; for other frequencies the current minute is kept.
      if (period == Schedule.SCHEDULE_BY_MINUTE)
      {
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
            frequency == 30)
        	this.nextRunCal.set(Calendar.MINUTE, minute);
      }
      
      // Seconds are cleared for all periods except by-second.
      if (period != Schedule.SCHEDULE_BY_SECOND)
      	this.nextRunCal.set(Calendar.SECOND, 0);
     	      
      if (period == Schedule.SCHEDULE_BY_SECOND)
      	defaultData(runHours, runDays, runWeeks, Calendar.SECOND,  frequency);
      
      if (period == Schedule.SCHEDULE_BY_MINUTE)
    	defaultData(runHours, runDays, runWeeks, Calendar.MINUTE, frequency);
  
      if (period == Schedule.SCHEDULE_BY_HOUR)
        defaultData(runHours, runDays, runWeeks, Calendar.HOUR, frequency);
 
      if (period == Schedule.SCHEDULE_BY_DAY || period == Schedule.SCHEDULE_BY_WEEK)
    	dayData(runDays, runWeeks, frequency);
      
      if (period == Schedule.SCHEDULE_BY_MONTH)
      	monthData(runDates, runMonths, frequency);
    }
    catch (Exception e)
    {
      Log.debug(e);
    }

    return this.nextRunCal.getTime();
  }
  
  /**
   * Steps nextRunCal by frequency units of the given field. The first loop moves it strictly past
   * both now and the start; the second skips times whose weekday, hour or week of month is not
   * allowed. If nothing matches within a year, the loop ends with nextRunCal at or past
   * nextYearCal, and that date is still returned.
   */
  void defaultData(String runHours, String runDays, String runWeeks, int field, int frequency)
  {
    String dowim;
    
    DateFormat df = DateFormat.getDateTimeInstance();
    
    try
    {
      //keep adding by frequency till the next run is after the current time & start time
      while ((this.nextRunCal.before(this.currentCal) || 
              this.nextRunCal.equals(this.startCal) || 
              this.nextRunCal.before(this.startCal) || 
              this.nextRunCal.equals(this.currentCal)) &&
              !(this.nextRunCal.after(this.nextYearCal)))
      {
        df.format(nextRunCal.getTime());
        
        // E.g. every 15 minutes with nextRunCal 10:00 and now 10:07: one step gives 10:15, which
        // is after now.
        this.nextRunCal.add(field,frequency);
      }
      
      //continue to add by frequency until the run matches the allowed days, hours and weeks
      while (this.nextRunCal.before(this.nextYearCal))
      {
        int dayOfWeek = this.nextRunCal.get(Calendar.DAY_OF_WEEK);
        int hourOfDay = this.nextRunCal.get(Calendar.HOUR_OF_DAY);
        int dayOfWeekInMonth = this.nextRunCal.get(Calendar.DAY_OF_WEEK_IN_MONTH);
        
        dowim = Integer.toString(dayOfWeekInMonth);

        // The week check is a substring search of runWeeks, e.g. week 3 matches the default
        // "1,2,3,4,5".
        if (runDaySatisfied(dayOfWeek, runDays) && 
            runHourSatisfied(hourOfDay, runHours)&&
            runWeeks.indexOf(dowim) != -1)
        	break;

        this.nextRunCal.add(field,frequency);
      }
    }
    catch (Exception e)
    {
      Log.debug(e);
    }
  }
  
  /**
   * Steps by whole days, so with frequency 7 only the seeded weekday is ever tested. Unlike
   * defaultData, a time equal to now or the start date is accepted.
   */
  void dayData(String runDays, String runWeeks, int frequency)
  {
    String dowim;
    
    try
    {
      //keep adding by frequency till the next run is after the current time
      while ((this.nextRunCal.before(this.currentCal) || 
          this.nextRunCal.before(this.startCal)) &&
         !(this.nextRunCal.after(this.nextYearCal)))
      {
        // E.g. run at 01:00, frequency 1, now 14:20: one step gives tomorrow 01:00.
        this.nextRunCal.add(Calendar.DATE,frequency);
      }
      
      while (this.nextRunCal.before(this.nextYearCal))
      {
    	int dayOfWeek = this.nextRunCal.get(Calendar.DAY_OF_WEEK);
    	int dayOfWeekInMonth = this.nextRunCal.get(Calendar.DAY_OF_WEEK_IN_MONTH);
        
        dowim = Integer.toString(dayOfWeekInMonth);
        
        if (runDaySatisfied(dayOfWeek, runDays) && runWeeks.indexOf(dowim) != -1)
        {
          break;
        }
      
        this.nextRunCal.add(Calendar.DATE,frequency);
      }
    }
    catch(Exception e)
    {
      Log.debug(e);    	
    }
  }
  
  /**
   * The run date is set again on each pass because month lengths differ, and a month is accepted
   * only when that date is strictly after both now and the start. The month is read before the
   * date is changed.
   */
  void monthData(String runDates, String runMonths, int frequency)
  {
    try
    {
      while (this.nextRunCal.before(this.nextYearCal))
      {
        int monthOfYear = this.nextRunCal.get(Calendar.MONTH);
        
        this.nextRunCal.set(Calendar.DATE, getRunDate(runDates));
        
        if (this.nextRunCal.after(this.startCal) &&
            this.nextRunCal.after(this.currentCal) && 
            runMonthSatisfied(monthOfYear, runMonths))
        {
          break;
        }
      
        this.nextRunCal.set(Calendar.DATE, getRunDate(runDates));
        // Calendar.add clamps the day into the new month, e.g. Jan 31 plus one month becomes Feb
        // 28, and the next pass sets the proper run date.
        this.nextRunCal.add(Calendar.MONTH,frequency);
      }
    }
    catch(Exception e)
    {
      Log.debug(e);
    }
  }
  
  /**
   * Only the first listed date is used. 32 or any date beyond the month's length becomes the last
   * day, e.g. "31" in a 30-day month gives 30; a parse failure returns 1.
   */
  int getRunDate(String runDates)
  {
    int runDate = 1;
    
    try
    {
      int maxDaysInMonth;
      StringTokenizer st = new StringTokenizer(runDates,",");
      runDate = Integer.parseInt(st.nextToken());        
        
      //handle for last date in month
      maxDaysInMonth = this.nextRunCal.getActualMaximum(Calendar.DATE);
        
      if (runDate == 32 || runDate > maxDaysInMonth)
      {
        runDate = maxDaysInMonth;
      }
    }
    catch (Exception e)
    {
      Log.debug(e);
    }
      
    return runDate;
  }
  
  /**
   * Compares against HOUR_OF_DAY (0 to 23). A non-numeric token throws, which leads to the logging
   * and year jump below instead of a plain false.
   */
  boolean runHourSatisfied(int hourOfDay, String runHours)
  {
    try
    {
      StringTokenizer st = new StringTokenizer(runHours,",");
      String tok;
      int iHour;
     
      while (st.hasMoreTokens())
      {
    	tok = st.nextToken();
    		
        if (tok.equals(""))
          continue;
        
        iHour = Integer.parseInt(tok);
        
        if (hourOfDay == iHour)
          return true;
      }
      
      return false;
    }
    catch (Exception e)
    {
      Log.debug(e);
    }
    
    String err = "ScheduleCalculator.runHourSatisfied():  ERROR calculating next run time for schedule = " + this.taskTitle;
    Log.log(Log.act, err);
    Log.log(Log.out, err);
    
    //move the next run past the one-year search window so the search stops
    this.nextRunCal.add(Calendar.YEAR,1);
    
    return false;
  }
  
  /**
   * Values follow Calendar.DAY_OF_WEEK, 1 for Sunday to 7 for Saturday, so the default list allows
   * every day.
   */
  boolean runDaySatisfied(int dayOfWeek, String runDays)
  {
    try
    {
      StringTokenizer st = new StringTokenizer(runDays,",");
      String tok;
      int iDay;
      
      while (st.hasMoreTokens())
      {
        tok = st.nextToken();
        
        if (tok.equals(""))
          continue;
  
        iDay = Integer.parseInt(tok);
  
        if (dayOfWeek == iDay)
          return true;
      }
        
      return false;
    }
    catch (Exception e)
    {
      Log.debug(e);
    }
    
    String err = "ScheduleCalculator.runDaySatisfied():  ERROR calculating next run time for schedule = " + this.taskTitle;
    Log.log(Log.act, err);
    Log.log(Log.out, err);
    
    //move the next run past the one-year search window so the search stops
    this.nextRunCal.add(Calendar.YEAR,1);
   
    return false; 
  }
  
  /**
   * Months follow Calendar.MONTH, which starts at 0 for January, so the default list 0 to 11
   * allows all twelve.
   */
  boolean runMonthSatisfied(int monthOfYear, String runMonths)
  {
    try
    {
      StringTokenizer st = new StringTokenizer(runMonths,",");
      String tok;
      int iMonth;
        
      while (st.hasMoreTokens())
      {
        tok = st.nextToken();
        if (tok.equals(""))
        continue;
  
        iMonth = Integer.parseInt(tok);
        
        if (monthOfYear == iMonth)
          return true;
      }
        
      return false;
    }
    catch (Exception e)
    {
      Log.debug(e);
    }
      
    String err = "ScheduleCalculator.runMonthSatisfied():  ERROR calculating next run time for schedule = " + this.taskTitle;
    Log.log(Log.act, err);
    Log.log(Log.out, err);
    
    //move the next run past the one-year search window so the search stops
    this.nextRunCal.add(Calendar.YEAR,1);
    
    return false;    
  }
}
