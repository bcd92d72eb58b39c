package de.braretix.onx.common.presentation.client.ui;

import de.braretix.onx.common.presentation.client.ClientFactory;

import javax.annotation.Nonnull;

/**
 * Presenter of a page's small header; without a view of its own it takes the small header of the
 * common client factory.
 */
public class SmallHeaderViewPresenter {

    private final SmallHeaderView _view;

    public SmallHeaderViewPresenter(@Nonnull final ClientFactory clientFactory) {
        this(clientFactory, clientFactory.commonClientFactory().smallHeaderView());
    }

    /**
     * The client factory is not used here; only the view is kept.
     */
    public SmallHeaderViewPresenter(@Nonnull final ClientFactory clientFactory, @Nonnull final SmallHeaderView view) {
        _view = view;
    }

    @Nonnull
    public SmallHeaderView getView() {
        return _view;
    }
}
