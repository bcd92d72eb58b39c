/*
 * Records one history change: the raw history item, its parsed token, the handler and core app
 * chosen for it, and the raw item and token of the state before it. Only those two values are
 * taken from the previous state, so each state looks back exactly one step and keeps no older
 * states reachable. All fields are final, and the package-private constructor means only code in
 * the mediator package builds states.
 */
package com.ellebex.toro.client.mediator;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.common.shared.util.TokenUtil;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class HistoryTokenState {

    private final String _historyItem;
    private final String _previousHistoryItem;
    private final TokenUtil.TokenIdAndParams _tokenIdAndParams;
    private final TokenUtil.TokenIdAndParams _previousTokenIdAndParams;
    private final HistoryItemHandler _handler;
    private final CoreApp _app;

    HistoryTokenState(final String historyItem, final TokenUtil.TokenIdAndParams tokenIdsAndParams, final HistoryItemHandler handler, final CoreApp app, @Nullable final HistoryTokenState previous) {
        _historyItem = historyItem;
        _tokenIdAndParams = tokenIdsAndParams;
        _handler = handler;
        _app = app;
        // With no previous state, both previous fields are null, and the getters marked
        // CheckForNull return that null.
        if (previous != null) {
            _previousHistoryItem = previous.getHistoryItem();
            _previousTokenIdAndParams = previous.getTokenIdAndParams();
        } else {
            _previousHistoryItem = null;
            _previousTokenIdAndParams = null;
        }
    }

    @CheckForNull
    public String getPreviousHistoryItem() {
        return _previousHistoryItem;
    }

    @Nonnull
    public String getHistoryItem() {
        return _historyItem;
    }

    @Nonnull
    public TokenUtil.TokenIdAndParams getTokenIdAndParams() {
        return _tokenIdAndParams;
    }

    @CheckForNull
    public TokenUtil.TokenIdAndParams getPreviousTokenIdAndParams() {
        return _previousTokenIdAndParams;
    }

    @Nonnull
    public HistoryItemHandler getHandler() {
        return _handler;
    }

    @Nonnull
    public CoreApp getApp() {
        return _app;
    }
}
