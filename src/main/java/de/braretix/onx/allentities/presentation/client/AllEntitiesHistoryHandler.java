/*
 * Builds the page widget that hosts a JavaScript app taken from the host window, configured with
 * the current locale name, the first token parameter as entity type and the history item. Each
 * createWidget call first builds a fresh options object. If the cached widget is still the one the
 * history manager shows, only its options are replaced; otherwise a new widget is created around
 * the app and cached. The options carry a JavaScript function that calls back into
 * createLinkToEntity, so the app gets entity URLs from Java.
 */
package de.braretix.onx.allentities.presentation.client;

import com.ellebex.toro.client.mediator.AbstractHistoryItemHandler;
import com.ellebex.toro.client.mediator.HistoryItemHandler;
import com.ellebex.toro.client.mediator.HistoryTokenState;
import com.ellebex.toro.client.mediator.PageTitleCallback;
import com.google.gwt.core.client.JavaScriptObject;

import de.braretix.gwt.i18n.dynamic.client.LocaleInfo;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.components.JavascriptAppWidget;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class AllEntitiesHistoryHandler extends AbstractHistoryItemHandler {

    /**
     * Null until the first createWidget call, then always the widget last handed to the callback.
     */
    private JavascriptAppWidget _allEntitiesWidget = null;

    @Override
    public void createWidget(final ClientFactory clientFactory, final HistoryTokenState historyState,
            final HistoryItemHandler.WidgetCreatedCallback callback, final PageTitleCallback pageTitleCallback) {
        final String entityType = historyState.getTokenIdAndParams().getString(0);

        final JavaScriptObject allEntitiesOptions =
            getAllEntitiesOptions(LocaleInfo.getCurrentLocaleName(), entityType,
                historyState.getHistoryItem(), this);

        // Reusing the widget only while it is displayed keeps the app's state when only the token
        // parameters change.
        if (_allEntitiesWidget != null && clientFactory.historyManager().getCurrentWidget() == _allEntitiesWidget) {
            // stay at current widget and just update its options
            _allEntitiesWidget.setOptions(allEntitiesOptions);
        } else {
            final JavaScriptObject facetedSearchApp = getAllEntitiesApp();
            _allEntitiesWidget = new JavascriptAppWidget(facetedSearchApp, allEntitiesOptions);
        }

        callback.onWidgetCreated(_allEntitiesWidget);
    }

    @Override
    public String getParamTypes() {
        return "S"; // entity type
    }

    @Override
    public Object[] getDefaultParams() {
        return null;
    }

    /**
     * Keeps the text after the first comma, e.g. "person,42" gives "/entity.42"; without a comma
     * indexOf returns -1, so substring(0) keeps the whole id and "42" also gives "/entity.42".
     */
    @Nonnull
    private String createLinkToEntity(final String entityId) {
        // the id follows the first comma of entityId
        final int startIndexId = entityId.indexOf(',');
        //create link: /entity.1234567
        return "/entity." + entityId.substring(startIndexId + 1);
    }

    /**
     * The returned function closes over the handler passed in, so the app can call
     * createLinkToEntity long after this method returns.
     */
    @Nonnull
    private native JavaScriptObject getAllEntitiesOptions(String locale, String entityType,
        final String historyItem, final AllEntitiesHistoryHandler allEntitiesHistoryHandler)
    /*-{
        return {
            "locale": locale,
            "entityType": entityType,
            "historyItem": historyItem,
            "createLinkToEntity": function(entityId) {
                return allEntitiesHistoryHandler.@de.braretix.onx.allentities.presentation.client.AllEntitiesHistoryHandler::createLinkToEntity(*)(entityId);
            }
        };
    }-*/;

    /**
     * Reads allEntities.App from the host window, so that script must be loaded before a new
     * widget is built.
     */
    @Nonnull
    public static native JavaScriptObject getAllEntitiesApp()
    /*-{
        return $wnd.allEntities.App;
    }-*/;
}
