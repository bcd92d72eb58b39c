/*
 * Contract between a pager widget and its presenter. The presenter takes a PagerModel, works out
 * the page count and asks the view to render. The view calls goToPage, nextPage or prevPage back
 * when a link is clicked, and update redraws the view after a change.
 */
package de.braretix.onx.common.presentation.client.pager;

import com.google.gwt.user.client.ui.HasOneWidget;

import javax.annotation.Nonnull;

public interface PagerView {
    public static interface Presenter {

        void show(@Nonnull HasOneWidget widget, @Nonnull PagerModel model);

        void goToPage(int page);

        void nextPage();

        void prevPage();

    }

    /**
     * Immutable input holding the total item count, the page size and the zero-based current page.
     */
    public static class PagerModel {
        private final int _numberOfItems;
        private final int _itemsPerPage;
        private final int _currentPage;

        public PagerModel(final int currentPage, final int numberOfItems, final int itemsPerPage) {
            _currentPage = currentPage;
            _numberOfItems = numberOfItems;
            _itemsPerPage = itemsPerPage;
        }

        public int getNumberOfItems() {
            return _numberOfItems;
        }

        public int getItemsPerPage() {
            return _itemsPerPage;
        }
        
        public int getCurrentPage() {
            return _currentPage;
        }
    }

    void show(@Nonnull HasOneWidget widget, @Nonnull Presenter parent, int currentPage, int numberOfPages);

    void update(int currentPage, int numberOfPages);
}
