package de.braretix.gwt.i18n.dynamic.server;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Server side helpers of dynamic i18n: the dictionary name of an i18n interface and the host page
 * script that defines its dictionary for com.google.gwt.i18n.client.Dictionary.
 */
public final class GWTDynamicI18nUtils {

    private GWTDynamicI18nUtils() {
    }

    /**
     * The value of {@link DynamicI18n.DynamicI18nDictionaryName}, else the simple name of the
     * class.
     */
    @Nonnull
    public static <T> String getDictonaryNameFromClass(@Nonnull final Class<T> i18nClass) {
        final DynamicI18n.DynamicI18nDictionaryName annotation = i18nClass.getAnnotation(DynamicI18n.DynamicI18nDictionaryName.class);
        // This must match the generator's rule, or the client looks up a dictionary the server
        // never wrote.
        return annotation != null ? annotation.value() : i18nClass.getSimpleName();
    }

    /**
     * A script statement defining the dictionary of the class as a JavaScript object of the given
     * entries, e.g. {@code window["BasicConstants"] = {"save": "Speichern"};}.
     */
    @Nonnull
    public static String createHostPageDictionary(@Nonnull final Class<?> i18nClass, @Nonnull final Map<String, String> properties) {
        final StringBuilder result = new StringBuilder("window[");
        appendJsString(result, getDictonaryNameFromClass(i18nClass));
        result.append("] = {");
        boolean first = true;
        for (final Map.Entry<String, String> entry : properties.entrySet()) {
            if (!first) {
                // A comma comes before every entry but the first, so there is no trailing comma.
                result.append(',');
            }
            first = false;
            result.append('\n');
            appendJsString(result, entry.getKey());
            result.append(": ");
            // A null value becomes "", which the client finds as an entry and shows instead of the
            // default text.
            appendJsString(result, entry.getValue() == null ? "" : entry.getValue());
        }
        return result.append("\n};").toString();
    }

    /**
     * Appends a double quoted JavaScript string literal; "<" is escaped too, so the text can never
     * close a script element.
     */
    private static void appendJsString(@Nonnull final StringBuilder sb, @Nonnull final String value) {
        sb.append('"');
        for (int i = 0; i < value.length(); i++) {
            final char c = value.charAt(i);
            switch (c) {
            case '"':
                sb.append("\\\"");
                break;
            case '\\':
                sb.append("\\\\");
                break;
            case '\n':
                sb.append("\\n");
                break;
            case '\r':
                sb.append("\\r");
                break;
            case '\t':
                sb.append("\\t");
                break;
            default:
                if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029') {
                    sb.append("\\u");
                    final String hex = Integer.toHexString(c);
                    for (int j = hex.length(); j < 4; j++) {
                        sb.append('0');
                    }
                    sb.append(hex);
                } else {
                    sb.append(c);
                }
            }
        }
        sb.append('"');
    }
}
