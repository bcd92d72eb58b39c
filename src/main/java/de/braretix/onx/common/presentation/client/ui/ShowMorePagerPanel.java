package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.event.dom.client.ScrollEvent;
import com.google.gwt.event.dom.client.ScrollHandler;
import com.google.gwt.user.cellview.client.AbstractPager;
import com.google.gwt.view.client.HasRows;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.Widget;

import javax.annotation.Nonnull;

/**
 * A scrolling pager that shows more rows of its display (a cell list) each time the user scrolls to
 * the bottom, by one page (the page size of the display when it was set) at a time.
 */
public class ShowMorePagerPanel extends AbstractPager {

    private static final int DEFAULT_INCREMENT = 20;

    private final ScrollPanel _scrollable = new ScrollPanel();
    private int _incrementSize = DEFAULT_INCREMENT;
    private int _lastScrollPos = 0;

    public ShowMorePagerPanel() {
        initWidget(_scrollable);
        _scrollable.addScrollHandler(new ScrollHandler() {
            @Override
            public void onScroll(final ScrollEvent event) {
                final int oldScrollPos = _lastScrollPos;
                // The position is stored before the checks, so every event updates it, including
                // those that return early.
                _lastScrollPos = _scrollable.getVerticalScrollPosition();
                // only scrolling down loads more
                if (oldScrollPos >= _lastScrollPos) {
                    return;
                }
                final HasRows display = getDisplay();
                if (display == null || _scrollable.getWidget() == null) {
                    return;
                }
                // This is the scroll position at which the bottom of the content shows; content
                // 1000 px high in a 400 px panel gives 600.
                final int maxScrollTop = _scrollable.getWidget().getOffsetHeight() - _scrollable.getOffsetHeight();
                if (_lastScrollPos >= maxScrollTop) {
                    final int wanted = display.getVisibleRange().getLength() + _incrementSize;
                    // With an exact row count the range never grows past it; 40 shown, increment
                    // 20 and 50 rows give 50.
                    final int newPageSize = display.isRowCountExact() ? Math.min(wanted, display.getRowCount()) : wanted;
                    // The range always starts at row 0 and only grows, so rows already shown stay
                    // shown.
                    display.setVisibleRange(0, newPageSize);
                }
            }
        });
    }

    /**
     * The display must be a widget; it is shown inside the scroll panel.
     */
    @Override
    public void setDisplay(@Nonnull final HasRows display) {
        // A display that is not a Widget fails here with a ClassCastException.
        _scrollable.setWidget((Widget) display);
        // A display with a length of 0 keeps the previous increment, 20 by default.
        if (display.getVisibleRange().getLength() > 0) {
            _incrementSize = display.getVisibleRange().getLength();
        }
        super.setDisplay(display);
    }

    /**
     * Scrolls back to the top, e.g. before the display is filled anew.
     */
    public void reset() {
        // The stored position is reset too, so the next scroll down is measured from the top.
        _lastScrollPos = 0;
        _scrollable.scrollToTop();
    }

    @Override
    protected void onRangeOrRowCountChanged() {
        // the rows are shown by the display itself; nothing to update here
    }
}
