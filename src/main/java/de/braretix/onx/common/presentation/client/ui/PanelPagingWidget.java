/*
 * Fills a GWT Panel with one widget per data item by overriding the content hooks of its paging
 * base class. Item widgets come from the provider given to the constructor, which is also passed
 * to the base class. An empty result shows the widget set through setNoDataWidget, or else a label
 * with the localized no-entries text.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.Widget;

import javax.annotation.Nonnull;

public class PanelPagingWidget<T> extends AbstractPagingWidget<T, Panel> {
	private final String _noDataText;

	@Nonnull
	private final PanelPagingWidgetProvider<T> _widgetProvider;
	private Widget _noDataWidget = null;

	public PanelPagingWidget(@Nonnull final PanelPagingWidgetProvider<T> widgetProvider) {
		// Uses five items per page and a new FlowPanel as content area. The next constructor adds
		// a new FlowPanel as buffer area.
		this(5, new FlowPanel(), widgetProvider);
	}

	public PanelPagingWidget(final int itemPerPage, final Panel contentArea, @Nonnull final PanelPagingWidgetProvider<T> widgetProvider) {
		this(itemPerPage, contentArea, new FlowPanel(), widgetProvider);
	}

	public PanelPagingWidget(final int itemPerPage, final Panel contentArea, final Panel bufferArea, @Nonnull final PanelPagingWidgetProvider<T> widgetProvider) {
		super(itemPerPage, contentArea, bufferArea, widgetProvider);
		_widgetProvider = widgetProvider;
		_noDataText = I18nMediator.BASIC_CONSTANTS.noEntries();
	}

	@Override
	protected void clearContentArea(final Panel contentArea) {
		contentArea.clear();
	}

	@Override
	protected final void createItem(final Panel contentArea, final T data, final int index,
									final boolean firstItemOfPage , final boolean lastItemOfPage) {
		// The page flags go to the provider unchanged, so first/last styling is up to it. The
		// widget is appended after any already in the panel.
		final IsWidget item = getWidgetProvider().createItemWidget(data, index, firstItemOfPage, lastItemOfPage);
		contentArea.add(item);
	}

	@Override
	protected void createNoDataView(final Panel contentArea) {
		// A widget set through setNoDataWidget is used instead of the label. Passing null brings
		// the label back.
		if (_noDataWidget != null) {
			contentArea.add(_noDataWidget);
		} else {
			contentArea.add(new Label(_noDataText));
		}
	}

	public void setNoDataWidget(final Widget w) {
		_noDataWidget = w;
	}

	@Nonnull
	public PanelPagingWidgetProvider<T> getWidgetProvider() {
		return _widgetProvider;
	}
}
