/*
 * Splits a number of seconds into years, months, days, hours, minutes and seconds, and joins the
 * non-zero parts with their localized labels. Each take step consumes its share of
 * remainingSeconds, so the steps must run from largest unit to smallest. A formatter is
 * single-use, because format leaves only the leftover seconds in the instance.
 */
package kr.co.soldera.soldera.util;

import android.content.res.Resources;

import kr.co.soldera.soldera.R;

public class DurationFormatter {
	private long minuteSeconds = 60;
	private long hourSeconds = 60 * 60;
	private long daySeconds = 60 * 60 * 24;
	/**
	 * Fixed lengths: a month is 30 days and a year is 365 days, so 400 days reads as 1 year, 1
	 * month, 5 days.
	 */
	private long monthSeconds = 30*daySeconds;
	private long yearSeconds = 365*daySeconds;

	Resources resources;
	/**
	 * Decreased by each take call; after format runs it holds only the final seconds (less than 60
	 * for non-negative input).
	 */
	private long remainingSeconds;
	
	public DurationFormatter (long seconds, Resources r) {
		remainingSeconds = seconds;
		resources = r;
	}
	
	private int takeDays() {
		int rv = 0;
		if (remainingSeconds >= daySeconds) {
			rv = (int)(remainingSeconds/daySeconds);
			remainingSeconds = remainingSeconds % daySeconds;
		}
		return rv;
	}
	private int takeHours() {
		int rv = 0;
		if (remainingSeconds >= hourSeconds) {
			rv = (int)(remainingSeconds/hourSeconds);
			remainingSeconds = remainingSeconds % hourSeconds;
		}
		return rv;
	}
	private int takeMinutes() {
		int rv = 0;
		if (remainingSeconds >= minuteSeconds) {
			rv = (int)(remainingSeconds/minuteSeconds);
			remainingSeconds = remainingSeconds % minuteSeconds;
		}
		return rv;
	}
	private int takeMonths() {
		int rv = 0;
		if (remainingSeconds >= monthSeconds) {
			rv = (int)(remainingSeconds/monthSeconds);
			remainingSeconds = remainingSeconds % monthSeconds;
		}
		return rv;
	}
	private long getRemainingSeconds() {
		return remainingSeconds;
	}
	private int takeYears() {
		int rv = 0;
		if (remainingSeconds >= yearSeconds) {
			rv = (int)(remainingSeconds/yearSeconds);
			remainingSeconds = remainingSeconds % yearSeconds;
		}
		return rv;
	}
	
	/**
	 * Zero units are skipped, and each part ends with a space. 90061 gives 1 day, 1 hour, 1
	 * minute, 1 second, with the hour labelled R.string.time. 0 gives "", and a negative count
	 * such as -5 fails every >= test and appears only as -5 seconds.
	 */
	public String format() {
		String rv = "";
		int years = takeYears();
		if (years != 0)
			rv = years + resources.getString(R.string.year)+" ";
		int months = takeMonths();
		if (months != 0)
			rv += months + resources.getString(R.string.month)+" ";
		int days = takeDays();
		if (days != 0) 
			rv += days  + resources.getString(R.string.day)+" ";
		int hours = takeHours();
		if (hours != 0)
			rv += hours + resources.getString(R.string.time)+" ";
		int minutes = takeMinutes();
		if (minutes != 0) 
			rv += minutes + resources.getString(R.string.minute)+" ";
		
		long seconds = getRemainingSeconds();
		if (seconds != 0)
			rv += seconds + resources.getString(R.string.second)+" ";
		
		return rv;
	}
}
