/*
 * Holds a parsed token id-and-params together with the handler chosen for it, so the two travel as
 * one value. Both fields are final. The non-null rule comes only from the annotations, since the
 * constructor stores whatever it is given.
 */
package com.ellebex.toro.client.mediator;

import de.braretix.onx.common.shared.util.TokenUtil;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * HistoryToken and the handler that manages it.
 */
@ParametersAreNonnullByDefault
public class HistoryTokenAndHandler {
    private final TokenUtil.TokenIdAndParams _token;
    private final HistoryItemHandler _handler;

    public HistoryTokenAndHandler(final TokenUtil.TokenIdAndParams token, final HistoryItemHandler handler) {
        _token = token;
        _handler = handler;
    }

    @Nonnull
    public TokenUtil.TokenIdAndParams getToken() {
        return _token;
    }

    @Nonnull
    public HistoryItemHandler getHandler() {
        return _handler;
    }
}
