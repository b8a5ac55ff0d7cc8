package engineering.utils;

import java.util.logging.Logger;

/**
 * Loggers shared by the engineering providers.
 */
public class Log {

	/**
	 * Every caller gets this one named logger, so its level applies to all of them.
	 */
	private static final Logger engineeringProviderLog = Logger.getLogger("engineering.provider");

	public static Logger getEngineeringProviderLog() {
		return engineeringProviderLog;
	}

}
