package com.bravilin.utils;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

	/** Used to format/parse short date (dd-MM-yyyy) */
	private final static DateFormat SHORT_DATE_FORMATTER = new SimpleDateFormat("dd-MM-yyyy");
    
    /** Used to format/parse ISO 8601 dates */
    private final static DateFormat ISO8601_DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZ",Locale.FRANCE);

	static
	{
		// Short dates use a fixed GMT+02:00 zone, not the device zone. A moment at 23:30 UTC
		// therefore formats as the next day. The ISO formatter keeps the default zone.
		TimeZone t = TimeZone.getTimeZone("GMT+0200");
		SHORT_DATE_FORMATTER.setTimeZone(t);
	}

	private DateUtils() {
	}

	/**
	 * A null date gives "" rather than an exception.
	 */
	public static String formatShortDate(Date date)
	{
		String retval = "";

		if (null != date)
		{
			retval = SHORT_DATE_FORMATTER.format(date);
		}

		return retval;
	}

	/**
	 * Null or empty text gives null; any other text that does not match dd-MM-yyyy throws
	 * ParseException.
	 */
	public static Date parseShortDate(String dateStr) throws ParseException
	{
		Date retval = null;

		if (!TextUtils.isEmpty(dateStr))
		{
			retval = SHORT_DATE_FORMATTER.parse(dateStr);
		}

		return retval;
	}
	
	/**
	 * The ZZZ pattern writes the offset without a colon, for example +0200.
	 */
	public static final String getISO8601DateString(Date wDate) {
        return ISO8601_DATE_FORMATTER.format(wDate);
    }

    /**
     * Parses with the ISO pattern above, once the colon of an offset such as +02:00 is dropped.
     * Null input throws, and text that does not match throws ParseException.
     */
    public static Date parseISO8601Date(String dateStr) throws ParseException {
        dateStr = dateStr.replaceAll("\\+0([0-9]){1}\\:00", "+0$100");
        dateStr = dateStr.replaceAll("([+-][0-9]{2}):([0-9]{2})$", "$1$2");
        return ISO8601_DATE_FORMATTER.parse(dateStr);
    }

    public final static long getNowInMIllis() {
        return  Calendar.getInstance().getTimeInMillis();
    }
}
