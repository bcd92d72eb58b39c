package de.braretix.onx.common.server.model;

import javax.annotation.Nonnull;

/**
 * The kinds of number ids that are no item ids but are written in the same form in JSON and URLs:
 * name, delimiter, number, e.g. {@code PERSON,42}.
 */
public enum IdType {
    PERSON_ID("PERSON"),
    NOTIFICATION_ID("NOTIFICATION"),
    THEME_ID("THEME");

    private static final String DELIMITER = ",";

    private final String _name;

    IdType(@Nonnull final String name) {
        _name = name;
    }

    /**
     * @return the name that starts the string form of the id
     */
    @Nonnull
    public String getName() {
        return _name;
    }

    /**
     * @return the delimiter between name and number
     */
    @Nonnull
    public String getDelimiter() {
        return DELIMITER;
    }

    /**
     * @return the string form of the id with the number, e.g. {@code PERSON,42}
     */
    @Nonnull
    public String format(final long id) {
        return _name + DELIMITER + id;
    }

    /**
     * @return the number of the string form of an id of this kind (a plain number is accepted as well)
     * @throws IllegalArgumentException if the string is no id of this kind
     */
    public long parse(@Nonnull final String s) {
        final String value = s.trim();
        final String prefix = _name + DELIMITER;
        // Only this kind's own prefix is stripped. For example, PERSON.parse("PERSON,42") and
        // PERSON.parse(" 42 ") both return 42, but THEME.parse("PERSON,42") throws.
        final String number = value.startsWith(prefix) ? value.substring(prefix.length()) : value;
        try {
            // Trimmed a second time so that blanks after the delimiter are accepted, as in
            // "PERSON, 42".
            return Long.parseLong(number.trim());
        } catch (final NumberFormatException e) {
            throw new IllegalArgumentException("Not a " + _name + " id: " + s, e);
        }
    }
}
