/*
 * Parses trimmed ISO 8601 text into a Joda DateTime and prints a DateTime back in full ISO form;
 * blank text reads as null.
 */
package com.ellebex.superoperty.container;

import com.ellebex.superoperty.converter.Converter;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
 * A point in time ({@link DateTime}), stored in ISO 8601 format; an empty value is null.
 */
public class DateTimeConverter implements Converter {

    /**
     * withOffsetParsed keeps the offset written in the text as the zone of the result instead of
     * the default zone; text it cannot parse throws IllegalArgumentException, the kind Property
     * handles.
     */
    private static final DateTimeFormatter PARSER = ISODateTimeFormat.dateTimeParser().withOffsetParsed();
    private static final DateTimeFormatter PRINTER = ISODateTimeFormat.dateTime();

    @Override
    @CheckForNull
    public Object convertToObject(@Nullable final String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        return PARSER.parseDateTime(value.trim());
    }

    @Override
    @CheckForNull
    public String convertFromObject(@Nullable final Object value) {
        // Values other than DateTime are written by toString, and null stays null.
        return value instanceof DateTime ? PRINTER.print((DateTime) value) : value == null ? null : value.toString();
    }
}
