/*
 * Shared constants for date and number format patterns, file extensions, intent action and extra
 * keys, result codes and loop timing. Everything is static, so it is read without an instance. The
 * cycle intervals are mutable public fields; every other member is final.
 */
package hk.com.valvator.common;

public class CCfg {

	public static final String FORMAT_DATE = "YYYY/MM/DD";
	public static final String FORMAT_TIME = "hh:mm:ss";
	public static final String FORMAT_DATE_TIME = "YYYY/MM/DD hh:mm:ss";
	public static final String FORMAT_DATE_TIME_NO_SECOND = "YYYY/MM/DD hh:mm";
	public static final String FORMAT_TIME_NO_SECOND = "hh:mm";
	public static final String FORMAT_DATE_NUMBER = "YYYYMMDD";
	public static final String FORMAT_DATE_TIME_NUMBER = "YYYYMMDDhhmmss";
	public static final String FORMAT_DOUBLE_2_DP = "#0.00";
	public static final String FILE_GZIP_EXTENSION_NAME = ".gz";
	public static final String FILE_LOGGING_EXTENSION_NAME = ".log";

	public static final String ZERO = "0";
	public static final String NEW_LINE = "\n";
	public static final String EMPTY_STRING = "";

	/**
	 * 0x1E is the ASCII record separator control character, kept as a char.
	 */
	public static final char DEFAULT_RECORD_SEPERATEOR = 0x1E;

	public static final String INTENT_TO_ACTIVITY_BROADCAST = "hk.com.inmotech.commonlibrary.toactivitybroadcast";
	public static final String INTENT_TO_SERVICE_BROADCAST = "hk.com.inmotech.commonlibrary.toservicebroadcast";
	public static final String REPLY_INTENT_ARG1 = "Arg1";
	public static final String REPLY_INTENT_ARG2 = "Arg2";
	public static final String REPLY_KEY_MESSAGE = "Message";
	public static final String REPLY_INTENT_WHAT = "What";

	// result codes
	public static final int RESULT_EXCEPTION = -9;
	public static final int RESULT_FAILED = -1;
	public static final int RESULT_SUCCESS = +1;
	public static final int RESULT_DUPLICATED = +3;

	public static long ui_cycle_interval = 100;

	public static long logic_cycle_interval = 10;

	public static long network_cycle_interval = 100;

	/**
	 * Evaluated once at class initialization from the defaults: (100 + 10 + 100) / 3 = 210 / 3 =
	 * 70. Later changes to the three intervals do not update it.
	 */
	public static long mixed_cycle_interval = 
			(ui_cycle_interval + logic_cycle_interval + network_cycle_interval) / 3;
	
}
