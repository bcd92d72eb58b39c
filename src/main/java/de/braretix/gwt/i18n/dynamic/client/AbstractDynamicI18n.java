package de.braretix.gwt.i18n.dynamic.client;

import com.google.gwt.i18n.client.Dictionary;

import java.util.MissingResourceException;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Base class of the generated implementations of dynamic i18n interfaces: each text method reads
 * the entry named after the method from the host page dictionary of the interface, falling back to
 * the default text compiled into the client.
 * <p>
 * A key prefix or suffix selects a dimension of the texts (e.g. an entity type or a search
 * provider): the entry "prefix/method" or "method/suffix" is used when the dictionary has it, else
 * the plain "method" entry.
 */
public abstract class AbstractDynamicI18n {

    /**
     * Separates a dimension from the method name in dictionary keys.
     */
    public static final String DIMENSION_SEPARATOR = "/";

    private final String _dictionaryName;
    private Dictionary _dictionary;
    /**
     * This is separate from _dictionary so that a missing dictionary is cached as null and not
     * looked up again.
     */
    private boolean _dictionaryLoaded = false;
    private String _keyPrefix = null;
    private String _keySuffix = null;

    protected AbstractDynamicI18n(@Nonnull final String dictionaryName) {
        _dictionaryName = dictionaryName;
    }

    @Nonnull
    public String getDictionaryName() {
        return _dictionaryName;
    }

    @CheckForNull
    public String getKeyPrefix() {
        return _keyPrefix;
    }

    public void setKeyPrefix(@CheckForNull final String keyPrefix) {
        _keyPrefix = keyPrefix;
    }

    @CheckForNull
    public String getKeySuffix() {
        return _keySuffix;
    }

    public void setKeySuffix(@CheckForNull final String keySuffix) {
        _keySuffix = keySuffix;
    }

    /**
     * The dictionary key of a method with the current prefix and suffix.
     */
    @Nonnull
    protected String createKey(@Nonnull final String methodName) {
        final StringBuilder key = new StringBuilder();
        // An empty prefix or suffix counts as none. For example, prefix "person", suffix "short"
        // and method "title" give "person/short"... "person/title/short".
        if (_keyPrefix != null && !_keyPrefix.isEmpty()) {
            key.append(_keyPrefix).append(DIMENSION_SEPARATOR);
        }
        key.append(methodName);
        if (_keySuffix != null && !_keySuffix.isEmpty()) {
            key.append(DIMENSION_SEPARATOR).append(_keySuffix);
        }
        return key.toString();
    }

    /**
     * Text of a constant.
     */
    @Nonnull
    protected String getString(@Nonnull final String methodName, @Nonnull final String defaultValue) {
        final String dimensionKey = createKey(methodName);
        String result = lookup(dimensionKey);
        // The plain entry is tried only when a prefix or suffix changed the key, so no key is
        // looked up twice.
        if (result == null && !dimensionKey.equals(methodName)) {
            result = lookup(methodName);
        }
        if (result != null) {
            return result;
        }
        // Only texts missing from the dictionary get the marker. For example, code "C", dictionary
        // "Basic" and key "person/title" give "C:Basic.person/title".
        final String code = LocaleInfo.getDisplayPropertyKeysCode();
        if (code != null && LocaleInfo.isDisplayPropertyKeys()) {
            return code + ":" + _dictionaryName + "." + dimensionKey;
        }
        return defaultValue;
    }

    /**
     * Text of a message with its arguments filled in.
     */
    @Nonnull
    protected String getMessage(@Nonnull final String methodName, @Nonnull final String defaultPattern, final Object... args) {
        // The default pattern is formatted the same way as a dictionary entry.
        return I18nMessageUtil.format(getString(methodName, defaultPattern), args);
    }

    @CheckForNull
    private String lookup(@Nonnull final String key) {
        final Dictionary dictionary = getDictionary();
        if (dictionary == null) {
            return null;
        }
        try {
            return dictionary.get(key);
        } catch (final MissingResourceException e) {
            return null;
        }
    }

    @CheckForNull
    private Dictionary getDictionary() {
        if (!_dictionaryLoaded) {
            try {
                _dictionary = Dictionary.getDictionary(_dictionaryName);
            } catch (final MissingResourceException e) {
                _dictionary = null;
            }
            _dictionaryLoaded = true;
        }
        return _dictionary;
    }

    @Override
    public String toString() {
        return _dictionaryName + "[" + createKey("*") + "]";
    }
}
