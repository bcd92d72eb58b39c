package com.ellebex.superoperty;

import com.ellebex.superoperty.converter.Converter;
import com.ellebex.superoperty.event.SuperopertyChangeEvent;
import com.ellebex.superoperty.event.SuperopertyChangeListener;
import com.google.common.base.MoreObjects;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A setting of a {@link SuperopertyContainer}: a path, a converter, a description and a default
 * value. The value is stored as string; {@link #getValue()} converts it on every call, so a changed
 * value is seen at once.
 */
@ParametersAreNonnullByDefault
public class Property {

    /**
     * Used from both request threads and the reloader thread of the container.
     */
    private static final Logger LOG = LoggerFactory.getLogger(Property.class);

    private final SuperopertyContainer _container;
    private final String _path;
    private final Converter _converter;
    private final String _description;
    private final String _defaultValue;
    /**
     * Copy-on-write, so a listener may add or remove listeners during a notification, and the
     * reloader thread can notify while another thread registers.
     */
    private final List<SuperopertyChangeListener> _listeners = new CopyOnWriteArrayList<>();
    /**
     * Null means no stored value, so the default applies. Volatile because the reloader thread
     * writes it and other threads read it.
     */
    private volatile String _storedValue;

    Property(final SuperopertyContainer container, final String path, final Converter converter,
            final String description, @Nullable final String defaultValue, @Nullable final String storedValue) {
        _container = container;
        _path = path;
        _converter = converter;
        _description = description;
        _defaultValue = defaultValue;
        _storedValue = storedValue;
    }

    @Nonnull
    public String getPath() {
        return _path;
    }

    @Nonnull
    public String getDescription() {
        return _description;
    }

    @CheckForNull
    public String getDefaultValue() {
        return _defaultValue;
    }

    @Nonnull
    public Converter getConverter() {
        return _converter;
    }

    /**
     * True if a value is stored, false if the default value is used.
     */
    public boolean isSet() {
        return _storedValue != null;
    }

    /**
     * The stored value, or the default value if none is stored.
     */
    @CheckForNull
    public String getStringValue() {
        // The volatile field is read once, so the null check and the return see the same value.
        final String storedValue = _storedValue;
        return storedValue != null ? storedValue : _defaultValue;
    }

    /**
     * The converted value; a stored value the converter rejects gives the converted default.
     */
    @CheckForNull
    public Object getValue() {
        try {
            return _converter.convertToObject(getStringValue());
        } catch (final IllegalArgumentException e) {
            LOG.error("Invalid value of setting " + _path + ", using the default value.", e);
            // If the default is rejected too, this exception reaches the caller.
            return _converter.convertToObject(_defaultValue);
        }
    }

    /**
     * Stores a new value (null to use the default value again).
     *
     * @throws IllegalArgumentException if the converter rejects the value
     */
    public void setStringValue(@Nullable final String value) {
        if (value != null) {
            // The value is converted only to check it: a rejected value throws before anything is
            // written. Null skips the check because it only removes the stored value.
            _converter.convertToObject(value);
        }
        // Database first, then memory. If the store fails, the property keeps its old value and no
        // listener is told.
        _container.store(_path, value);
        updateStoredValue(value);
    }

    /**
     * Stores a new value given as object; the converter turns it into its string form (null to use
     * the default value again).
     *
     * @throws IllegalArgumentException if the converter rejects the value
     */
    public void setValue(@Nullable final Object value) {
        setStringValue(value != null ? _converter.convertFromObject(value) : null);
    }

    /**
     * Takes a value read from the store and tells the listeners if the value changed.
     */
    void updateStoredValue(@Nullable final String storedValue) {
        // Compares effective values, not stored ones. With stored "5", default "5" and a reset to
        // null, both sides are "5" and no event fires.
        final String oldValue = getStringValue();
        _storedValue = storedValue;
        final String newValue = getStringValue();
        if (!Objects.equals(oldValue, newValue)) {
            final SuperopertyChangeEvent event = new SuperopertyChangeEvent(this, oldValue, newValue);
            for (final SuperopertyChangeListener listener : _listeners) {
                try {
                    listener.superopertyChange(event);
                } catch (final RuntimeException e) {
                    LOG.error("Listener of setting " + _path + " failed", e);
                }
            }
        }
    }

    public void addSuperopertyChangeListener(final SuperopertyChangeListener listener) {
        _listeners.add(listener);
    }

    public void removeSuperopertyChangeListener(final SuperopertyChangeListener listener) {
        _listeners.remove(listener);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("path", _path).add("value", getStringValue()).toString();
    }
}
