/*
 * Hosts an Angular app inside one FullPage for history navigation. The first createWidget builds
 * the app widget, in ui-router mode when no directive is given and in directive mode otherwise,
 * and starts it at the state name and JSON parameters held in the token's first two string
 * parameters. Later calls reuse that widget and only move it to the new state, so one handler
 * instance keeps one running app. The same container is always passed back, and the page title is
 * set to null.
 */
package com.ellebex.toro.common.presentation.ui;

import com.ellebex.toro.client.mediator.AbstractHistoryItemHandler;
import com.ellebex.toro.client.mediator.HistoryItemHandler;
import com.ellebex.toro.client.mediator.HistoryTokenState;
import com.ellebex.toro.client.mediator.PageTitleCallback;
import com.google.common.base.Strings;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.FullPage;
import de.braretix.onx.common.presentation.client.ui.components.AngularAppWidget;
import de.braretix.onx.common.shared.util.TokenUtil;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Handler that hosts an AngularApp.
 */
@ParametersAreNonnullByDefault
public abstract class AngularAppHistoryItemHandler extends AbstractHistoryItemHandler {

    /**
     * Created lazily on the first createWidget and kept for later navigation.
     */
    protected AngularAppWidget _ngConversationWidget;
    protected final String _ngAppName;
    protected final String _ngDirective;
    private final FullPage _container = new FullPage();

    protected AngularAppHistoryItemHandler(final String ngAppName) {
        // A null directive selects ui-router mode in createWidget.
        this(ngAppName, null);
    }

    protected AngularAppHistoryItemHandler(final String ngAppName, final @Nullable String ngDirective) {
        _ngAppName = ngAppName;
        _ngDirective = ngDirective;
    }

    @Override
    public void createWidget(final ClientFactory clientFactory, final HistoryTokenState state,
            final HistoryItemHandler.WidgetCreatedCallback callback, final PageTitleCallback titleCallback) {
        final TokenUtil.TokenIdAndParams tokenIdAndParams = state.getTokenIdAndParams();
        final String stateName = tokenIdAndParams.getString(0);
        final String stateParamsJSON = tokenIdAndParams.getString(1);

        // An app that is already running is not rebuilt, since later tokens only change its state.
        if (_ngConversationWidget == null) {
            if (Strings.isNullOrEmpty(_ngDirective)) {
                _ngConversationWidget = AngularAppWidget.usingUiRouter(_ngAppName, clientFactory, stateName, stateParamsJSON);
            } else {
                _ngConversationWidget = AngularAppWidget.usingDirective(_ngAppName, _ngDirective, clientFactory, stateName, stateParamsJSON);
            }
            _container.setWidget(_ngConversationWidget);
        } else {
            _ngConversationWidget.gotoNgState(stateName, stateParamsJSON);
        }
        callback.onWidgetCreated(_container);
        titleCallback.setPageTitle(null);

    }

    @Override
    public String getParamTypes() {
        // Two string parameters, matching the getString(0) and getString(1) reads in createWidget.
        return "SS";
    }
}
