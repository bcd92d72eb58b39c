/*
 * Builds an error page by putting a small header and an error-message content view into the given
 * base page. It then hands the finished page to the widget-created callback so the caller can
 * display it.
 */
package de.braretix.onx.common.presentation.client.presenter;

import com.ellebex.toro.client.mediator.HistoryItemHandler;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.ErrorPageContentView;
import de.braretix.onx.common.presentation.client.ui.JustBasePage;
import de.braretix.onx.common.presentation.client.ui.SmallHeaderViewPresenter;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ErrorPagePresenter {
    private final ClientFactory _clientFactory;
    private final HistoryItemHandler.WidgetCreatedCallback _widgetCreatedCallback;

    public ErrorPagePresenter(
            final ClientFactory clientFactory,
            final HistoryItemHandler.WidgetCreatedCallback callback) {
        _clientFactory = clientFactory;
        _widgetCreatedCallback = callback;
    }

    public void show(final JustBasePage page, final String errorMessage) {
        page.setHeader(new SmallHeaderViewPresenter(_clientFactory).getView());
        final ErrorPageContentView view = _clientFactory.commonClientFactory().errorPageContentView();
        view.setErrorMessage(errorMessage);
        page.setContent(view);
        // Called last, after header and content are set, so the receiver always gets a fully built
        // page.
        _widgetCreatedCallback.onWidgetCreated(page);
    }
}
