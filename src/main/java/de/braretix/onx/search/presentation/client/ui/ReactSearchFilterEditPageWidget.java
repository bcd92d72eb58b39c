package de.braretix.onx.search.presentation.client.ui;

import com.google.gwt.core.client.JavaScriptObject;

import de.braretix.gwt.i18n.dynamic.client.LocaleInfo;
import de.braretix.onx.common.presentation.client.ui.components.JavascriptAppWidget;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.searchnew.presentation.client.ui.SearchResultPageView;
import de.braretix.onx.searchnew.shared.model.SearchParameters;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Provides the {@link SearchResultPageView} for the React version of the search filter
 * by wrapping its JavaScript component as a widget.
 */
@ParametersAreNonnullByDefault
public class ReactSearchFilterEditPageWidget extends JavascriptAppWidget implements SearchResultPageView,
    SearchResultPageView.Presenter {

    /**
     * Starts with options holding only the locale; setBackLinkToken may replace them later.
     */
    public ReactSearchFilterEditPageWidget() {
        super(getReactComponent(),
            createOptions(LocaleInfo.getCurrentLocaleName()));
    }

    /**
     * Reads the default export of the search app bundle from the host window; the bundle must be
     * loaded before this widget is built.
     */
    @Nonnull
    public static native JavaScriptObject getReactComponent() /*-{
        return $wnd.searchApp.searchFilterEditPage['default'];
    }-*/;

    @Nonnull
    private static native JavaScriptObject createOptions(String localeName) /*-{
        return {
            locale: localeName,
        };
    }-*/;

    @Nonnull
    private static native JavaScriptObject createOptions(String localeName, String entryToken) /*-{
        return {
            locale: localeName,
            entryToken: entryToken,
        };
    }-*/;

    /**
     * The React component handles its own search state, so nothing is passed on here.
     */
    @Override
    public void setSearchParameters(final SearchParameters searchParameters) {
        // no-op: external search parameter state is not handled here
    }

    @Override
    public void setBackLinkToken(final String entryToken) {
        // A blank token leaves entryToken out of the options entirely instead of passing an empty
        // value.
        final JavaScriptObject options = StringUtil.isBlank(entryToken) ?
            createOptions(LocaleInfo.getCurrentLocaleName()) :
            createOptions(LocaleInfo.getCurrentLocaleName(), entryToken);
        setOptions(options);
    }

    @Override
    public SearchResultPageView getView() {
        return this;
    }
}
