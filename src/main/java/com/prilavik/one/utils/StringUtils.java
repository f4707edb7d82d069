/*
 * Static helpers that turn strings into dates and numbers and back, plus sp-to-pixel and
 * relative-time text. Date output goes through formatDate, which maps single-letter codes to
 * prebuilt SimpleDateFormat instances. initFormats rewrites several of those patterns once, for
 * four-digit years and for a 24-hour clock when the device uses it, and sets UTC/GMT zones; both
 * date-formatting paths run it first. Date input goes through parseDateWithFormat, which
 * normalizes a trailing Z and tries a fixed list of patterns on clones. parseNumber reads number
 * input around the locale's decimal separator, and translateFieldToText combines these helpers by
 * reading a format code after a '|'.
 */
package com.prilavik.one.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;

import com.prilavik.one.PrilavikOne;
import com.prilavik.one.app.FieldType;
import com.prilavik.one.logging.AppLogger;
import com.prilavik.one.mytemobile.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class StringUtils {
    /**
     * The Z letter reads numeric offsets such as +0000, which is why parseDateWithFormat rewrites
     * a trailing Z before parsing.
     */
    public static final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
    private static final SimpleDateFormat isoSecondsFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    private static final SimpleDateFormat isoMillisZoneFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSSZ", Locale.US);
    private static final SimpleDateFormat apiDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());

    /**
     * Locale-default short and full styles; initFormats rewrites several of these patterns in
     * place.
     */
    private static final SimpleDateFormat shortDate = (SimpleDateFormat) SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);
    private static final SimpleDateFormat fullDate = (SimpleDateFormat) SimpleDateFormat.getDateInstance(SimpleDateFormat.FULL);
    private static final SimpleDateFormat fullDateShortTime = (SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.FULL, SimpleDateFormat.SHORT);
    private static final SimpleDateFormat fullDateMediumTime = (SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.FULL, SimpleDateFormat.MEDIUM);
    private static final SimpleDateFormat shortDateShortTime = (SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);
    private static final SimpleDateFormat shortDateMediumTime = (SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.MEDIUM);
    private static final SimpleDateFormat monthDay = new SimpleDateFormat("MMMM d", Locale.getDefault());
    private static final SimpleDateFormat preciseUtcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'", Locale.US);
    private static final SimpleDateFormat rfc1123Format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.getDefault());
    private static final SimpleDateFormat shortDateLocal = (SimpleDateFormat) SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT, Locale.getDefault());
    private static final SimpleDateFormat shortTime = (SimpleDateFormat) SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);
    private static final SimpleDateFormat mediumTime = (SimpleDateFormat) SimpleDateFormat.getTimeInstance(SimpleDateFormat.MEDIUM);
    private static final SimpleDateFormat utcSpaceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss'Z'", Locale.getDefault());
    private static final SimpleDateFormat fullDateMediumTimeUtc = (SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.FULL, SimpleDateFormat.MEDIUM);
    private static final SimpleDateFormat monthYear = new SimpleDateFormat("MMMM, yyyy", Locale.getDefault());


    /**
     * Tried in order and the first success wins. Because parse can stop before the end of the
     * string, fuller patterns come first: a full timestamp keeps its time and offset, while a bare
     * yyyy-MM-dd value falls through to the fourth entry.
     */
    private static final SimpleDateFormat[] fallbackDateFormats = new SimpleDateFormat[]{
            isoDateFormat,
            isoMillisZoneFormat,
            isoSecondsFormat, // Without milliseconds and timezone.
            new SimpleDateFormat("yyyy-MM-dd", Locale.US),
            new SimpleDateFormat("M/d/yyyy", Locale.US)
    };

    private static final NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
    private static final NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());
    private static final NumberFormat percentFormat = NumberFormat.getPercentInstance(Locale.getDefault());

    /**
     * Default-locale symbols and format: formatNumber writes with them and parseNumber reads the
     * same decimal separator, so edited text parses back.
     */
    private static DecimalFormatSymbols decimalSymbols = new DecimalFormatSymbols();
    private static DecimalFormat decimalFormat = new DecimalFormat();

    /**
     * Guards the one-time pattern edits; running them twice would turn yyyy into yyyyyyyy.
     */
    private static boolean initialized = false;

    /**
     * Parse UTC/GMT+0 string
     */
    public static synchronized Date parseUtc(String str) {
        Date dateUtc = null;
        try {
            // apiDateFormat is shared, so its zone is set on every call inside the synchronized
            // method; unparseable input is logged and null is returned.
            apiDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            dateUtc = apiDateFormat.parse(str);

        } catch (ParseException e) {
            AppLogger.info("Parsing error : " + str, e);
        }

        return dateUtc;
    }

    public static synchronized String formatUtcNow() {
        // Gives the current UTC time with no offset marker, in the same layout that parseUtc
        // reads.
        apiDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return apiDateFormat.format(new Date());
    }

    public static String formatNumber(double d, boolean isEditing) {
        // The default pattern groups thousands and keeps at most three fraction digits; for
        // example 1234.5 gives "1,234.5" in a US locale, or "1234.5" while editing.
        String formatted = decimalFormat.format(d);

        // When the control is focused, remove the group separator
        // parseNumber can still parse this value, when the control
        // loses focus the value will be formatted with group separators
        if (isEditing) {
            return formatted.replace(String.valueOf(decimalSymbols.getGroupingSeparator()), "");
        }

        return formatted;
    }

    private static synchronized void initFormats() {
        if (initialized)
            return;
        // windows dates use 4y for years but android uses 2y. Following code fixes that.
        shortDate.applyPattern(shortDate.toPattern().replace("yy", "yyyy"));
        shortDateShortTime.applyPattern(shortDateShortTime.toPattern().replace("yy", "yyyy"));
        shortDateMediumTime.applyPattern(shortDateMediumTime.toPattern().replace("yy", "yyyy"));

        // Switch to 24-hour patterns when the device uses them
        if (DateFormat.is24HourFormat(PrilavikOne.requireInstance())) {
            // Time-only patterns are replaced outright, while the date-time ones are edited below.
            shortTime.applyPattern("HH:mm");
            mediumTime.applyPattern("HH:mm:ss");
            // Drops the am/pm letter with the punctuation around it and swaps h for H; for example
            // "M/d/yyyy h:mm a" becomes "M/d/yyyy H:mm".
            shortDateShortTime.applyPattern(shortDateShortTime.toPattern().replaceAll("[^\\p{Alpha}]*a+[^\\p{Alpha}]*", "").replaceAll("h", "H"));
            shortDateMediumTime.applyPattern(shortDateMediumTime.toPattern().replaceAll("[^\\p{Alpha}]*a+[^\\p{Alpha}]*", "").replaceAll("h", "H"));
            fullDateShortTime.applyPattern(fullDateShortTime.toPattern().replaceAll("[^\\p{Alpha}]*a+[^\\p{Alpha}]*", "").replaceAll("h", "H"));
            fullDateMediumTime.applyPattern(fullDateMediumTime.toPattern().replaceAll("[^\\p{Alpha}]*a+[^\\p{Alpha}]*", "").replaceAll("h", "H"));
        }


        // Set timezones where necessary
        fullDateMediumTimeUtc.setTimeZone(TimeZone.getTimeZone("UTC"));
        rfc1123Format.setTimeZone(TimeZone.getTimeZone("GMT"));

        initialized = true;
    }

    public static boolean isNullOrEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isNullOrEmpty(str);
    }

    /**
     * Works with any grouping. For example "-1,234.56" in a US locale splits at the last '.',
     * keeps the digits "1234" and "56", parses 1234.56 and negates it because of the leading '-'.
     * A '-' anywhere else is ignored.
     */
    public static double parseNumber(String str) {
        double d = 0;

        // Empty text, or text with no digits, yields 0 instead of letting parseDouble fail on an
        // empty string.
        if (str.isEmpty() || str.matches("[^\\d]+")) {
            return d;
        }

        boolean isNegative = str.startsWith("-");
        int decimalSeparatorIndex = str.lastIndexOf(decimalSymbols.getDecimalSeparator());

        String numberStr;
        if (decimalSeparatorIndex != -1) {
            String a = digitsOnly(str.substring(0, decimalSeparatorIndex));
            String b = digitsOnly(str.substring(decimalSeparatorIndex + 1));

            numberStr = a + "." + b;
        } else {
            numberStr = digitsOnly(str);
        }

        return Double.parseDouble(numberStr) * (isNegative ? -1 : 1);
    }

    private static String formatDateString(String dateStr, String format) {
        if (!initialized)
            initFormats();

        // Returns the input text unchanged when no fallback pattern can parse it.
        Date date = parseDateWithFormat(dateStr, format);
        if (date != null) {
            return formatDate(date, format);
        }

        return dateStr;
    }

    public static synchronized String formatDate(Date date, String format) {
        if (format != null) {
            // A '*' only tells parseDateWithFormat to drop the offset, so "g*" formats the same as
            // "g".
            format = format.replace("*", "");
        } else {
            String result = shortDateShortTime.format(date);
            return result;
        }

        if (!initialized)
            initFormats();

        // Codes M, o, r, s and y match in either case; the others are case-sensitive, and a
        // lowercase "a" gives relative time.
        if (format.equals("i"))
            return isoDateFormat.format(date);
        if (format.equals("d"))
            return shortDate.format(date);
        if (format.equals("D"))
            return fullDate.format(date);
        if (format.equals("f"))
            return fullDateShortTime.format(date);
        if (format.equals("F"))
            return fullDateMediumTime.format(date);
        if (format.equals("g"))
            return shortDateShortTime.format(date);
        if (format.equals("G"))
            return shortDateMediumTime.format(date);
        if (format.equalsIgnoreCase("M"))
            return monthDay.format(date);
        if (format.equalsIgnoreCase("o"))
            return preciseUtcFormat.format(date);
        if (format.equalsIgnoreCase("r"))
            return rfc1123Format.format(date);
        if (format.equalsIgnoreCase("s"))
            return isoSecondsFormat.format(date);
        if (format.equals("dt"))
            return shortDateLocal.format(date);
        if (format.equals("t"))
            return shortTime.format(date);
        if (format.equals("T"))
            return mediumTime.format(date);
        if (format.equals("u"))
            return utcSpaceFormat.format(date);
        if (format.equals("U"))
            return fullDateMediumTimeUtc.format(date);
        if (format.equalsIgnoreCase("y"))
            return monthYear.format(date);
        if (format.equals("a"))
            return relativeTime(date);

        // A null or unlisted code falls back to short date and time.
        String result = shortDateShortTime.format(date);
        return result;
    }

    public static int spToPx(int sp) {
        Context context = PrilavikOne.requireInstance();
        Resources r = context.getResources();
        // sp scales with the user's font size; for example 14 sp at a scaled density of 2.0 rounds
        // to 28 px.
        float dps = sp * r.getDisplayMetrics().scaledDensity;
        return Math.round(dps);
    }

    private static String digitsOnly(String s) {
        // Strips every non-digit, including signs and separators, so parseNumber has to handle
        // those itself.
        String result = s.replaceAll("[^\\d]", "");
        return result;
    }

    public static Date parseDate(String dateStr) {
        return parseDateWithFormat(dateStr, null);
    }


    /**
     * Returns null for null or empty input without logging.
     */
    public static Date parseDateWithFormat(String dateString, String format) {
        Date d = null;
        if (isNotEmpty(dateString)) {
            // A trailing Z becomes +0000 so the Z pattern letter, which reads numeric offsets,
            // accepts UTC strings.
            if (dateString.endsWith("Z")) {
                dateString = dateString.replace("Z", "+0000");
            }

            if (format != null) {
                // For example "…T10:00:00+0200" becomes "…T10:00:00", which the seconds-only
                // pattern then parses in the device zone.
                if (format.contains("*")) {
                    // A '*' in the format drops everything from the '+' offset on
                    if (dateString.contains("+")) {
                        int x = dateString.indexOf("+");
                        dateString = dateString.substring(0, x);
                    }
                }
            }

            // Only an out-of-bounds error is kept for the log; parse failures just move on to the
            // next pattern.
            ArrayIndexOutOfBoundsException lastException = null;
            for (SimpleDateFormat fallbackDate : fallbackDateFormats) {
                try {
                    // a copy: the shared format keeps its state while it parses, and cards are
                    // parsed on several threads at once
                    d = ((SimpleDateFormat) fallbackDate.clone()).parse(dateString);
                    break;
                } catch (ParseException e) {
                    // try the next format
                } catch (ArrayIndexOutOfBoundsException e2) {
                    lastException = e2;
                }
            }

            // When every pattern fails, the value is logged and null is returned.
            if (d == null)
                AppLogger.info(String.format("Couldn't parse date: %s", dateString), lastException);
        }
        return d;
    }

    public static String relativeTime(Date date) {
        if (date == null) {
            return "";
        }

        long when = date.getTime();
        // diff is positive for past dates and negative for future ones; the value is rounded to
        // whole seconds before the sign check.
        long diff = System.currentTimeMillis() - when;
        long epochSeconds = Math.round(diff / 1000d);
        boolean inFuture = epochSeconds < 0;
        epochSeconds = Math.abs(epochSeconds);
        Resources res = PrilavikOne.requireInstance().getResources();

        if (epochSeconds < 60) {
            return res.getString(R.string.date_now);
        }

        // Minutes round half up from seconds: 90 seconds gives 2, so the text reads two minutes.
        long epochMinutes = Math.round(epochSeconds / 60d);

        if (epochMinutes < 60) {
            if (inFuture)
                return epochMinutes == 1 ?
                        res.getString(R.string.date_one_min_to_go) :
                        res.getString(R.string.date_mins_to_go, epochMinutes);

            return epochMinutes == 1 ?
                    res.getString(R.string.date_one_min_ago) :
                    res.getString(R.string.date_mins_ago, epochMinutes);
        }

        // Integer division truncates here before Math.round, so 119 minutes gives 1 hour, and 47
        // hours gives 1 day below.
        long epochHours = Math.round(epochMinutes / 60);

        if (epochHours < 24) {
            if (inFuture)
                return epochHours == 1 ?
                        res.getString(R.string.date_one_hour_to_go) :
                        res.getString(R.string.date_hours_to_go, epochHours);

            return epochHours == 1 ?
                    res.getString(R.string.date_one_hour_ago) :
                    res.getString(R.string.date_hours_ago, epochHours);
        }

        // Everything from 24 hours on is shown in days, with no larger unit.
        long epochDays = Math.round(epochHours / 24);

        if (inFuture)
            return epochDays == 1 ?
                    res.getString(R.string.date_one_day_to_go) :
                    res.getString(R.string.date_days_to_go, epochDays);

        return epochDays == 1 ?
                res.getString(R.string.date_one_day_ago) :
                res.getString(R.string.date_days_ago, epochDays);
    }

    /**
     * Formats textValue with the format given after the '|' in value, according to the field type.
     */
    public static String translateFieldToText(String value, String textValue, FieldType fieldTypeId) {
        // Without a '|' the text is returned untouched; for example the value "Amount|N" selects
        // format "N".
        if (value.contains("|")) {
            String format = value.substring(value.indexOf("|") + 1);
            try {
                if (fieldTypeId == FieldType.DateTime) {
                    String formatedTime = formatDateString(textValue, format);
                    return formatedTime;
                }
                // Number codes apply only when the field type reports isNullable; any other
                // non-date type is logged and left as it is.
                if (fieldTypeId.isNullable()) {
                    if (format.startsWith("C")) {
                        // Currency uses the default locale's symbol and digits.
                        textValue = currencyFormat.format(Double.parseDouble(textValue));
                    } else if (format.startsWith("P")) {
                        // Percent multiplies by 100: "0.125" gives "12.5%" in a US locale.
                        percentFormat.setMaximumFractionDigits(2);
                        textValue = percentFormat.format(Double.parseDouble(textValue));

                    } else if (format.startsWith("N")) {
                        // Exactly two fraction digits: "1234.5" gives "1,234.50" in a US locale.
                        numberFormat.setMaximumFractionDigits(2);
                        numberFormat.setMinimumFractionDigits(2);
                        textValue = numberFormat.format(Double.parseDouble(textValue));
                    } else if (format.startsWith("E")) { // scientific notation
                        DecimalFormat scientificFormat = new DecimalFormat("0.######E+000");
                        textValue = scientificFormat.format(Double.parseDouble(textValue));
                    } else if (format.startsWith("X")) {

                        // Keeps the low 20 bits and pads to at least three uppercase hex digits:
                        // "255" gives "0FF".
                        String hexVal = String.format("%03X", Integer.parseInt(textValue) & 0xfffff);
                        textValue = hexVal.toString();
                    } else if (format.startsWith("F")) {
                        numberFormat.setMaximumFractionDigits(2);
                        // Up to two fraction digits, with commas removed: "1234.567" gives
                        // "1234.57" in a US locale.
                        textValue = numberFormat.format(Double.parseDouble(textValue)).replaceAll(",", "");
                    } else {
                        StringBuilder formatDecimalPlaces = new StringBuilder("#.");
                        // The count starts one character after the '|', skipping the code letter.
                        // For example "|R3" yields 3 and the pattern "#.###", so 2.5 prints "2.5"
                        // and 2 prints "2".
                        String digitsFormat = value.substring(value.indexOf("|") + 2);
                        // With no digits after the letter, the text is left unformatted.
                        if (!digitsFormat.isEmpty()) {
                            for (int i = 0; i < Integer.valueOf(digitsFormat); i++) {
                                formatDecimalPlaces.append("#");
                            }
                            DecimalFormat formatter = new DecimalFormat(formatDecimalPlaces.toString());
                            textValue = formatter.format(Double.parseDouble(textValue));
                        }
                    }
                } else {
                    AppLogger.error("translateFieldToText - Have format string and field type is not date or numeric");
                }
            } catch (Exception ex) {
                AppLogger.info(ex.getMessage(), ex);
            }
        }
        return textValue;
    }
}
