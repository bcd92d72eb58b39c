package de.braretix.onx.mail.business;

import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The values a mail template is rendered with (see {@link GlobalMailTemplateKeys}).
 */
@ParametersAreNonnullByDefault
public class MailTemplateContext {

    private final Map<String, Object> _values = new HashMap<>();

    /**
     * Sets a value; null removes it.
     */
    public void put(final String key, @Nullable final Object value) {
        if (value == null) {
            _values.remove(key);
        } else {
            _values.put(key, value);
        }
    }

    @CheckForNull
    public Object get(final String key) {
        return _values.get(key);
    }

    /**
     * A copy of the values.
     */
    @Nonnull
    public ImmutableMap<String, Object> asMap() {
        return ImmutableMap.copyOf(_values);
    }
}
