/*
 * Routes every message through one static SLF4J logger named after LogUtils, so log entries carry
 * that name and not the caller's.
 */
package com.brarofen.utility.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogUtils {
	private static final Logger LOGGER = LoggerFactory.getLogger(LogUtils.class);

	public static void info(String msg) {
		LOGGER.info(msg);
	}

	public static void error(String msg) {
		LOGGER.error(msg);
	}

	public static void error(String msg, Throwable e) {
		LOGGER.error(msg, e);
	}
}
