// Stand-in for the maker's com.odianyun util library, which cannot be had: only the members this project calls.
package com.odianyun.util.date;

import java.util.Date;

import org.apache.commons.lang3.time.FastDateFormat;

public class DateUtils {

    public static final FastDateFormat YYYY_MM_DD = FastDateFormat.getInstance("yyyy-MM-dd");

    public static final FastDateFormat YYYY_MM_DD_HH_MI_SS = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss");

    public static String date2Str(Date date, String pattern) {
        return FastDateFormat.getInstance(pattern).format(date);
    }
}
