/*
 * Pairs a shared java.text.Format with a null check, so display code formats any value through one
 * of two constants.
 */
package com.telvozo.format;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** Formats of displayed values: CURRENCY "12,50 €", DATE "dd/MM/yyyy"; null shows as an empty string. */
public class Formats {

    /**
     * French symbols give a decimal comma and a grouping space, so 1234.5 shows as 1 234,50 €.
     */
    public static final Formats CURRENCY = new Formats(new DecimalFormat("#,##0.00 €", DecimalFormatSymbols.getInstance(Locale.FRANCE)));
    public static final Formats DATE = new Formats(new SimpleDateFormat("dd/MM/yyyy"));

    private final Format format;

    private Formats(Format format) {
        this.format = format;
    }

    /**
     * Synchronized because DecimalFormat and SimpleDateFormat are not thread-safe and each
     * constant is shared.
     */
    public synchronized String formatValue(Object value) {
        return value == null ? "" : format.format(value);
    }
}
