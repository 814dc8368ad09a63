package com.telvozo.pos.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;

/** Date formats of the fiscal records and the period ids (day yyyyMMdd, month yyyyMM, year yyyy). */
public class DateUtils {

    public static final SimpleDateFormat SDF_DATE_SIGNATURE = new SimpleDateFormat("yyyyMMddHHmmss");
    public static final SimpleDateFormat SDF_ID_DAY_PERIOD = new SimpleDateFormat("yyyyMMdd");
    public static final SimpleDateFormat SDF_ID_MONTH_PERIOD = new SimpleDateFormat("yyyyMM");
    public static final SimpleDateFormat SDF_ID_YEAR_PERIOD = new SimpleDateFormat("yyyy");

    private static final String[] MONTHS = {"Janvier", "Février", "Mars", "Avril", "Mai", "Juin", "Juillet",
        "Août", "Septembre", "Octobre", "Novembre", "Décembre"};

    public static Date asDate(LocalDate localDate) {
        return Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat("dd-MM-yyyy").format(date);
    }

    /** The first day of the period whose id has 8, 6 or 4 digits; null for another id. */
    public static Date getDateFromString(String id) {
        switch (id == null ? 0 : id.length()) {
            case 8:
                return validateDateFormat(id, "yyyyMMdd");
            case 6:
                return validateDateFormat(id, "yyyyMM");
            case 4:
                return validateDateFormat(id, "yyyy");
            default:
                return null;
        }
    }

    /** Month 1 to 12. */
    public static String getNameOfMonth(int month) {
        return MONTHS[month - 1];
    }

    public static boolean isAfterHour(Date date, int hour) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.HOUR_OF_DAY) >= hour;
    }

    public static boolean isToday(Date date) {
        return SDF_ID_DAY_PERIOD.format(date).equals(SDF_ID_DAY_PERIOD.format(new Date()));
    }

    /** The date the value gives in that pattern, or null when it does not parse whole. */
    public static Date validateDateFormat(String value, String pattern) {
        if (value == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        try {
            Date date = format.parse(value);
            return format.format(date).equals(value) ? date : null;
        } catch (ParseException e) {
            return null;
        }
    }
}
