package de.braretix.gwt.i18n.dynamic.client;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.MetaElement;
import com.google.gwt.dom.client.NodeList;
import com.google.gwt.user.client.Window;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Locale of the dynamic i18n: the locale the server chose for the page, read once from the host
 * page (meta "gwt:property" with content "locale=xx", else the "locale" URL parameter, else the
 * compiled GWT locale).
 */
public final class LocaleInfo {

    /**
     * URL parameter that makes the server write the property keys instead of the texts.
     */
    public static final String DISPLAY_PROPERTY_KEYS_PARAMETER = "displayPropertyKeys";

    private static final String LOCALE_PROPERTY = "locale=";

    /**
     * The locale is resolved on the first call and cached for the life of the page.
     */
    private static String _currentLocaleName = null;
    private static String _displayPropertyKeysCode = null;

    private LocaleInfo() {
    }

    @Nonnull
    public static String getCurrentLocaleName() {
        if (_currentLocaleName == null) {
            String locale = readLocaleFromMetaProperty();
            if (isEmpty(locale)) {
                locale = Window.Location.getParameter("locale");
            }
            if (isEmpty(locale)) {
                // The full name is needed because this class shadows GWT's LocaleInfo.
                locale = com.google.gwt.i18n.client.LocaleInfo.getCurrentLocale().getLocaleName();
            }
            _currentLocaleName = locale;
        }
        return _currentLocaleName;
    }

    /**
     * Sets the marker shown, while property keys are displayed, in place of texts that come from the
     * client code and not from a host page dictionary.
     */
    public static void setDisplayPropertyKeysCode(@CheckForNull final String code) {
        _displayPropertyKeysCode = code;
    }

    @CheckForNull
    public static String getDisplayPropertyKeysCode() {
        return _displayPropertyKeysCode;
    }

    /**
     * True if the page was opened with displayPropertyKeys=true.
     */
    public static boolean isDisplayPropertyKeys() {
        // This is read on every call and is not cached. Only the exact value "true" counts.
        return "true".equals(Window.Location.getParameter(DISPLAY_PROPERTY_KEYS_PARAMETER));
    }

    @CheckForNull
    private static String readLocaleFromMetaProperty() {
        final NodeList<com.google.gwt.dom.client.Element> metas = Document.get().getElementsByTagName(MetaElement.TAG);
        for (int i = 0; i < metas.getLength(); i++) {
            final MetaElement meta = MetaElement.as(metas.getItem(i));
            final String content = meta.getContent();
            // For example, content " locale=de " gives "de".
            if ("gwt:property".equals(meta.getName()) && content != null && content.trim().startsWith(LOCALE_PROPERTY)) {
                return content.trim().substring(LOCALE_PROPERTY.length()).trim();
            }
        }
        return null;
    }

    private static boolean isEmpty(@CheckForNull final String s) {
        // A blank value counts as missing, so the next source is tried.
        return s == null || s.trim().isEmpty();
    }
}
