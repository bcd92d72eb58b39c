package de.braretix.onx.common.presentation.client.ui.constants;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.json.client.JSONObject;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * The texts of the host page dictionaries (the I18nServlet script writes each as {@code window["Name"]}) for the
 * JavaScript apps embedded in the client.
 */
public final class I18NManager {

    /**
     * The dictionaries of the search wording, which the React search apps show.
     */
    private static final String[] DICTIONARIES = {"SearchConstants", "SearchMessages", "SearchProviderConstants"};

    private I18NManager() {
        // static helper
    }

    /**
     * @return one object: dictionary name -> (method name -> text) of the current locale; dictionaries the page
     *         does not carry are left out.
     */
    @Nonnull
    public static JavaScriptObject getLocales() {
        final JSONObject result = new JSONObject();
        for (final String name : DICTIONARIES) {
            final JavaScriptObject dictionary = getHostPageDictionary(name);
            if (dictionary != null) {
                result.put(name, new JSONObject(dictionary));
            }
        }
        // With no dictionary on the page this is an empty object, never null.
        return result.getJavaScriptObject();
    }

    /**
     * $wnd is the host page window. A missing dictionary is undefined there, and the || null turns
     * it, like any other falsy value, into null so the Java check skips it.
     */
    @CheckForNull
    private static native JavaScriptObject getHostPageDictionary(String name) /*-{
        return $wnd[name] || null;
    }-*/;
}
