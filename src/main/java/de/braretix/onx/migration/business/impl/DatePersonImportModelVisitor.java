/*
 * Pulls a modify timestamp out of each kind of person import model by looking up one configured
 * field name, then sends every raw value through one shared parser. The CSV, database and generic
 * variants pass their raw value straight to parse. The LDAP variant first takes the attribute's
 * first value and turns a directory read failure into a logged warning and null. The parser takes
 * java.util.Date as it is; for anything else it trims the value's string form and applies the
 * configured Joda pattern.
 */
package de.braretix.onx.migration.business.impl;

import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.shared.server.model.CSVPersonImportModel;
import de.braretix.onx.migration.shared.server.model.DatabasePersonImportModel;
import de.braretix.onx.migration.shared.server.model.GenericPersonImportModel;
import de.braretix.onx.migration.shared.server.model.LDAPPersonImportModel;
import de.braretix.onx.migration.shared.server.model.PersonImportModelVisitor;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Reads the modify date of an imported person from the configured field (an LDAP attribute, a CSV
 * column, a database column or a given person field); null if the field is missing or cannot be
 * parsed with the configured format.
 */
@ParametersAreNonnullByDefault
class DatePersonImportModelVisitor implements PersonImportModelVisitor<DateTime> {

    private final String _fieldName;
    private final DateTimeFormatter _format;

    DatePersonImportModelVisitor(final String fieldName, final String format) {
        _fieldName = fieldName;
        // DateTimeFormat.forPattern throws IllegalArgumentException for an invalid pattern, so a
        // bad format setting fails when the visitor is built, not once per person.
        _format = DateTimeFormat.forPattern(format);
    }

    @Override
    public DateTime visitCSVPersonImportModel(final CSVPersonImportModel importModel) {
        return parse(importModel.getRow().get(_fieldName));
    }

    @Override
    public DateTime visitLDAPPersonImportModel(final LDAPPersonImportModel importModel) {
        final Attribute attribute = importModel.getAttributes().get(_fieldName);
        try {
            // An absent attribute, or one with no values, gives null; otherwise only the first
            // value from attribute.get() is parsed and any further values are ignored.
            return attribute == null || attribute.size() == 0 ? null : parse(attribute.get());
        } catch (final NamingException e) {
            // The NamingException is logged with its stack trace and the visitor returns null
            // instead of passing the exception on.
            PersonImportService.IMPORT_LOG.warn("Could not read modify date " + _fieldName, e);
            return null;
        }
    }

    @Override
    public DateTime visitDatabasePersonImportModel(final DatabasePersonImportModel importModel) {
        return parse(importModel.getDataRow().get(_fieldName));
    }

    @Override
    public DateTime visitGenericPersonImportModel(final GenericPersonImportModel importModel) {
        return parse(importModel.getPersonField(_fieldName));
    }

    @CheckForNull
    private DateTime parse(@Nullable final Object value) {
        // Date values skip the configured pattern entirely, so the format only matters for values
        // given as text.
        if (value instanceof Date) {
            return new DateTime(value);
        }
        // Null and blank values mean no date and are not logged, unlike values that fail to parse.
        if (value == null || value.toString().trim().isEmpty()) {
            return null;
        }
        try {
            // The value is trimmed before parsing, so surrounding whitespace does not break the
            // pattern; a parse failure is logged with its value and field name and returns null.
            return _format.parseDateTime(value.toString().trim());
        } catch (final IllegalArgumentException e) {
            PersonImportService.IMPORT_LOG.warn("Could not parse modify date '{}' of field {}.", value, _fieldName);
            return null;
        }
    }
}
