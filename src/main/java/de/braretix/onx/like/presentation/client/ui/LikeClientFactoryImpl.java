/*
 * Creates one like client service for the given client factory and returns it on every call, while
 * building a new profiles popup view for each request.
 */
package de.braretix.onx.like.presentation.client.ui;

import com.google.gwt.cell.client.Cell;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.container.presentation.client.ui.ShowMorePopupView;
import de.braretix.onx.container.presentation.client.ui.ShowMoreProfilesPopupViewImpl;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Implementation of {@link LikeClientFactory}.
 */
@ParametersAreNonnullByDefault
public class LikeClientFactoryImpl implements LikeClientFactory {

    private final LikeClientService _clientService;

    public LikeClientFactoryImpl(final ClientFactory clientFactory) {
        // Created once, so every getClientService call shares this instance and its RPC proxy.
        _clientService = new LikeClientServiceImpl(clientFactory);
    }

    @Override
    public LikeClientService getClientService() {
        return _clientService;
    }

    @Override
    public <T> ShowMorePopupView<T> showMorePopupView(final Cell<T> cell, final int itemsPerPage) {
        // Always a profiles popup, whatever T is; the cell and page size are passed through as
        // given.
        return new ShowMoreProfilesPopupViewImpl<T>(cell, itemsPerPage);
    }

}
