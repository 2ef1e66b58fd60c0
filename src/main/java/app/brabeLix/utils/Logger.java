/*
 * Holds static logging settings, a tag, an enabled flag and a minimum LogLevel, plus one shared
 * instance that log returns.
 */
package app.brabeLix.utils;

public class Logger {

    public static String tag = "ScanApp";
    public static boolean enabled = false;
    public static Logger instance = new Logger();

    public static enum LogLevel {
        VERBOSE, DEBUG, INFO, WARN, ERROR
    }

    public static LogLevel level = LogLevel.VERBOSE;

    public static Logger log(String message) {
        return instance;
    }

    private Logger() {

    }
}
