/*
 * Shows the same paged, scroll-loaded list popup as the generic show-more view, but with no close
 * icon or caption: the popup gets its own style name and a corner animation, and setCaption does
 * nothing. One CellList inside a ShowMorePagerPanel is built once and reused. Each show builds a
 * fresh popup, resets the pager and forces a range change from 0, so the presenter set through
 * setPresenter reloads the first page into the HasData from getList.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.google.gwt.cell.client.Cell;
import com.google.gwt.user.cellview.client.CellList;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.view.client.HasData;
import com.google.gwt.view.client.Range;
import com.google.gwt.view.client.RangeChangeEvent;

import de.braretix.onx.common.presentation.client.ui.JCPopupPanel;
import de.braretix.onx.common.presentation.client.ui.ShowMorePagerPanel;
import de.braretix.onx.common.presentation.client.ui.WaitSpinner;
import de.braretix.onx.components.presentation.client.ui.ShowPopupUtils;

import javax.annotation.Nonnull;

/**
 * ProfilesPopupView Implementation
 */
public class ShowMoreProfilesPopupViewImpl<T> implements ShowMorePopupView<T> {

	private static final String HEIGHT = "200px";

	private final CellList<T> _list;
	private final ShowMorePagerPanel _scrollPager;
	private final Panel _loadingIndicator = new FlowPanel();
	/**
	 * Null until setPresenter runs; range events that arrive earlier are ignored.
	 */
	private ShowMorePopupView.Presenter _presenter;
	private final int _itemsPerPage;
	/**
	 * Null when no popup has been built or after hide.
	 */
	private JCPopupPanel _popup = null;

	/**
	 * CTOR
	 *
	 * @param cellWidget
	 *            The Cell to use
	 */
	public ShowMoreProfilesPopupViewImpl(@Nonnull final Cell<T> cellWidget, final int itemsPerPage) {
		_itemsPerPage = itemsPerPage;

		_loadingIndicator.setWidth("100%");
		_loadingIndicator.getElement().getStyle().setProperty("textAlign", "center");
		_loadingIndicator.add(new WaitSpinner());

		_list = new CellList<T>(cellWidget);
		_list.addRangeChangeHandler(new RangeChangeEvent.Handler() {
			@Override
			public void onRangeChange(final RangeChangeEvent event) {
				// setPageSize below can fire a range change before a presenter is set, so the null
				// check is needed.
				if (_presenter != null) {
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
		// Hides the popup from an earlier show so that only one exists for this view.
		if (_popup != null) {
			// clean up.
			hide();
		}

		_popup = new JCPopupPanel(true, true);
		// Style hook that sets this popup apart from the generic show-more popup.
		_popup.addStyleName("show-more-profiles-popup");
		_popup.setAnimationType(PopupPanel.AnimationType.ONE_WAY_CORNER);

		final FlowPanel content = new FlowPanel();

		content.add(_scrollPager);

		ShowPopupUtils.showRelativeTo(_popup, content, popupPos);

		// remove outdated data before putting in the next page
		_scrollPager.reset();
		// Forcing the event makes the presenter load start 0, length _itemsPerPage again, even if
		// that range did not change.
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
		// Replaces any earlier empty-list widget on the shared list.
		_list.setEmptyListWidget(noDataLabel);
	}

	@Override
	public void hide() {
		if (isShowing()) {
			_popup.hide();
		}
		// The reference is cleared even when the popup was already closed, so isShowing then
		// returns false.
		_popup = null;
	}

	@Override
	public boolean isShowing() {
		return _popup != null && _popup.isShowing();
	}

	/**
	 * This view has no caption area, so the value is dropped.
	 */
	@Override
	public void setCaption(final String caption) {
		// intentionally left empty.
	}
}
