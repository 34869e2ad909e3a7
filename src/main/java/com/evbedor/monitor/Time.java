package com.evbedor.monitor;

/**
 * Clock helper; the seconds name capture, record and properties files.
 */
public class Time {
	public static long GetSecondsFrom1970()
	{
		// Integer division truncates: 1999 ms since 1970 gives 1.
		return System.currentTimeMillis() / 1000;
	}
}
