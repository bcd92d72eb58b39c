package de.braretix.onx.container.presentation.client.ui;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;

import de.braretix.onx.common.presentation.client.ui.PanelPagingWidget;
import de.braretix.onx.common.presentation.client.ui.PanelPagingWidgetProvider;
import de.braretix.onx.container.shared.model.EntityInfo;

import javax.annotation.Nonnull;

/**
 * Implementation of {@link ParentEntityListSuggestionView} using
 * PanelPagingWidget
 */
public class ParentEntityListSuggestionViewImpl extends Composite implements ParentEntityListSuggestionView {

	final private PanelPagingWidget<EntityInfo> _pager;

	/**
	 * Constructor
	 *
	 * @param itemsPerPage
	 *            number of items per page in the entity list panel
	 * @param widgetProvider
	 *            displaying the entities in the list
	 *
	 */
	public ParentEntityListSuggestionViewImpl(final int itemsPerPage,
			@Nonnull final PanelPagingWidgetProvider<EntityInfo> widgetProvider) {
		// The pager gets its own FlowPanel for the item widgets, and the provider supplies both
		// the data and the widget for each row.
		_pager = new PanelPagingWidget<EntityInfo>(itemsPerPage, new FlowPanel(), widgetProvider);
		initWidget(_pager);

		_pager.setShowTopPager(false);
	}

	@Override
	public void update(final boolean visible) {
		// The pager is reset to page 1 before the visibility changes, so every update starts again
		// at the first page.
		_pager.setCurrentPage(1);
		_pager.setVisible(visible);
	}

}
