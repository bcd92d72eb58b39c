/*
 * Loads list items in chunks of 40 as the user scrolls near the bottom of the view, and adds one
 * widget per entry from the data provider. Scroll events and start both run the bottom check,
 * which starts an asynchronous load unless one is already running or the list is exhausted. A
 * generation counter, bumped on each start, lets responses from an earlier run be dropped. The
 * last scroll position is recorded on every check so it can be restored later.
 */
package de.braretix.onx.common.presentation.client.presenter;

import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.InfiniteScrollView;
import de.braretix.onx.common.presentation.client.ui.PanelPagingWidgetProvider;
import de.braretix.onx.common.shared.model.ListAndCount;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class InfiniteScrollPagingPresenter<T> {
    private final InfiniteScrollView _view;
    private final PanelPagingWidgetProvider<T> _dataProvider;
    private final int _chunkSize = 40;
    private final ClientFactory _clientFactory;
    private int _offset = 0;
    private IsWidget _noDataWidget = null;
    private boolean _loading = false;
    private boolean _noMoreResults = false;
    /**
     * Incremented by start; each load captures the value so that a response arriving after a
     * restart can be recognised as stale.
     */
    private int _generation = 0;
    /**
     * -1 means no position recorded, in which case restoreScrollPosition does nothing.
     */
    private int _scrollPosition = -1;

    public InfiniteScrollPagingPresenter(final ClientFactory clientFactory, final InfiniteScrollView scrollView,
                                         final PanelPagingWidgetProvider<T> dataProvider) {
        _clientFactory = clientFactory;
        _view = scrollView;
        _dataProvider = dataProvider;

        _view.addScrollHandler(event -> InfiniteScrollPagingPresenter.this.loadMoreIfBottomReached());
        // start(null) already runs the bottom check, so construction triggers the first load when
        // the empty content leaves no scroll bar.
        init();
    }

    public void restoreScrollPosition() {
        if (_scrollPosition > -1) {
            _view.setVerticalScrollPosition(_scrollPosition);
        }
    }

    @Nonnull
    public InfiniteScrollView getView() {
        return _view;
    }

    public void start(@Nullable final IsWidget noDataWidget) {
        _view.reset();
        _generation++;
        _offset = 0;
        _loading = false;
        _noMoreResults = false;
        _noDataWidget = noDataWidget;
        _scrollPosition = -1;
        loadMoreIfBottomReached(); // Load more, if no scroll bar exists, yet
    }

    public void showMessage(final String message) {
        _view.showLoadingView(false);
        _view.showMessages(message);
    }

    private void init() {
        start(null);
    }

    private void loadMore() {
        _loading = true;
        _view.showLoadingView(true);
        final int generation = _generation;

        _dataProvider.getListAndCount(_offset, _chunkSize, new ErrorHandlingAsyncCallback<ListAndCount<T>>(_clientFactory) {
            @Override
            public void handleSuccess(final ListAndCount<T> result) {
                // A stale response would add old rows and advance _offset for the new run;
                // _loading stays as start reset it.
                if (generation != _generation) {
                    return;
                }
                _offset += result.size();

                if (result.getMaxCount() == 0) {
                    showNoDataWidget();
                } else {
                    showData(result);
                }

                _view.showLoadingView(false);
                _loading = false;

                // Ends paging once the offset reaches the total, e.g. offset 80 against max count
                // 75, or when a chunk came back empty, which stops repeated requests if the total
                // is never reached.
                _noMoreResults = _offset >= result.getMaxCount() || result.size() == 0;
            }
        });
    }

    private void loadMoreIfBottomReached() {
        // Recorded before the loading check, so the position is kept even while a load is in
        // flight.
        _scrollPosition = _view.getVerticalScrollPosition();

        if (_loading || _noMoreResults) {
            return;
        }

        int contentHeight = _view.getWidget().getOffsetHeight();
        int containerHeight = _view.asWidget().getOffsetHeight();

        // Pixels of content below the visible area; e.g. content 1000, scroll 600 and container
        // 300 give 100, under the 200 threshold, so the next chunk loads.
        int hiddenBottom = contentHeight - _view.getVerticalScrollPosition() - containerHeight;

        if (hiddenBottom < 200) {
            loadMore();
        }
    }

    private void showNoDataWidget() {
        if (_noDataWidget != null) {
            _view.showNoDataWidget(_noDataWidget);
        }
    }

    private void showData(final ListAndCount<T> data) {
        for (final T entry : data) {
            final IsWidget itemWidget = _dataProvider.createItemWidget(entry, 0, false, false);

            _view.addRow(itemWidget);
        }
    }
}
