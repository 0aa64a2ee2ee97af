/*
 * Makes the timestamp prefixed to log lines: the current local time, then a space.
 */
package com.example.tcpdemo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BaseVolume {

	/** 日志行前的时间戳，如 "2026-12-17 09:30:00 " */
	public static String getTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ", Locale.getDefault()).format(new Date());
	}
}
