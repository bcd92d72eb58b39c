/*
 * Shows one page of items fetched from a PagingWidgetProvider, with optional pagers above and
 * below. setCurrentPage and buildPage turn a page number into an offset and limit and ask the
 * provider asynchronously. The callback passes the result to setCurrentPageData. That method
 * stores the total count, derives the current page from the offset and lets the subclass draw each
 * item into a hidden buffer area. It then swaps the buffer with the visible area and rebuilds the
 * pagers from _currentPage, _maxCount and _itemPerPage. Subclasses decide how areas are cleared,
 * how items are drawn and what the empty view looks like.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.shared.i18n.BasicMessages;
import com.github.gwtbootstrap.client.ui.Icon;
import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.github.gwtbootstrap.client.ui.base.InlineLabel;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.gwt.aria.client.Roles;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.model.ListAndCount;

import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * This class holds the functionality for the good old paging.
 * It may be used for a specific type {@code <T>} generally (type argument). Concrete usage is up to the
 * sub-type.
 *
 * This class also takes care populating the page when the related page was changed. It delegates this work
 * to {@link PagingWidgetProvider}.
 *
 */
public abstract class AbstractPagingWidget<T, C extends Widget> extends Composite {

    protected static final int DEFAULT_ITEM_PER_PAGE = 5;
    private static final BasicConstants BASIC = I18nMediator.BASIC_CONSTANTS;
    private static final BasicMessages BASIC_MESSAGES = I18nMediator.BASIC_MESSAGES;
    @UiTemplate("templates/PagingWidget.ui.xml")
    interface PagingWidgetUIBinder extends UiBinder<HTMLPanel, AbstractPagingWidget<?, ?>> {
    }

    private static final PagingWidgetUIBinder UI_BINDER = GWT.create(PagingWidgetUIBinder.class);

    @UiField
    FlowPanel _pagerTopPanel;

    @UiField
    FlowPanel _pagerBottomPanel;

    @UiField
    FlowPanel _content;

    @UiField
    FlowPanel _pagerTopActions;

    @UiField
    FlowPanel _pagerBottomActions;

    private final PagingWidgetProvider<T> _widgetProvider;
    private final FlowPanel _pagerTop = new FlowPanel();
    private final FlowPanel _pagerBottom = new FlowPanel();

    /**
     * Page size. It is overwritten by the limit passed to setCurrentPageData, and a value of 0 or
     * less stops createPager from drawing buttons.
     */
    private int _itemPerPage;
    /**
     * Total item count from the last result with a nonzero count; 0 means no data.
     */
    private int _maxCount = 0;
    /**
     * One-based page number.
     */
    private int _currentPage = 1;
    private boolean _simplePager = false;
    private boolean _showTopPager = true;
    private boolean _showBottomPager = true;
    /**
     * Number of numbered buttons shown on each side of the current page in the full pager.
     */
    private final int _maxPagerNextPreviousRange = 2;
    private ListAndCount<T> _currentPageData;
    private String _leftText;
    private String _rightText;

    /**
     * Holds exactly two areas. The one at _contentAreaIdx is attached and visible, and the other
     * serves as the buffer for the next page.
     */
    private final ImmutableList<C> _contentAreas;
    private int _contentAreaIdx;

    private boolean _showCurrentPageInSimplePager = false;

    public AbstractPagingWidget(final int itemPerPage, final C contentArea, final C buffer, @Nonnull final PagingWidgetProvider<T> widgetProvider) {
        _itemPerPage = itemPerPage;
        _contentAreaIdx = 0;
        _contentAreas = ImmutableList.of(contentArea, buffer);
        _widgetProvider = widgetProvider;
        initWidget(UI_BINDER.createAndBindUi(this));
        // Only the visible area is attached; the buffer stays detached until switchContentArea.
        _content.add(_contentAreas.get(_contentAreaIdx));
        setLeftText(BASIC.pagerBack());
        setRightText(BASIC.pagerForward());
        // init pager bottom actions panel
        clearPagerBottomActionsPanel();
        clearPagerTopActionsPanel();
    }

    protected void addNavigationRole() {
        Roles.getNavigationRole().set(_pagerBottom.getElement());
        Roles.getNavigationRole().set(_pagerTop.getElement());
    }

    @Nonnull
    public C getContentArea() {
        return _contentAreas.get(_contentAreaIdx);
    }

    @Nonnull
    private C getBufferArea() {
        // XOR with 1 flips the index between 0 and 1, giving the area that is not visible.
        return _contentAreas.get(_contentAreaIdx ^ 1);
    }

    /**
     * Attaches the filled buffer, clears the old visible area (now detached), then flips the index
     * so getContentArea returns the newly shown area.
     */
    private void switchContentArea() {
        _content.clear();
        _content.add(getBufferArea());
        clearContentArea(getContentArea());
        _contentAreaIdx ^= 1;
    }

    /**
     * This class represents a click-handler for changing a certain page via
     * {@link AbstractPagingWidget#setCurrentPage(int)}.
     */
    private class PagingClickHandler implements ClickHandler {

        private final int _page;

        public PagingClickHandler(final int page) {
            _page = page;
        }

        @Override
        public void onClick(final ClickEvent event) {
            setCurrentPage(_page);
        }
    }


    /**
     * Full pager example with 10 pages and current page 5: back, 1, 2 to 7, "...", 10, next. On
     * page 1 it shows 1 2 3 ... 10, and on page 10 it shows 1 ... 8 9 10.
     */
    protected void createPager(final Panel pagerPanel) {
        pagerPanel.clear();

        final int lastPage = getMaxPage();
        // No pager is drawn for a single page or when the page size is not positive.
        if (_itemPerPage > 0 && lastPage > 1) {
            // Create "Back"-Button
            pagerPanel.add(createPageButton(IconType.CHEVRON_LEFT, _currentPage - 1));

            if (!_simplePager) {
                pagerPanel.add(createPageButton("1", 1));

                // The window spans the current page ±2 and is clamped so it never repeats the
                // separate first and last buttons.
                final int firstPagerPage = PagingUtils.checkFirstPagerPage(_currentPage - _maxPagerNextPreviousRange);
                final int lastPagerPage = PagingUtils.checkLastPagerPage(_currentPage + _maxPagerNextPreviousRange, lastPage);

                if (firstPagerPage > 2) {
                    pagerPanel.add(createPageButtonSpacing());
                }

                for (int i = firstPagerPage; i <= lastPagerPage; ++i) {
                    final Widget pageButton = createPageButton(String.valueOf(i), i);
                    pagerPanel.add(pageButton);

                    if (i == _currentPage) {
                        pageButton.addStyleName("pagerButtonCurrentPage");
                    }
                }

                if (lastPagerPage < lastPage - 1) {
                    pagerPanel.add(createPageButtonSpacing());
                }

                pagerPanel.add(createPageButton(String.valueOf(lastPage), lastPage));
            } else if (_showCurrentPageInSimplePager) {
                pagerPanel.add(createCurrentPageButtonForSimplePager());
            }

            // Create "Next"-Button
            pagerPanel.add(createPageButton(IconType.CHEVRON_RIGHT, _currentPage + 1));
        }
    }

    @Nonnull
    private Widget createCurrentPageButtonForSimplePager() {
        final Widget pageButton = createPageButton(BASIC_MESSAGES.page(_currentPage), _currentPage);
        pageButton.addStyleName("pagerButtonCurrentPage");
        return pageButton;
    }

    @VisibleForTesting
    static final class PagingUtils {

        private PagingUtils() {
            // avoid instantiation
        }

        @VisibleForTesting
        static int checkLastPagerPage(final int lastPagerPage, final int lastPage) {
            // A window end at or above lastPage - 2 becomes lastPage - 1, so the last button
            // follows directly with no spacer. With lastPage 10, 7 stays 7, and 8 becomes 9.
            return lastPagerPage < lastPage - 2 ? lastPagerPage : lastPage - 1;
        }

        @VisibleForTesting
        static int checkFirstPagerPage(final int firstPagerPage) {
            // Starts of 3 or less become 2, so page 1 is not repeated and a single missing page 2
            // is shown rather than hidden behind "...". A start of 4 stays 4 and gets a spacer.
            return firstPagerPage > 3 ? firstPagerPage : 2;
        }
    }

    @Nonnull
    private Widget createPageButtonSpacing() {
        final InlineLabel spacing = new InlineLabel("...");
        spacing.setStyleName("pagerButtonSpacing");
        return spacing;
    }

    @Nonnull
    private Widget createPageButton(@Nonnull final IconType icon, final int page) {
        // Only a page within 1 to max and not the current one gets a clickable link. Otherwise a
        // plain icon without a handler is returned, so on page 1 the back icon, which targets page
        // 0, is inert.
        if (page > 0 && page <= getMaxPage() && page != _currentPage) {
            final IconAnchor anchor = new IconAnchor();
            anchor.addStyleName("pagerButton");
            anchor.addStyleName("app-hover-color");
            anchor.setIcon(icon);
            anchor.addClickHandler(new PagingClickHandler(page));
            return anchor;
        } else {
            final Icon pagerIcon = new Icon(icon);
            pagerIcon.addStyleName("pagerButton");
            return pagerIcon;
        }
    }

    @Nonnull
    private Widget createPageButton(@Nonnull final String labelText, final int page) {
        // Same rule as the icon variant. Non-clickable pages, including the current one, become
        // labels styled pagerButtonDisabled.
        if (page > 0 && page <= getMaxPage() && page != _currentPage) {
            final Anchor pageLink = new Anchor(labelText);
            pageLink.addClickHandler(new PagingClickHandler(page));
            pageLink.addStyleName("pagerButton");
            pageLink.addStyleName("app-hover-color");
            return pageLink;
        } else {
            final InlineLabel label = new InlineLabel(labelText);
            label.addStyleName("pagerButton");
            label.addStyleName("pagerButtonDisabled");
            return label;
        }
    }

    protected abstract void clearContentArea(C contentArea);

    /**
     * Called on evaluating server-side returned data in paging. Up to sub-type how to implement this thing.
     *
     * @param data
     * @param index
     * @param last
     */
    protected abstract void createItem(C contentArea, T data, int index, boolean first, boolean last);

    /**
     * Called when there is no data available (anymore) to populate. Commonly you may show some empty info.
     */
    protected abstract void createNoDataView(C contentArea);

    /**
     * @return Maybe <code>null</code> if {@link AbstractPagingWidget#setCurrentPageData(int, int, ListAndCount)} has not been
     *         called yet or called with <code>null</code>.
     */
    public ListAndCount<T> getCurrentPageData() {
        return _currentPageData;
    }

    protected void clearPagerTop() {
        _pagerTop.clear();
    }

    protected void clearPagerBottom() {
        _pagerBottom.clear();
    }

    /**
     * The "inactive" style is applied to the bottom pager panel only.
     */
    private void markInactivePager(final boolean mark) {
        final String css = "inactive";
        if (mark) {
            getPagerBottomPanel().addStyleName(css);
        } else {
            getPagerBottomPanel().removeStyleName(css);
        }
    }

    /**
     * Used by sub-type, in first place, to emit data for a certain page. This method takes the given data to
     * fill all contained items into the page dependent on the current design.
     *
     * @param currentPageData
     */
    public void setCurrentPageData(final int offsetOfListAndCountData, final int limitOfListAndCountData, final ListAndCount<T> currentPageData) {
        // The limit replaces _itemPerPage, so page numbers are computed with the size of the
        // request that produced this data.
        _currentPageData = currentPageData;
        _itemPerPage = limitOfListAndCountData;

        // Both pagers are cleared and hidden before each render. Each is shown again only when
        // there is data and its flag is set.
        clearPagerTop();
        getPagerTopPanel().setVisible(false);
        clearPagerBottom();
        getPagerBottomPanel().setVisible(false);
        markInactivePager(false);

        // count == 0 => count == null => no data views
        if (currentPageData != null && currentPageData.getMaxCount() != 0) {
            _maxCount = currentPageData.getMaxCount();
            // For example, offset 10 with 5 per page gives page 3.
            _currentPage = getPageOfItemIndex(offsetOfListAndCountData);

            // this may happen if we have removed items
            // so check against an old max count and rebuild view correctly
            if (_maxCount > 0 && currentPageData.size() == 0 && _currentPage > 1) {
                // A later page came back empty, for example because items were removed. With 8
                // items left, 5 per page and page 3 open, page 2 is requested instead, which
                // starts another asynchronous round.
                clearContentArea(getContentArea());
                setCurrentPage(getMaxPage());
                return;
            }

            if (_showTopPager) {
                // _pagerTop is attached to its holder only once; the holder is empty only before
                // the first render.
                if (!getPagerTopPanel().iterator().hasNext()) {
                    getPagerTopPanel().add(_pagerTop);
                }
                createPager(_pagerTop);
                getPagerTopPanel().setVisible(true);
            } else {
                getPagerTopPanel().setVisible(false);
            }

            int index = offsetOfListAndCountData;
            Iterator<T> it = currentPageData.iterator();
            boolean first = true;

            // The buffer is cleared and then filled. index counts from the offset, so items
            // receive absolute positions; first is true only for the first item, and last is true
            // once the iterator is exhausted.
            clearContentArea(getBufferArea());

            for (; it.hasNext();) {
                final T next = it.next();
                createItem(getBufferArea(), next, index++, first, !it.hasNext());
                if (first) {
                    first = false;
                }
            }

            // Swapping after filling replaces the visible items in one step.
            switchContentArea();

            if (_showBottomPager) {
                if (!getPagerBottomPanel().iterator().hasNext()) {
                    getPagerBottomPanel().add(_pagerBottom);
                }
                createPager(_pagerBottom);
                getPagerBottomPanel().setVisible(true);
            } else {
                getPagerBottomPanel().setVisible(false);
            }
            // fill in_active pager here
            markInactivePager(_maxCount <= _itemPerPage);
        } else {
            // A null result or a zero count resets to page 1 and shows the subclass's no-data view
            // in the visible area.
            _maxCount = 0;
            _currentPage = 1;
            clearContentArea(getContentArea());
            createNoDataView(getContentArea());
        }
    }

    public int getPageOfItemIndex(final int itemIndex) {
        // Computes the ceiling of (itemIndex + 1) / _itemPerPage, the one-based page holding a
        // zero-based index. With 5 per page, index 9 gives 10 / 5 = 2, and index 10 gives 2 plus 1
        // for the remainder, which is 3.
        int page = (itemIndex + 1) / _itemPerPage;
        if (((itemIndex + 1) % _itemPerPage) != 0) {
            ++page;
        }
        return page;
    }

    public int getMaxPage() {
        // With 12 items and 5 per page, index 11 gives page 3. With _maxCount 0, index -1 gives 0
        // pages.
        return getPageOfItemIndex(_maxCount - 1);
    }

    public int getMaxCount() {
        return _maxCount;
    }

    public void setCurrentPage(final int page) {
        // The page is set before the request returns; setCurrentPageData later recomputes it from
        // the offset.
        _currentPage = page;
        buildPage(_currentPage);
    }

    public int getCurrentPage() {
        return _currentPage;
    }

    /**
     * This method is for (internal) building (and emitting) a certain page after internal change of the
     * current page.
     *
     * @param page
     */
    protected void buildPage(final int page) {
        // Page 3 at 5 per page gives offset 10. Only success is handled here; the result is
        // rendered with the same offset and limit that were requested.
        final int offset = (page - 1) * _itemPerPage;
        _widgetProvider.getListAndCount(offset, _itemPerPage, new ErrorHandlingAsyncCallback<ListAndCount<T>>() {

            @Override
            public void handleSuccess(final ListAndCount<T> result) {
                setCurrentPageData(offset, _itemPerPage, result);
            }
        });
    }

    /**
     * This method indicates whenever the pager should generate a simple pager. If this is <code>true</code> you
     * may only navigate one page before and next the current page.
     *
     * @param simplePager
     */
    public void setSimplePager(final boolean simplePager) {
        _simplePager = simplePager;
    }

    public void setShowBottomPager(final boolean showBottomPager) {
        _showBottomPager = showBottomPager;
    }

    public void setShowTopPager(final boolean showTopPager) {
        _showTopPager = showTopPager;
    }

    public boolean isShowBottomPager() {
        return _showBottomPager;
    }

    public boolean isShowTopPager() {
        return _showTopPager;
    }

    public void update() {
        // Fetches the current page again, for example after the data behind it changed.
        setCurrentPage(getCurrentPage());
    }

    public int getItemPerPage() {
        return _itemPerPage;
    }

    public int getOffset() {
        // Uses the same formula as buildPage.
        return (_currentPage - 1) * _itemPerPage;
    }

    public void setItemPerPage(final int itemPerPage) {
        // Takes effect only with the next fetch; nothing is redrawn here.
        _itemPerPage = itemPerPage;
    }

    public String getLeftText() {
        return _leftText;
    }

    public void setLeftText(final String leftText) {
        _leftText = leftText;
    }

    public String getRightText() {
        return _rightText;
    }

    public void setRightText(final String rightText) {
        _rightText = rightText;
    }

    protected Panel getPagerTopPanel() {
        return _pagerTopPanel;
    }

    protected Panel getPagerBottomPanel() {
        return _pagerBottomPanel;
    }

    public void clearPagerBottomActionsPanel() {
        _pagerBottomActions.clear();
        _pagerBottomActions.setVisible(false);
    }

    public void addPagerBottomActions(final IsWidget action) {
        _pagerBottomActions.add(action);
        _pagerBottomActions.setVisible(true);
    }

    public void clearPagerTopActionsPanel() {
        _pagerTopActions.clear();
        _pagerTopActions.setVisible(false);
    }

    public void addPagerTopActions(final IsWidget action) {
        _pagerTopActions.add(action);
        _pagerTopActions.setVisible(true);
    }

    public void setPagerTopActionsVisible(final boolean visible) {
        _pagerTopActions.setVisible(visible);
    }

    public void setShowCurrentPageInSimplePager(final boolean showCurrentPage) {
        _showCurrentPageInSimplePager = showCurrentPage;
    }

    public void clear() {
        // Clears only the visible content and the bottom pager; the top pager and the buffer are
        // left as they are.
        clearContentArea(getContentArea());
        clearPagerBottom();
    }
}
