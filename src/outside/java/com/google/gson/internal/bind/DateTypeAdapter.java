/*
 * Converts java.util.Date values to and from JSON strings for Gson. The factory b hands out a new
 * adapter only when the requested raw type is exactly Date. Reading tries each format held in a,
 * in order, and if none accepts the text, falls back to a hand-written ISO 8601 parser; writing
 * always uses the first format in a. Both directions lock on the adapter because the DateFormat
 * objects in a are shared and DateFormat is not thread-safe.
 */
package com.google.gson.internal.bind;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.e_2;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonToken;

import isodate.IsoDates;
import jsonstream.TokenReader;
import jsonstream.TokenWriter;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

public final class DateTypeAdapter extends TypeAdapter {
    /**
     * Compares with ==, so subclasses such as java.sql.Date get null and are left to other
     * adapters.
     */
    public static final TypeAdapterFactory b = new TypeAdapterFactory() {
        @Override
        public final <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            return typeToken.getRawType() == Date.class ? (TypeAdapter<T>) new DateTypeAdapter() : null;
        }
    };
    /**
     * Formats in the order parsing tries them; index 0 also produces output in c, so it must stay
     * the US format.
     */
    public final ArrayList<DateFormat> a;

    public DateTypeAdapter() {
        ArrayList<DateFormat> arrayList = new ArrayList<>();
        this.a = arrayList;
        Locale locale = Locale.US;
        // The US medium date-and-time format goes first, so text written by c reads back on the
        // first attempt.
        arrayList.add(DateFormat.getDateTimeInstance(2, 2, locale));
        // The default-locale variant is skipped when the default is already US, avoiding a
        // duplicate attempt.
        if (!Locale.getDefault().equals(locale)) {
            arrayList.add(DateFormat.getDateTimeInstance(2, 2));
        }
        if (e_2.a >= 9) {
            arrayList.add(new SimpleDateFormat("MMM d, yyyy h:mm:ss a", locale));
        }
    }

    @Override
    public final Object b(TokenReader reader) throws IOException {
        // A JSON null is consumed by nextNull at the end and yields null instead of a string read.
        if (reader.peek() != JsonToken.NULL) {
            String text = reader.nextString();
            synchronized (this) {
                Iterator<DateFormat> it = this.a.iterator();
                while (it.hasNext()) {
                    try {
                        // The first format that parses wins; a ParseException just moves on to the
                        // next format.
                        return it.next().parse(text);
                    } catch (ParseException unused) {
                    }
                }
                // None of the formats matched: fall back to ISO 8601 parsing.
                ParsePosition position = new ParsePosition(0);
                RuntimeException failure;
                try {
                    int offset = position.getIndex();

                    // Each field is a fixed-width digit run with an optional separator, so both
                    // extended and basic forms work. For "2021-03-04", year is [0,4), the '-' at 4
                    // moves month to [5,7) and day to [8,10). For "20210304", month is [4,6) and
                    // day is [6,8).
                    int monthStart = offset + 4;
                    int year = IsoDates.parseNumber(offset, monthStart, text);
                    if (IsoDates.hasCharAt(text, monthStart, '-')) {
                        monthStart++;
                    }

                    int dayStart = monthStart + 2;
                    int month = IsoDates.parseNumber(monthStart, dayStart, text);
                    if (IsoDates.hasCharAt(text, dayStart, '-')) {
                        dayStart++;
                    }

                    offset = dayStart + 2;
                    int day = IsoDates.parseNumber(dayStart, offset, text);
                    boolean hasTime = IsoDates.hasCharAt(text, offset, 'T');
                    // Text that ends right after the day with no 'T' is a plain date, built at
                    // midnight in the default time zone; anything else goes on to time and zone
                    // parsing.
                    if (!hasTime && text.length() <= offset) {
                        Calendar calendar = new GregorianCalendar(year, month - 1, day);
                        position.setIndex(offset);
                        return calendar.getTime();
                    }

                    int hour;
                    int minutes;
                    int seconds;
                    int milliseconds;
                    // The time follows the same pattern. For "2021-03-04T05:06:07.89Z", offset is
                    // 10 at the 'T', so hour is [11,13), minutes [14,16) and seconds [17,19).
                    if (hasTime) {
                        offset++;
                        int minuteStart = offset + 2;
                        hour = IsoDates.parseNumber(offset, minuteStart, text);
                        if (IsoDates.hasCharAt(text, minuteStart, ':')) {
                            minuteStart++;
                        }
                        int secondStart = minuteStart + 2;
                        minutes = IsoDates.parseNumber(minuteStart, secondStart, text);
                        if (IsoDates.hasCharAt(text, secondStart, ':')) {
                            secondStart++;
                        }
                        char next;
                        // Seconds are optional: if the text ends or a zone sign follows the
                        // minutes, seconds and milliseconds are zero and offset stays at the zone.
                        if (text.length() > secondStart && (next = text.charAt(secondStart)) != 'Z'
                                && next != '+' && next != '-') {
                            offset = secondStart + 2;
                            seconds = IsoDates.parseNumber(secondStart, offset, text);
                            // Leap seconds are clamped to 59.
                            if (seconds > 59 && seconds < 63) {
                                seconds = 59;
                            }
                            if (IsoDates.hasCharAt(text, offset, '.')) {
                                offset++;
                                // The scan starts one past the first fraction digit and stops at
                                // the first non-digit or at the end of the text, so fractionEnd
                                // covers every digit, even beyond three.
                                int fractionEnd = offset + 1;
                                while (true) {
                                    if (fractionEnd >= text.length()) {
                                        fractionEnd = text.length();
                                        break;
                                    }
                                    char digit = text.charAt(fractionEnd);
                                    if (digit < '0' || digit > '9') {
                                        break;
                                    }
                                    fractionEnd++;
                                }
                                // Only the first three fraction digits are used as milliseconds.
                                int millisEnd = Math.min(fractionEnd, offset + 3);
                                // Scaling by digit count turns short fractions into milliseconds:
                                // ".89" reads 89 over two digits and becomes 890, ".5" becomes
                                // 500, ".123" stays 123, and ".1234" reads only 123.
                                milliseconds = IsoDates.parseNumber(offset, millisEnd, text);
                                int digits = millisEnd - offset;
                                if (digits != 1) {
                                    if (digits == 2) {
                                        milliseconds *= 10;
                                    }
                                } else {
                                    milliseconds *= 100;
                                }
                                // Offset jumps past all fraction digits, dropped ones included, to
                                // reach the zone indicator.
                                offset = fractionEnd;
                            } else {
                                milliseconds = 0;
                            }
                        } else {
                            offset = secondStart;
                            seconds = 0;
                            milliseconds = 0;
                        }
                    } else {
                        // Reached only when more text follows the day without a 'T', such as a
                        // zone right after the date, giving midnight in that zone.
                        hour = 0;
                        minutes = 0;
                        seconds = 0;
                        milliseconds = 0;
                    }

                    // A time without a zone fails here with IllegalArgumentException, which the
                    // catch below reports.
                    if (text.length() <= offset) {
                        throw new IllegalArgumentException("No time zone indicator");
                    }
                    char zoneIndicator = text.charAt(offset);
                    TimeZone timeZone = IsoDates.UTC;
                    int end;
                    // 'Z' keeps the UTC default and consumes one character.
                    if (zoneIndicator == 'Z') {
                        end = offset + 1;
                    } else {
                        if (zoneIndicator != '+' && zoneIndicator != '-') {
                            throw new IndexOutOfBoundsException("Invalid time zone indicator '" + zoneIndicator + "'");
                        }
                        // The offset runs to the end of the text, and a short form such as "+05"
                        // is padded to "+0500". A nonzero offset is resolved through a GMT id;
                        // Java reports "GMT+0500" as "GMT+05:00", so the id is also compared with
                        // colons removed, and an offset that resolves to plain GMT fails the
                        // check.
                        String zoneOffset = text.substring(offset);
                        if (zoneOffset.length() < 5) {
                            zoneOffset = zoneOffset + "00";
                        }
                        end = offset + zoneOffset.length();
                        if (!"+0000".equals(zoneOffset) && !"+00:00".equals(zoneOffset)) {
                            String zoneId = "GMT" + zoneOffset;
                            timeZone = TimeZone.getTimeZone(zoneId);
                            String id = timeZone.getID();
                            if (!id.equals(zoneId) && !id.replace(":", "").equals(zoneId)) {
                                throw new IndexOutOfBoundsException("Mismatching time zone indicator: "
                                        + zoneId + " given, resolves to " + timeZone.getID());
                            }
                        }
                    }

                    // A non-lenient calendar makes getTime reject out-of-range fields, such as
                    // month 13 or day 32, with IllegalArgumentException, which the catch converts
                    // like any other failure.
                    Calendar calendar = new GregorianCalendar(timeZone);
                    calendar.setLenient(false);
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, month - 1);
                    calendar.set(Calendar.DAY_OF_MONTH, day);
                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                    calendar.set(Calendar.MINUTE, minutes);
                    calendar.set(Calendar.SECOND, seconds);
                    calendar.set(Calendar.MILLISECOND, milliseconds);
                    position.setIndex(end);
                    return calendar.getTime();
                } catch (IndexOutOfBoundsException | IllegalArgumentException e) {
                    failure = e;
                }
                // Either exception type is wrapped: the message quotes the text and falls back to
                // the exception class name when the exception has no message, and the
                // ParseException becomes the cause inside a JsonSyntaxException.
                String quoted = text == null ? null : "\"" + text + "\"";
                String message = failure.getMessage();
                if (message == null || message.isEmpty()) {
                    message = "(" + failure.getClass().getName() + ")";
                }
                ParseException parseException = new ParseException("Failed to parse date [" + quoted + "]: " + message,
                        position.getIndex());
                parseException.initCause(failure);
                throw new JsonSyntaxException(text, parseException);
            }
        }
        reader.nextNull();
        return null;
    }

    @Override
    public final void c(TokenWriter writer, Object value) throws IOException {
        // Null writes a JSON null; otherwise the date is written with a.get(0), under the same
        // lock as reading, since that DateFormat is shared.
        Date date = (Date) value;
        synchronized (this) {
            if (date == null) {
                writer.nullValue();
            } else {
                writer.value(this.a.get(0).format(date));
            }
        }
    }
}
