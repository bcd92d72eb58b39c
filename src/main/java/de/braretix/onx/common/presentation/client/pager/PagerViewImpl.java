/*
 * Renders a Bootstrap pagination bar of page links and forwards clicks to the presenter. show
 * stores the presenter, builds the links and places the bar in the given container. update
 * rebuilds every link from scratch. Page labels are one-based. The bar shows a window around the
 * current page, links to the first and last pages, and dots for skipped ranges.
 */
package de.braretix.onx.common.presentation.client.pager;

import com.github.gwtbootstrap.client.ui.NavLink;
import com.github.gwtbootstrap.client.ui.Pagination;
import com.github.gwtbootstrap.client.ui.resources.Bootstrap;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.HasOneWidget;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class PagerViewImpl implements PagerView {
    /**
     * Number of pages shown before the current page; the window reaches one page further after it.
     */
    private static final int PAGE_RANGE = 2;

    private static final String NEXT_DEFAULT = ">>";

    private static final String PREV_DEFAULT = "<<";

    final Pagination _pager = new Pagination();

    private final String _nextLabel;

    private final String _prevLabel;

    private Presenter _presenter;

    public PagerViewImpl() {
        this(PREV_DEFAULT, NEXT_DEFAULT);
    }

    public PagerViewImpl(@Nonnull final String prevLabel, @Nonnull final String nextLabel) {
        _pager.setSize(Pagination.PaginationSize.SMALL);
        _pager.setStyle(Bootstrap.Pagination.RIGHT);
        _prevLabel = prevLabel;
        _nextLabel = nextLabel;
    }

    @Override
    public void show(final HasOneWidget widget, final Presenter parent, final int currentPage, final int numberOfPages) {
        // Must be set before the links are built, because every click handler reads this field.
        _presenter = parent;
        update(currentPage, numberOfPages);
        widget.setWidget(_pager);
    }

    @Override
    public void update(final int currentPage, final int numberOfPages) {
        createPagerButtons(currentPage, numberOfPages, _pager);
    }

    @Nonnull
    private NavLink createPageButton(final int page, final boolean enabled, final boolean active) {
        // The label is one-based, while the page passed to goToPage stays zero-based.
        final NavLink pageLink = createPagerLink(String.valueOf(page + 1), enabled, active, new ClickHandler() {

            @Override
            public void onClick(final ClickEvent event) {
                _presenter.goToPage(page);
            }
        });

        return pageLink;
    }

    @Nonnull
    private NavLink createPrevButton(final boolean enabled) {
        return createPagerLink(_prevLabel, enabled, false, new ClickHandler() {
            @Override
            public void onClick(final ClickEvent event) {
                _presenter.prevPage();
            }
        });
    }

    @Nonnull
    private NavLink createNextButton(final boolean enabled) {
        return createPagerLink(_nextLabel, enabled, false, new ClickHandler() {
            @Override
            public void onClick(final ClickEvent event) {
                _presenter.nextPage();
            }
        });
    }

    @Nonnull
    private NavLink createDots() {
        // Dots are disabled and have no click handler; they only mark a gap.
        return createPagerLink("...", false, false);
    }

    @Nonnull
    private NavLink createPagerLink(@Nonnull final String text, final boolean enabled, final boolean active) {
        return createPagerLink(text, enabled, active, null);
    }

    @Nonnull
    private NavLink createPagerLink(@Nonnull final String text, final boolean enabled, final boolean active,
            @Nullable final ClickHandler clickHandler) {
        final NavLink pageLink = new NavLink(text);
        // Disabling only sets a style and still attaches the handler, so the presenter's range
        // check decides whether a click has any effect.
        pageLink.setStyleName("disabled", !enabled);
        pageLink.setStyleName("active", active);
        if (clickHandler != null) {
            pageLink.addClickHandler(clickHandler);
        }

        return pageLink;
    }

    private void createPagerButtons(final int currentPage, final int maxPage, @Nonnull final Pagination pager) {
        // Clearing first makes each call a full rebuild; with one page or none, the bar is left
        // empty.
        pager.clear();
        if (maxPage <= 1) {
            return;
        }

        // The window runs from two pages before to three pages after the current page, clipped to
        // valid pages: current page 5 of 10 gives 3..8, and current page 0 gives 0..3.
        final int minRange = Math.max(0, currentPage - PAGE_RANGE);
        final int maxRange = Math.min(maxPage - 1, currentPage + PAGE_RANGE + 1);

        // Previous is enabled except on the first page.
        pager.add(createPrevButton(currentPage > 0));

        if (minRange > 0) {
            pager.add(createPageButton(0, true, false));

            // Two or more hidden pages become dots; when minRange is 2, page 1 is shown instead.
            if (minRange > 2) {
                pager.add(createDots());
            } else {
                for (int i = 1; i < minRange; i++) {
                    pager.add(createPageButton(i, i != currentPage, i == currentPage));
                }
            }
        }

        for (int i = minRange; i <= maxRange; i++) {
            pager.add(createPageButton(i, i != currentPage, i == currentPage));
        }

        // The last page gets its own link when the window stops before it, and dots are added when
        // at least one page lies between: with 10 pages and current page 5, maxRange is 8, so only
        // page index 9 is added.
        if (maxRange < maxPage - 1) {
            if (maxRange < maxPage - 2) {
                pager.add(createDots());
            }

            pager.add(createPageButton(maxPage - 1, true, false));
        }

        // Next is enabled except on the last page.
        pager.add(createNextButton(currentPage < maxPage - 1));
    }
}
