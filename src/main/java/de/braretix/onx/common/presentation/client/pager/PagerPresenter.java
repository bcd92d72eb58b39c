/*
 * Keeps the paging state for a pager view and relays navigation between the view and a handler.
 * show derives the page count from the model and renders the view. goToPage, nextPage and prevPage
 * move only within valid pages; they notify the handler first and then refresh the view. show must
 * run before any navigation, because the page count starts at zero and blocks every move until
 * then.
 */
package de.braretix.onx.common.presentation.client.pager;

import com.google.gwt.user.client.ui.HasOneWidget;

import de.braretix.onx.common.presentation.client.ClientFactory;

import javax.annotation.Nonnull;

public class PagerPresenter implements PagerView.Presenter {
    private final ClientFactory _clientFactory;
    private final PagerView _view;
    private final PagerHandler _changeHandler;
    private int _currentPage = 0;
    private int _pageSize = 10;
    private int _numberOfPages = 0;

    public PagerPresenter(@Nonnull final ClientFactory clientFactory, @Nonnull final PagerHandler changeHandler) {
        _clientFactory = clientFactory;
        _changeHandler = changeHandler;
        _view = _clientFactory.entityVersionFactory().pagerView();
    }

    @Override
    public void show(final HasOneWidget widget, final PagerView.PagerModel model) {
        init(model);
        _view.show(widget, this, _currentPage, _numberOfPages);
    }

    private void updateView() {
        _view.update(_currentPage, _numberOfPages);
    }

    private void init(@Nonnull final PagerView.PagerModel pagerModel) {
        _pageSize = pagerModel.getItemsPerPage();
        _currentPage = pagerModel.getCurrentPage();
        // Ceiling division: 25 items at 10 per page gives (25 + 9) / 10 = 3 pages, and zero items
        // gives 0 pages.
        _numberOfPages = (pagerModel.getNumberOfItems() + _pageSize - 1) / _pageSize;
    }

    @Override
    public void goToPage(final int page) {
        // Requests outside the valid range, such as prevPage on page 0, are ignored and the
        // handler is not called.
        if (page >= 0 && page < _numberOfPages) {
            _currentPage = page;
            _changeHandler.handlePageChange(_currentPage);
            updateView();
        }
    }

    @Override
    public void nextPage() {
        goToPage(_currentPage + 1);
    }

    @Override
    public void prevPage() {
        goToPage(_currentPage - 1);
    }

}
