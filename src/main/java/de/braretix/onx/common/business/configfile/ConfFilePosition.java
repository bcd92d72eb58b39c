package de.braretix.onx.common.business.configfile;

import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * A position in the configuration file, for error messages.
 */
public final class ConfFilePosition {

    private final String _source;

    private final int _line;

    private final int _column;

    /**
     * @param source the name of the configuration file
     * @param line the line, starting with 1
     * @param column the column, starting with 1
     */
    public ConfFilePosition(@Nonnull final String source, final int line, final int column) {
        _source = source;
        _line = line;
        _column = column;
    }

    /**
     * Uses the same three fields as equals, so equal positions hash equally.
     */
    @Override
    public int hashCode() {
        return Objects.hash(_source, _line, _column);
    }

    @Override
    public boolean equals(final Object obj) {
        // instanceof is false for null, so equals(null) returns false.
        if (!(obj instanceof ConfFilePosition)) {
            return false;
        }
        final ConfFilePosition other = (ConfFilePosition) obj;
        return _source.equals(other._source) && _line == other._line && _column == other._column;
    }

    @Override
    public String toString() {
        // Gives "source:line:column", e.g. "conf.json:12:5". LoadConfigFileException puts this in
        // front of its messages.
        return _source + ":" + _line + ":" + _column;
    }
}
