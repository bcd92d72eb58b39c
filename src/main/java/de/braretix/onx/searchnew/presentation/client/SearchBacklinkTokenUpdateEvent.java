/*
 * Client event that carries a single backlink token string, set at construction and read back
 * through getBacklinkToken.
 */
package de.braretix.onx.searchnew.presentation.client;

import de.braretix.onx.common.presentation.client.events.ClientEvent;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class SearchBacklinkTokenUpdateEvent implements ClientEvent {

    private final String _backlinkToken;

    public SearchBacklinkTokenUpdateEvent(final String backlinkToken) {
        _backlinkToken = backlinkToken;
    }

    @Nonnull
    public String getBacklinkToken() {
        return _backlinkToken;
    }

}
