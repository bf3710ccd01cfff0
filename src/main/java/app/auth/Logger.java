/*
 * Sends log messages at error, warn, debug and info levels to every sink in the static sinks
 * array, putting each tag through buildTag first. The default LogcatSink writes to Android Logcat
 * only while enabled is true. Some level methods forward to a differently named sink method, as
 * noted below.
 */
package app.auth;

import android.util.Log;

public class Logger {
	
	/**
	 * LogcatSink checks this on every call, so setting it false silences Logcat without changing
	 * sinks; a custom sink is affected only if it reads this flag.
	 */
	public static boolean enabled = true;
	
	/**
	 * Every level method iterates this array, so replacing it adds or redirects all output.
	 */
	public static LogSink[] sinks = new LogSink[] {
		new LogcatSink()
	};
	
	/**
	 * For example, null or "  " gives "GarnetixSDK", and "Pay" gives "GarnetixSDK-Pay".
	 */
	public static String buildTag(String tag) {
		if (tag == null || tag.trim().equals("")) {
			tag = "GarnetixSDK";
		} else {
			tag = "GarnetixSDK" + "-" + tag;
		}

		return tag;
	}
	
	/**
	 * Goes through debug with a null tag, so the message ends up in each sink's info method.
	 */
	public static void info(String message) {
		Logger.debug(null,message);
	}
	
	public static void warn(String message) {
		warn(null,message);
	}
	
	public static void warn(String tag, String message) {
		for (LogSink sink : sinks) {
			sink.warn(buildTag(tag),message);
		}
	}
	
	public static void warnMessage(String message) {
		warn(null,message);
	}
	
	public static void logException(Exception e) {
		logException(null,e);
	}
	
	/**
	 * Builds the cause's localized message (or "Unknown Cause") plus the full stack trace and logs
	 * it at warn level; a null exception logs the fixed text "Null Exception".
	 */
	public static void logException(String tag,Exception e) {
		if (e != null) {
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("Cause:")
				.append(e.getCause() == null ? "Unknown Cause" : e.getCause().getLocalizedMessage()).append("\r\n");
			stringBuilder.append("StackInfo:").append(Log.getStackTraceString(e));
			warn(tag,stringBuilder.toString());
		} else {
			warn(tag,"Null Exception");
		}
	}
	
	/**
	 * Calls each sink's debug method.
	 */
	public static void verbose(String tag, String message) {
		for (LogSink sink : sinks) {
			sink.debug(buildTag(tag),message);
		}
	}
	
	public static void error(String message){
		error(null,message);
	}
	
	public static void error(String tag, String message) {
		for (LogSink sink : sinks) {
			sink.error(buildTag(tag),message);
		}
	}

	/**
	 * Calls each sink's info method, not debug.
	 */
	public static void debug(String tag, String message) {
		for (LogSink sink : sinks) {
			sink.info(buildTag(tag),message);
		}
	}
	
	public static class LogcatSink implements LogSink {

		@Override
		public void error(String tag, String message) {
			if (enabled) {
				Log.e(tag, message);
			}
		}

		@Override
		public void warn(String tag, String message) {
			if (enabled) {
				Log.w(tag, message);
			}
		}

		@Override
		public void debug(String tag, String message) {
			if (enabled) {
				Log.d(tag, message);
			}
		}
		
		@Override
		public void info(String tag, String message) {
			if (enabled) {
				Log.i(tag, message);
			}
		}
	}
	
	public static interface LogSink {
		void error(String tag, String message);
		
		void warn(String tag, String message);
		
		void debug(String tag, String message);

		void info(String tag, String message);
	}

}
