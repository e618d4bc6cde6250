/*
 * Writes event records through an SLF4J logger that log4j configures from an XML file under the
 * cmon work path, with output going to a file in its events directory. Construction resolves the
 * event file path, publishes it as the logFilePath system property, loads the configuration and
 * then obtains the logger. When logging is disabled, the logger stays null and both logging
 * methods return without doing anything.
 */
package monitor.common;

import java.io.File;
import java.util.Arrays;

import org.apache.log4j.xml.DOMConfigurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class uses logging APIs to log the events to a file in the "events"
 * directory under the cmon work path. The logger is configured from
 * bin/gke_events_logger_config.xml.
 */
public class EventsLogger {
	private CmonConfig cmonconfig = null;
	private static final String eventLogFileName = "GKE_event_log";
	public Logger eventsLoggger = null;
	/**
	 * These are the level codes that log accepts; any other value is ignored.
	 */
	public static final int DEBUG = 10000;
	public static final int TRACE = 5000;
	public static final int INFO = 20000;
	public static final int ERROR = 40000;
	public static final int WARN = 30000;
	public String logFilePath = null;
	private CmonLog cmonLog = null;
	private String className = "EventsLogger";

	public EventsLogger(CmonConfig cmonconfig, CmonLog cmonLog) {
		this.cmonconfig = cmonconfig;
		this.cmonLog = cmonLog;

		logFilePath = this.getEventFilePath(cmonconfig);
		// This is set before the XML is loaded so that the configuration can refer to it as a
		// property.
		System.setProperty("logFilePath", logFilePath);

		String config = cmonconfig.getCmonWorkPath() + File.separator + "bin"
				+ File.separator + "gke_events_logger_config.xml";
		DOMConfigurator.configure(config);

		eventsLoggger = LoggerFactory.getLogger(EventsLogger.class);
	}

	public EventsLogger(CmonConfig cmonconfig, CmonLog cmonLog,
			boolean bEnableLog) {
		this.cmonconfig = cmonconfig;
		this.cmonLog = cmonLog;

		if (bEnableLog) {
			logFilePath = this.getEventFilePath(cmonconfig);
			System.setProperty("logFilePath", logFilePath);

			String config = cmonconfig.getCmonWorkPath() + File.separator
					+ "bin" + File.separator + "gke_events_logger_config.xml";
			DOMConfigurator.configure(config);

			eventsLoggger = LoggerFactory.getLogger(EventsLogger.class);
		}
	}

	/**
	 * For a work path of /opt/cmon this returns /opt/cmon/events/GKE_event_log, creating the
	 * events directory first if it does not exist.
	 */
	private String getEventFilePath(CmonConfig cmonconfig) {
		String eventFileDir = cmonconfig.getCmonWorkPath() + File.separator
				+ "events";

		File dir = new File(eventFileDir);
		if (!dir.exists()) { // create the log dir
			dir.mkdirs();
		}

		String eventsFilePath = eventFileDir + File.separator
				+ eventLogFileName;

		return eventsFilePath;
	}

	public void log(int eventType, String message, Throwable t) {
		if (null == eventsLoggger) {
			return;
		}

		// Only ERROR passes the throwable on; the other levels log the message alone.
		if (eventType == TRACE)
			eventsLoggger.trace("{}", message);
		else if (eventType == DEBUG)
			eventsLoggger.debug("{}", message);
		else if (eventType == INFO)
			eventsLoggger.info("{}", message);
		else if (eventType == WARN)
			eventsLoggger.warn("{}", message);
		else if (eventType == ERROR)
			eventsLoggger.error(message, t);

		return;
	}

	public void logKubernetesEvent(String[] eventInfo) throws Exception {
		if (null == eventsLoggger) {
			return;
		}

		cmonLog.debugLog (className, "logKubernetesEvent", "", "", "Event: " + Arrays.toString(eventInfo));

		StringBuffer sb = new StringBuffer();
		// The fields are joined with commas, so {"a","b","c"} becomes "a,b,c" and an empty array
		// gives an empty line, which is logged at trace level.
		for (int i = 0; i < eventInfo.length; i++) {
			if (i == 0)
				sb.append(eventInfo[i]);
			else {
				sb.append(",");
				sb.append(eventInfo[i]);
			}
		}

		// logging the event
        eventsLoggger.trace("{}", sb.toString());

		return;
	}

}
