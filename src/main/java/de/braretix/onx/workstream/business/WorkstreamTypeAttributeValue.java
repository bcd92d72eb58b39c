/*
 * Value object combining a message type with an attribute key and value; two instances are equal
 * exactly when type, key and value all match, so it can serve as a map key or set element.
 */
package de.braretix.onx.workstream.business;

import com.google.common.base.MoreObjects;

import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * An attribute (key and value) of the messages of a type, to look up messages by.
 */
@ParametersAreNonnullByDefault
public final class WorkstreamTypeAttributeValue {

    private final WorkstreamMessageType _type;

    private final String _key;

    private final String _value;

    public WorkstreamTypeAttributeValue(final WorkstreamMessageType type, final String key, final String value) {
        _type = type;
        _key = key;
        _value = value;
    }

    @Nonnull
    public WorkstreamMessageType getType() {
        return _type;
    }

    @Nonnull
    public String getKey() {
        return _key;
    }

    @Nonnull
    public String getValue() {
        return _value;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WorkstreamTypeAttributeValue)) {
            return false;
        }
        final WorkstreamTypeAttributeValue other = (WorkstreamTypeAttributeValue) obj;
        // The type is compared with == because enum constants are unique; key and value use equals
        // with no null checks, relying on the package's non-null parameter default.
        return _type == other._type && _key.equals(other._key) && _value.equals(other._value);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal instances always yield equal
        // hash codes.
        return Objects.hash(_type, _key, _value);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("type", _type).add("key", _key).add("value", _value).toString();
    }
}
