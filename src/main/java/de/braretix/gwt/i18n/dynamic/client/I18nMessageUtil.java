package de.braretix.gwt.i18n.dynamic.client;

import com.google.gwt.i18n.client.Dictionary;

import de.braretix.gwt.i18n.dynamic.shared.model.I18nMessage;

import java.util.MissingResourceException;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Resolves {@link I18nMessage}s against the host page dictionaries and formats message patterns
 * the way GWT Messages do ({0}, {1,number}, quoting with ').
 */
public final class I18nMessageUtil {

    private I18nMessageUtil() {
    }

    /**
     * The text of the message in the current locale, with its arguments resolved the same way; an
     * entry missing from the dictionary shows as "dictionary.key".
     */
    @Nonnull
    public static String resolveMessage(@CheckForNull final I18nMessage message) {
        if (message == null) {
            return "";
        }
        if (message.isLiteral()) {
            // Literal texts skip both the dictionary and the formatting.
            return message.getText() == null ? "" : message.getText();
        }
        String pattern = lookup(message.getDictionaryName(), message.getKey());
        if (pattern == null) {
            pattern = message.getDictionaryName() + "." + message.getKey();
        }
        final Object[] args = new Object[message.getArguments().size()];
        for (int i = 0; i < args.length; i++) {
            // Arguments are messages themselves and are resolved recursively, one level per
            // nesting.
            args[i] = resolveMessage(message.getArguments().get(i));
        }
        // Without arguments the pattern is returned unformatted, so quotes such as '' stay as
        // written.
        return args.length == 0 ? pattern : format(pattern, args);
    }

    /**
     * The entry of the host page dictionary, or null if there is no such dictionary or entry.
     */
    @CheckForNull
    public static String lookup(@CheckForNull final String dictionaryName, @CheckForNull final String key) {
        if (dictionaryName == null || key == null) {
            return null;
        }
        try {
            // Both a missing dictionary and a missing key throw MissingResourceException.
            return Dictionary.getDictionary(dictionaryName).get(key);
        } catch (final MissingResourceException e) {
            return null;
        }
    }

    /**
     * Replaces {n} (also {n,type,style}) by the text of argument n; text between single quotes is
     * taken as it is and '' stands for one quote. A placeholder without argument stays unchanged.
     */
    @Nonnull
    public static String format(@Nonnull final String pattern, @CheckForNull final Object... args) {
        final StringBuilder result = new StringBuilder(pattern.length());
        boolean quoted = false;
        int i = 0;
        while (i < pattern.length()) {
            final char c = pattern.charAt(i);
            if (c == '\'') {
                // '' gives one quote both inside and outside quoted text, e.g. "it''s" becomes
                // "it's".
                if (i + 1 < pattern.length() && pattern.charAt(i + 1) == '\'') {
                    result.append('\'');
                    i += 2;
                } else {
                    quoted = !quoted;
                    i++;
                }
            } else if (c == '{' && !quoted) {
                final int end = pattern.indexOf('}', i);
                if (end < 0) {
                    // With no closing brace, the rest of the pattern is copied unchanged, and its
                    // quotes are not processed.
                    result.append(pattern.substring(i));
                    break;
                }
                final String placeholder = pattern.substring(i + 1, end);
                final int comma = placeholder.indexOf(',');
                // Type and style are ignored, e.g. "{ 1,number}" uses index 1 and the
                // String.valueOf of the argument.
                final String index = (comma < 0 ? placeholder : placeholder.substring(0, comma)).trim();
                final int argIndex = parseIndex(index);
                if (args != null && argIndex >= 0 && argIndex < args.length) {
                    // A null argument prints as "null".
                    result.append(String.valueOf(args[argIndex]));
                } else {
                    // For example, "{2}" with two arguments stays "{2}".
                    result.append(pattern.substring(i, end + 1));
                }
                i = end + 1;
            } else {
                result.append(c);
                i++;
            }
        }
        return result.toString();
    }

    private static int parseIndex(final String index) {
        if (index.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < index.length(); i++) {
            // Signs and spaces make the index invalid, so "{-1}" stays as it is.
            if (!Character.isDigit(index.charAt(i))) {
                return -1;
            }
        }
        return Integer.parseInt(index);
    }
}
