package com.lormeria.cbod.timemanager;

import java.util.Calendar;
import java.util.Timer;

/**
 * Starts the mail timer: SendMailTimer sends the daily report mails once a day, from the next
 * midnight on.
 */
public class TimeManager {

	private static final long PERIOD_DAY = 24L * 60 * 60 * 1000;

	public TimeManager() {
		Calendar first = Calendar.getInstance();
		first.add(Calendar.DAY_OF_MONTH, 1);
		first.set(Calendar.HOUR_OF_DAY, 0);
		first.set(Calendar.MINUTE, 0);
		first.set(Calendar.SECOND, 0);
		first.set(Calendar.MILLISECOND, 0);
		Timer timer = new Timer(true);
		timer.scheduleAtFixedRate(new SendMailTimer(), first.getTime(), PERIOD_DAY);
	}
}
