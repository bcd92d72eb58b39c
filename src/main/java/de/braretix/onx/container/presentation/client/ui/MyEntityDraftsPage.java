/*
 * Shows a page of entity drafts from getMyDrafts as badges, ten per page, under a small header
 * whose breadcrumb names the drafts. The nested provider passes each page request straight to the
 * version controller and turns each draft into a badge.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.JustBasePageImpl;
import de.braretix.onx.common.presentation.client.ui.PanelPagingWidget;
import de.braretix.onx.common.presentation.client.ui.PanelPagingWidgetProvider;
import de.braretix.onx.common.presentation.client.ui.SmallHeaderView;
import de.braretix.onx.common.presentation.client.ui.SmallHeaderViewPresenter;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.container.shared.model.EntityBadge;

import javax.annotation.Nonnull;

public class MyEntityDraftsPage extends JustBasePageImpl {

    private static final int DEFAULT_ENTITIES_PER_PAGE = 10;

    private final PanelPagingWidget<EntityBadge> _pagingWidget;

    private static class MyEntityDraftsPanelPagingProvider implements PanelPagingWidgetProvider<EntityBadge> {

        private final ClientFactory _clientFactory;

        public MyEntityDraftsPanelPagingProvider(@Nonnull final ClientFactory clientFactory) {
            this._clientFactory = clientFactory;
        }

        @Override
        public Widget createItemWidget(final EntityBadge data, final int index, final boolean firstItemOfPage, final boolean lastItemOfPage) {
            return EntityWidgetFactory.getBadge(data, firstItemOfPage, lastItemOfPage);
        }

        @Override
        public void getListAndCount(final int offset, final int limit, final AsyncCallback<ListAndCount<EntityBadge>> callback) {
            // Offset, limit and callback go through unchanged, so the controller's reply feeds the
            // pager directly.
            _clientFactory.entityVersionFactory().controller().getMyDrafts(offset, limit, callback);
        }

    }

    public MyEntityDraftsPage(@Nonnull final ClientFactory clientFactory) {
        SmallHeaderView headerView = new SmallHeaderViewPresenter(clientFactory).getView();
        headerView.setBreadcrumb(I18nMediator.getEntityConstantsByEntityType(null).myDrafts());

        this._pagingWidget = new PanelPagingWidget<EntityBadge>(DEFAULT_ENTITIES_PER_PAGE, new FlowPanel(),
                        new MyEntityDraftsPanelPagingProvider(clientFactory));
        _pagingWidget.setShowTopPager(false);
        // No page data is seeded here, so the entries come only from the provider's
        // getListAndCount.
        _pagingWidget.setCurrentPage(1);

        // The header is placed above the paging widget as the page content.
        initWidget(headerView, _pagingWidget);

    }
}
