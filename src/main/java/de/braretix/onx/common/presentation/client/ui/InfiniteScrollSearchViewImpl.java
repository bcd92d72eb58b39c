/*
 * Scrollable list view that keeps a header widget at the top of one inner flow panel and appends
 * result rows, messages, a no-data widget or a loading spinner below it. Every path that empties
 * the list goes through reset, which re-adds the header so that it stays first.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.github.gwtbootstrap.client.ui.constants.IconSize;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.ScrollPanel;

import de.braretix.onx.searchnew.presentation.client.ui.SearchResultHeaderView;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class InfiniteScrollSearchViewImpl extends ScrollPanel implements InfiniteScrollView {
    private final FlowPanel _container = new FlowPanel();
    /**
     * Built once in the constructor and reused, so showLoadingView only attaches or detaches this
     * same panel.
     */
    private final FlowPanel _loadingIndicator = new FlowPanel();
    private final SearchResultHeaderView _headerView;

    public InfiniteScrollSearchViewImpl(final SearchResultHeaderView headerView) {
        _headerView = headerView;
        _loadingIndicator.addStyleName("search-result-badge");
        _loadingIndicator.addStyleName("search-result-badge-loading");
        _loadingIndicator.add(new WaitSpinner(IconSize.THREE_TIMES));
        _container.add(_headerView);
        setWidget(_container);
    }

    @Override
    public void addRow(final IsWidget row) {
        _container.add(row);
    }

    @Override
    public void reset() {
        _container.clear();
        _container.add(_headerView);
    }

    @Override
    public void showMessages(final String... messages) {
        // Clearing first means the messages replace any earlier rows rather than following them.
        reset();
        for (final String message : messages) {
            _container.add(new HTML(message));
        }
    }

    @Override
    public void showNoDataWidget(final IsWidget noDataWidget) {
        reset();
        _container.add(noDataWidget);
    }

    @Override
    public void showLoadingView(final boolean show) {
        if (show) {
            // Appends after the current rows, so the spinner shows at the bottom; GWT detaches a
            // widget from its old parent when it is added, so repeated true calls leave one
            // spinner, moved to the end.
            _container.add(_loadingIndicator);
        } else {
            _container.remove(_loadingIndicator);
        }
    }
}
