// Stand-in for the Polaris host's plug-in API: a logger over java.util.logging with a per-thread
// prefix stack; messages with parameters are formatted as MessageFormat does.
package com.cydavik.ccnoc.common.java;

import java.text.MessageFormat;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ThreadLogger {
	private static final ThreadLocal<Deque<String>> s_prefixes = ThreadLocal.withInitial(ArrayDeque::new);
	private final Logger m_logger;

	private ThreadLogger(Logger logger) {
		m_logger = logger;
	}

	public static ThreadLogger getLogger(Class<?> type) {
		return new ThreadLogger(Logger.getLogger(type.getName()));
	}

	public static void pushPrefix(String prefix) {
		s_prefixes.get().push(prefix);
	}

	public static void popPrefix() {
		s_prefixes.get().poll();
	}

	public boolean isTraceEnabled() { return m_logger.isLoggable(Level.FINEST); }
	public boolean isDebugEnabled() { return m_logger.isLoggable(Level.FINE); }
	public boolean isInfoEnabled() { return m_logger.isLoggable(Level.INFO); }

	public void trace(String message) { log(Level.FINEST, message, null, null); }
	public void trace(String message, Object[] params) { log(Level.FINEST, message, params, null); }
	public void trace(String message, Throwable error) { log(Level.FINEST, message, null, error); }
	public void debug(String message) { log(Level.FINE, message, null, null); }
	public void debug(String message, Object[] params) { log(Level.FINE, message, params, null); }
	public void info(String message) { log(Level.INFO, message, null, null); }
	public void info(String message, Object[] params) { log(Level.INFO, message, params, null); }
	public void info(String message, Throwable error) { log(Level.INFO, message, null, error); }
	public void warn(String message) { log(Level.WARNING, message, null, null); }
	public void warn(String message, Object[] params) { log(Level.WARNING, message, params, null); }
	public void error(String message) { log(Level.SEVERE, message, null, null); }
	public void error(String message, Object[] params) { log(Level.SEVERE, message, params, null); }
	public void error(String message, Throwable error) { log(Level.SEVERE, message, null, error); }
	public void fatal(String message) { log(Level.SEVERE, message, null, null); }

	private void log(Level level, String message, Object[] params, Throwable error) {
		if (!m_logger.isLoggable(level)) {
			return;
		}
		String text = params == null ? message : MessageFormat.format(message, params);
		String prefix = s_prefixes.get().peek();
		m_logger.log(level, prefix == null ? text : "[" + prefix + "] " + text, error);
	}
}
