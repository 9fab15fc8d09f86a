package com.galbelor.engine.core;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Properties;

import org.junit.Test;

/**
 * The next-run rules of a schedule as the schedule window stores it (Schedule.PERIOD 0..5 =
 * seconds, minutes, hours, days, weeks, months), counted from the real clock.
 */
public class ScheduleCalculatorTest {

	private static final String ALL_HOURS = "0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,";
	private static final String ALL_DAYS = "1,2,3,4,5,6,7,";
	private static final String ALL_MONTHS = "0,1,2,3,4,5,6,7,8,9,10,11,";

	@Test
	public void minuteSchedulesAlignToRunMinuteWithinRunHours() {
		Calendar now = new GregorianCalendar();
		Date next = nextRun(schedule("15", "1", "0", "5", ALL_HOURS, ALL_DAYS, ALL_MONTHS, "1", ""));
		Calendar c = calendar(next);
		assertEquals(5, c.get(Calendar.MINUTE) % 15);
		assertEquals(0, c.get(Calendar.SECOND));
		assertEquals(true, next.after(now.getTime()) && next.getTime() - now.getTimeInMillis() <= 15 * 60000L + 1000);

		// every 30 minutes, only in the hour two hours from now: the first run is that hour at :00
		Calendar expected = (Calendar) now.clone();
		expected.add(Calendar.HOUR_OF_DAY, 2);
		expected.set(Calendar.MINUTE, 0);
		expected.set(Calendar.SECOND, 0);
		String hour = Integer.toString(expected.get(Calendar.HOUR_OF_DAY)) + ",";
		assertEquals(seconds(expected.getTime()), seconds(nextRun(schedule("30", "1", "0", "0", hour, ALL_DAYS, ALL_MONTHS, "1", ""))));
	}

	@Test
	public void dailyAndWeeklySchedulesRunAtTheirTimeOnTheirDays() {
		Calendar now = new GregorianCalendar();
		Calendar hourAgo = (Calendar) now.clone();
		hourAgo.add(Calendar.HOUR_OF_DAY, -1);
		int h = hourAgo.get(Calendar.HOUR_OF_DAY), m = hourAgo.get(Calendar.MINUTE);

		// daily at a time an hour ago: tomorrow (or later today when that time is still ahead)
		Calendar expected = (Calendar) now.clone();
		expected.set(Calendar.HOUR_OF_DAY, h);
		expected.set(Calendar.MINUTE, m);
		expected.set(Calendar.SECOND, 0);
		if (!expected.after(now))
			expected.add(Calendar.DATE, 1);
		assertEquals(seconds(expected.getTime()),
				seconds(nextRun(schedule("1", "3", Integer.toString(h), Integer.toString(m), ALL_HOURS, ALL_DAYS, ALL_MONTHS, "1", ""))));

		// weekly on the weekday three days from now
		Calendar weekly = (Calendar) now.clone();
		weekly.add(Calendar.DATE, 3);
		weekly.set(Calendar.HOUR_OF_DAY, h);
		weekly.set(Calendar.MINUTE, m);
		weekly.set(Calendar.SECOND, 0);
		String day = Integer.toString(weekly.get(Calendar.DAY_OF_WEEK)) + ",";
		assertEquals(seconds(weekly.getTime()),
				seconds(nextRun(schedule("1", "4", Integer.toString(h), Integer.toString(m), ALL_HOURS, day, ALL_MONTHS, "1", ""))));
	}

	@Test
	public void monthlyOnLastDayFollowsMonthLengthsAndStartDate() {
		// the first month from next month on that has 31 days and is followed by a shorter one
		Calendar start = new GregorianCalendar();
		start.set(Calendar.DATE, 1);
		start.add(Calendar.MONTH, 1);
		while (!(start.getActualMaximum(Calendar.DATE) == 31 && next(start).getActualMaximum(Calendar.DATE) < 31))
			start.add(Calendar.MONTH, 1);
		start.set(Calendar.DATE, 31);
		start.set(Calendar.HOUR_OF_DAY, 12);
		start.set(Calendar.MINUTE, 30);
		start.set(Calendar.SECOND, 0);
		Calendar expected = next(start);
		expected.set(Calendar.DATE, expected.getActualMaximum(Calendar.DATE));
		expected.set(Calendar.HOUR_OF_DAY, 12);
		expected.set(Calendar.MINUTE, 0);

		String startDate = Schedule.SCHEDULE_CALCULATION_DATE_FORMAT.format(start.getTime());
		assertEquals(seconds(expected.getTime()),
				seconds(nextRun(schedule("1", "5", "12", "0", ALL_HOURS, ALL_DAYS, ALL_MONTHS, "32", startDate))));
	}

	@Test
	public void monthlyOnThe31stRunsOnTheLastDayOfA30DayMonth() {
		Calendar start = new GregorianCalendar();
		start.set(Calendar.DATE, 1);
		start.add(Calendar.MONTH, 1);
		while (start.getActualMaximum(Calendar.DATE) != 30)
			start.add(Calendar.MONTH, 1);
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		Calendar expected = (Calendar) start.clone();
		expected.set(Calendar.DATE, 30);
		expected.set(Calendar.HOUR_OF_DAY, 12);

		String startDate = Schedule.SCHEDULE_CALCULATION_DATE_FORMAT.format(start.getTime());
		assertEquals(seconds(expected.getTime()),
				seconds(nextRun(schedule("1", "5", "12", "0", ALL_HOURS, ALL_DAYS, ALL_MONTHS, "31", startDate))));
	}

	@Test
	public void monthlyWithoutRunMonthsRunsInDecember() {
		Calendar start = new GregorianCalendar();
		start.set(Calendar.MONTH, Calendar.NOVEMBER);
		start.set(Calendar.DATE, 15);
		if (start.before(new GregorianCalendar()))
			start.add(Calendar.YEAR, 1);
		Calendar expected = next(start);
		expected.set(Calendar.HOUR_OF_DAY, 12);
		expected.set(Calendar.MINUTE, 0);
		expected.set(Calendar.SECOND, 0);

		Properties p = schedule("1", "5", "12", "0", ALL_HOURS, ALL_DAYS, ALL_MONTHS, "1",
				Schedule.SCHEDULE_CALCULATION_DATE_FORMAT.format(start.getTime()));
		p.remove("Schedule.RUN_MONTHS");
		assertEquals(seconds(expected.getTime()), seconds(nextRun(p)));
	}

	private static Properties schedule(String frequency, String period, String hour, String minute, String runHours,
			String runDays, String runMonths, String runDates, String startDate) {
		Properties p = new Properties();
		p.setProperty("Schedule.FREQUENCY", frequency);
		p.setProperty("Schedule.PERIOD", period);
		p.setProperty("Schedule.HOUR", hour);
		p.setProperty("Schedule.MINUTE", minute);
		p.setProperty("Schedule.RUN_HOURS", runHours);
		p.setProperty("Schedule.RUN_DAYS", runDays);
		p.setProperty("Schedule.RUN_MONTHS", runMonths);
		p.setProperty("Schedule.RUN_DATES", runDates);
		p.setProperty("Schedule.RUN_WEEKS", "1,2,3,4,5");
		p.setProperty("Schedule.RUN_WEEKS_OF_YEAR", "");
		p.setProperty("Schedule.START_DATE", startDate);
		p.setProperty("Schedule.END_DATE", "");
		p.setProperty("Task.TASK_TITLE", "calc");
		return p;
	}

	private static Date nextRun(Properties p) {
		return new ScheduleCalculator().getNextRun(p);
	}

	private static Calendar next(Calendar c) {
		Calendar n = (Calendar) c.clone();
		n.set(Calendar.DATE, 1);
		n.add(Calendar.MONTH, 1);
		return n;
	}

	private static Calendar calendar(Date d) {
		Calendar c = new GregorianCalendar();
		c.setTime(d);
		return c;
	}

	private static long seconds(Date d) {
		return d.getTime() / 1000;
	}
}
