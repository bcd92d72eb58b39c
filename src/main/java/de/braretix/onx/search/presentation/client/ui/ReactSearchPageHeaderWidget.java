/*
 * Wraps the search page header JavaScript component, read from the global searchApp object on the
 * host window, as a GWT widget and passes it options that hold only the current locale name. The
 * component script must be loaded on the page before the constructor runs, because the lookup
 * happens inside the super call.
 */
package de.braretix.onx.search.presentation.client.ui;

import com.google.gwt.core.client.JavaScriptObject;

import de.braretix.gwt.i18n.dynamic.client.LocaleInfo;
import de.braretix.onx.common.presentation.client.ui.components.JavascriptAppWidget;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ReactSearchPageHeaderWidget extends JavascriptAppWidget {

    public ReactSearchPageHeaderWidget() {
        super(getReactComponent(),
            createOptions(LocaleInfo.getCurrentLocaleName()));
    }

    @Nonnull
    public static native JavaScriptObject getReactComponent() /*-{
        return $wnd.searchApp.searchPageHeader['default'];
    }-*/;

    @Nonnull
    private static native JavaScriptObject createOptions(String localeName) /*-{
        return {
            locale: localeName,
        };
    }-*/;
}
