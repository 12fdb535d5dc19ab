package de.dravozo.xml;

import de.dravozo.util.DateTZ;

import java.time.DateTimeException;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.ResolverStyle;
import java.time.temporal.ChronoField;

/**
 * Conversion between xs:dateTime text and {@code DateTZ}. The work is handed on to
 * {@code java.time}.
 */
public class XSDate {

    /** Written form: milliseconds and the offset as ±hh:mm (also for offset zero). */
    private static final DateTimeFormatter WRITE_FORMAT =
        DateTimeFormatter.ofPattern("uuuu-MM-dd'T'HH:mm:ss.SSSxxx");

    /** Read form: optional fraction of any length, offset as Z or ±hh:mm. */
    private static final DateTimeFormatter READ_FORMAT = new DateTimeFormatterBuilder()
        .appendPattern("uuuu-MM-dd'T'HH:mm:ss")
        .optionalStart()
        .appendFraction(ChronoField.NANO_OF_SECOND, 1, 9, true)
        .optionalEnd()
        .appendOffset("+HH:MM", "Z")
        .toFormatter()
        .withResolverStyle(ResolverStyle.STRICT);

    /**
     * Formats a {@code DateTZ} as xs:dateTime text in its own offset,
     * f.ex. "2024-05-01T12:30:00.250+02:00".
     *
     * @param value
     *        the date to format
     * @param digits
     *        number of fraction digits; always 3 (milliseconds), not otherwise used
     * @return the xs:dateTime text
     */
    public static String dateTZToXs(DateTZ value, int digits) {
        // DateTZ keeps the offset in milliseconds and ZoneOffset wants seconds, e.g. 7200000 gives
        // +02:00. Any sub-second remainder is cut off, and offsets beyond ±18 hours throw
        // DateTimeException.
        ZoneOffset offset = ZoneOffset.ofTotalSeconds(value.getOffset() / 1000);
        // The instant is shown in the value's own offset: 10:30:00.250Z with offset 7200000 is
        // written as 12:30:00.250+02:00.
        return OffsetDateTime.ofInstant(Instant.ofEpochMilli(value.getTime()), offset)
            .format(WRITE_FORMAT);
    }

    /**
     * Parses xs:dateTime text into a {@code DateTZ}. Accepts "Z" or ±hh:mm as offset and a
     * missing fraction; fractions beyond milliseconds are cut off.
     *
     * @param text
     *        the xs:dateTime text
     * @param digits
     *        number of fraction digits; always 3 (milliseconds), not otherwise used
     * @return the date with the offset given in the text
     * @throws IllegalArgumentException
     *         if text is {@code null} or not of type xs:dateTime
     */
    public static DateTZ xsToDateTZ(String text, int digits) {
        if (text == null) {
            throw new IllegalArgumentException("Null is not of type xs:dateTime");
        }
        try {
            // STRICT rejects impossible dates such as 02-30. The pattern uses "uuuu" because
            // "yyyy" would require an era under STRICT.
            OffsetDateTime date = OffsetDateTime.parse(text, READ_FORMAT);
            // toEpochMilli cuts off digits after milliseconds, e.g. .123456789 becomes 123 ms. The
            // offset goes back to milliseconds: +02:00 gives 7200000.
            return new DateTZ(date.toInstant().toEpochMilli(),
                              date.getOffset().getTotalSeconds() * 1000);
        }
        catch (DateTimeException e) {
            // The cause is dropped; only the offending text is kept in the message.
            throw new IllegalArgumentException("Content is not of type xs:dateTime: " + text);
        }
    }
}
