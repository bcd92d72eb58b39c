/*
 * Carries the property whose effective value changed, with its string value before and after.
 * Property builds one event per change of its stored value and hands the same instance to each of
 * its listeners in turn. Both strings are effective values, so a default takes the place of an
 * absent stored value, and either may be null when there is no default.
 */
package com.ellebex.superoperty.event;

import com.ellebex.superoperty.Property;
import com.google.common.base.MoreObjects;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The value of a property changed.
 */
@ParametersAreNonnullByDefault
public class SuperopertyChangeEvent {

    private final Property _property;
    /**
     * Strings, not converted objects; a listener can convert them with
     * getProperty().getConverter().
     */
    private final String _oldStringValue;
    private final String _newStringValue;

    public SuperopertyChangeEvent(final Property property, @Nullable final String oldStringValue,
            @Nullable final String newStringValue) {
        _property = property;
        _oldStringValue = oldStringValue;
        _newStringValue = newStringValue;
    }

    @Nonnull
    public Property getProperty() {
        return _property;
    }

    @CheckForNull
    public String getOldStringValue() {
        return _oldStringValue;
    }

    /**
     * The new value (the default value when the stored value was removed).
     */
    @CheckForNull
    public String getNewStringValue() {
        return _newStringValue;
    }

    @Override
    public String toString() {
        // Shows the path rather than the whole property.
        return MoreObjects.toStringHelper(this).add("path", _property.getPath()).add("old", _oldStringValue)
                .add("new", _newStringValue).toString();
    }
}
