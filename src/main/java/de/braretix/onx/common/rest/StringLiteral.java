package de.braretix.onx.common.rest;

import javax.annotation.Nonnull;

/**
 * A string that a REST endpoint returns as a JSON string literal (e.g. {@code "abc"}) instead of as a
 * plain text body; see {@link StringLiteralSerializer}.
 */
public final class StringLiteral {

    private final String _value;

    public StringLiteral(@Nonnull final String value) {
        _value = value;
    }

    @Nonnull
    public static StringLiteral fromString(@Nonnull final String value) {
        return new StringLiteral(value);
    }

    @Nonnull
    public String getValue() {
        return _value;
    }

    @Override
    public boolean equals(final Object obj) {
        // Equal only to another StringLiteral with the same value, never to a plain String with
        // that text.
        return this == obj || (obj instanceof StringLiteral && _value.equals(((StringLiteral) obj)._value));
    }

    @Override
    public int hashCode() {
        return _value.hashCode();
    }

    @Override
    public String toString() {
        // Returns the bare value without quotes. Only the serializer adds the quotes.
        return _value;
    }
}
