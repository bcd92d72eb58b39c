/*
 * Shows a paged, scroll-loaded list of items in a popup placed next to a given widget, with a
 * close icon and an optional caption. The constructor builds one CellList inside a
 * ShowMorePagerPanel, and every show reuses both; only the popup and its content panel are
 * rebuilt. Range changes on the list go to the presenter, which is expected to push rows into the
 * HasData returned by getList. A caption set through setCaption takes effect only on the next
 * show, because show builds the caption label.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.google.gwt.cell.client.Cell;
import com.google.gwt.user.cellview.client.CellList;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.view.client.HasData;
import com.google.gwt.view.client.Range;
import com.google.gwt.view.client.RangeChangeEvent;

import de.braretix.onx.common.presentation.client.ui.JCClosePopupIcon;
import de.braretix.onx.common.presentation.client.ui.JCPopupPanel;
import de.braretix.onx.common.presentation.client.ui.ShowMorePagerPanel;
import de.braretix.onx.common.presentation.client.ui.WaitSpinner;
import de.braretix.onx.components.presentation.client.ui.ShowPopupUtils;

import javax.annotation.Nonnull;

/**
 * ShowMorePopupView Implementation
 */
public class ShowMorePopupViewImpl<T> implements ShowMorePopupView<T> {

    /**
     * Fixed CSS height given to the scroll pager in the constructor.
     */
    private static final String HEIGHT = "200px";

    private final CellList<T> _list;
    private final ShowMorePagerPanel _scrollPager;
    private final Panel _loadingIndicator = new FlowPanel();
    /**
     * Stays null until setPresenter runs, and the range handler drops events while it is null.
     */
    private ShowMorePopupView.Presenter _presenter;
    private final int _itemsPerPage;
    /**
     * Null before the first show and after every hide; isShowing and hide rely on this.
     */
    private JCPopupPanel _popup = null;
    private String _caption;

    /**
     * CTOR
     *
     * @param cellWidget
     *            The Cell to use
     */
    public ShowMorePopupViewImpl(@Nonnull final Cell<T> cellWidget, final int itemsPerPage) {
        // Used both as the list's page size and as the length of the range that show resets to.
        _itemsPerPage = itemsPerPage;

        // The loading indicator is built once and handed to the CellList, which shows it while it
        // waits for rows.
        _loadingIndicator.setWidth("100%");
        _loadingIndicator.getElement().getStyle().setProperty("textAlign", "center");
        _loadingIndicator.add(new WaitSpinner());

        _list = new CellList<T>(cellWidget);
        _list.addRangeChangeHandler(new RangeChangeEvent.Handler() {
            @Override
            public void onRangeChange(final RangeChangeEvent event) {
                // The handler is registered before any presenter exists, and setPageSize below can
                // already fire a range change, so events without a presenter are dropped.
                if (_presenter != null) {
                    // Only start and length are passed on; right after show the presenter receives
                    // start 0 and length _itemsPerPage.
                    _presenter.onRangeChange(event.getNewRange().getStart(), event.getNewRange().getLength());
                }
            }
        });

        _list.setPageSize(_itemsPerPage);
        _list.setLoadingIndicator(_loadingIndicator);
        _scrollPager = new ShowMorePagerPanel();
        _scrollPager.setDisplay(_list);
        _scrollPager.setHeight(HEIGHT);

    }

    @Override
    public void show(final Widget popupPos) {
        // A popup left from an earlier show is hidden and dropped first, so this view holds at
        // most one popup.
        if (_popup != null) {
            // clean up.
            hide();
        }

        _popup = new JCPopupPanel(true, true);
        final FlowPanel content = new FlowPanel();

        // The close icon gets this popup so it can close it.
        content.add(new JCClosePopupIcon(_popup, "float-right"));

        // The clearfix block clears the floated close icon, so the caption and list start below
        // it.
        final FlowPanel clearFix = new FlowPanel();
        clearFix.addStyleName("clearfix");
        content.add(clearFix);

        if (_caption != null) {
            final Label header = new Label(_caption);
            header.addStyleName("caption");
            content.add(header);
        }

        content.add(_scrollPager);

        ShowPopupUtils.showRelativeTo(_popup, content, popupPos);

        // remove outdated data before putting in the next page
        _scrollPager.reset();
        // Passing true forces a range change event even when the range is already 0 to
        // _itemsPerPage, so rows from the last opening are cleared and the presenter reloads the
        // first page; with itemsPerPage 10 it gets start 0, length 10.
        _list.setVisibleRangeAndClearData(new Range(0, _itemsPerPage), true);
    }

    @Override
    public HasData<T> getList() {
        return _list;
    }

    @Override
    public void setPresenter(final Presenter presenter) {
        _presenter = presenter;
    }

    @Override
    public void setNoDataText(final String noDataText) {
        final Label noDataLabel = new Label(noDataText);
        noDataLabel.addStyleName("showMorePopupNoDataLabel");
        // Replaces any earlier empty-list widget; the label shows when the presenter delivers zero
        // rows.
        _list.setEmptyListWidget(noDataLabel);
    }

    @Override
    public void hide() {
        // The popup is hidden only if it is on screen, but the reference is cleared in every case
        // so the next show builds a new one.
        if (isShowing()) {
            _popup.hide();
        }
        _popup = null;
    }

    @Override
    public boolean isShowing() {
        return _popup != null && _popup.isShowing();
    }

    @Override
    public void setCaption(final String caption) {
        // Only stored; it is read on the next show.
        _caption = caption;
    }

}
