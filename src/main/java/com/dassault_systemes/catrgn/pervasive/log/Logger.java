package com.dassault_systemes.catrgn.pervasive.log;

import org.slf4j.LoggerFactory;

// The report generator's log. A trailing Throwable argument is logged as the cause.
public final class Logger {
	private static final org.slf4j.Logger LOG = LoggerFactory.getLogger("catrgn");

	public static void debug(String format, Object... args) {
		LOG.debug(format, args);
	}

	public static void warn(String format, Object... args) {
		LOG.warn(format, args);
	}

	public static void error(String format, Object... args) {
		LOG.error(format, args);
	}
}
