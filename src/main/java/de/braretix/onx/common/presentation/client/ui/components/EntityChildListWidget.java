/*
 * Shows a parent entity's children as teasers inside an info box that stays hidden until data
 * arrives. The box label links to a search over all children of the type under the parent, and an
 * add icon appears when the caller allows adding. For every sort order except RANDOM, a
 * PanelPagingWidget pages through EntityTeaserWidgetProvider. For RANDOM, one fetch of
 * numberOfTeasers items is rendered directly. EntityTeaserDataProvider holds the server query and
 * is shared with the slideshow widget, which supplies its own container to reveal.
 */
package de.braretix.onx.common.presentation.client.ui.components;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HasVisibility;
import com.google.gwt.user.client.ui.Hyperlink;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.InfoBoxWidget;
import de.braretix.onx.common.presentation.client.ui.JucoIconTypes;
import de.braretix.onx.common.presentation.client.ui.PagingWidgetProvider;
import de.braretix.onx.common.presentation.client.ui.PanelPagingWidget;
import de.braretix.onx.common.presentation.client.ui.PanelPagingWidgetProvider;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.presentation.client.EntityChildrenMediator;
import de.braretix.onx.container.presentation.client.ui.EntityCreatePopup;
import de.braretix.onx.container.presentation.client.ui.EntityWidgetFactory;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.ChildEntityTeaserSortType;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityTeaser;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.teasers.TeaserType;
import de.braretix.onx.searchnew.presentation.client.ClientSearchConfigurationProvider;
import de.braretix.onx.searchnew.presentation.client.SearchHandler;
import de.braretix.onx.searchnew.shared.model.ArchiveSubFilter;
import de.braretix.onx.searchnew.shared.model.FilterTypes;
import de.braretix.onx.searchnew.shared.model.PublicationDateFilter;
import de.braretix.onx.searchnew.shared.model.SearchContext;
import de.braretix.onx.searchnew.shared.model.SortType;
import de.braretix.onx.searchnew.shared.model.SubFilter;

import java.util.Date;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class EntityChildListWidget extends Composite {

    /**
     * Localized basic texts; only the add icon's text is taken from here.
     */
    private static final BasicConstants BASIC = I18nMediator.BASIC_CONSTANTS;
    /**
     * Root widget of this composite, hidden at first; the pager's provider and the random callback
     * decide when it becomes visible.
     */
    private final InfoBoxWidget      _infoBoxWidget;
	private final ClientFactory _clientFactory;

	/**
	 * Public and static so EntityChildrenSlideShowWidget can reuse the same query with its own
	 * container.
	 */
	@ParametersAreNonnullByDefault
    public static class EntityTeaserDataProvider implements PagingWidgetProvider<EntityTeaser> {

        private final EntityId _parentEntityId;
        private final TeaserType _teaserType;
        private final ChildEntityTeaserSortType _childEntityTeaserSortOrder;
        private final EntityType _childType;

        /**
         * One filter instance lives inside the immutable set below, so resetting its upper bound
         * before each request changes what _filter sends.
         */
        private final PublicationDateFilter _dateFilter = new PublicationDateFilter();
        private final ImmutableSet<SubFilter> _filter = ImmutableSet.of(_dateFilter, ArchiveSubFilter.NON_ARCHIVED);
        /**
         * Made visible once a response reports data; nothing here ever hides it again.
         */
        private final HasVisibility _container;

        public EntityTeaserDataProvider(final EntityId parentEntityId, final TeaserType teaserType,
                final ChildEntityTeaserSortType childEntityTeaserSortOrder, final EntityType childType,
                final HasVisibility container) {
            _parentEntityId = parentEntityId;
            _teaserType = teaserType;
            _childEntityTeaserSortOrder = childEntityTeaserSortOrder;
            _childType = childType;
            _container = container;
        }

        @Override
        public void getListAndCount(final int offset, final int limit,
                final AsyncCallback<ListAndCount<EntityTeaser>> callback) {
            // Maps the configured order to the server's sort: DEFAULT and RANDOM become
            // ALPHABETICAL, activity becomes ACTIVITY, and publication date becomes
            // PUBLICATION_DATE.
            final SortType sortTypeForPager = _childEntityTeaserSortOrder
                    .accept(new ChildEntityTeaserSortType.Visitor<SortType>() {

                        @Override
                        public SortType visitRandom() {
                            // RANDOM is handled differently, this method should never be called
                            return SortType.ALPHABETICAL;
                        }

                        @Override
                        public SortType visitDefault() {
                            return SortType.ALPHABETICAL;
                        }

                        @Override
                        public SortType visitSortByActivity() {
                            return SortType.ACTIVITY;
                        }

                        @Override
                        public SortType visitSortByPublicationDate() {
                            return SortType.PUBLICATION_DATE;
                        }
                    });
            // Moves the bound to the moment of this request, so each page counts only entities
            // published up to now.
            _dateFilter.setUntil(new Date());

            EntityChildrenMediator.getInstance().getChildrenTeasers(_childType, _parentEntityId, _teaserType, sortTypeForPager, offset,
                    limit, _filter, new AsyncCallback<ListAndCount<EntityTeaser>>() {

                        @Override
                        public void onFailure(final Throwable caught) {
                            // Failures pass straight through and leave the container hidden.
                            callback.onFailure(caught);
                        }

                        @Override
                        public void onSuccess(final ListAndCount<EntityTeaser> result) {
                            // this delays the visibility of the containing info box until we have data
                            if (result.getMaxCount() > 0) {
                                // Depends on the total count, not on the page size. An empty later
                                // page therefore keeps a box that was already shown visible.
                                _container.setVisible(true);
                            }
                            // Forwarded whether or not it is empty, so the caller can show its own
                            // no-data state.
                            callback.onSuccess(result);
                        }
                    });
        }
    }

    /**
     * Non-static so it can hand the enclosing _infoBoxWidget to the data provider as the container
     * to reveal. It adds rendering of each teaser on top of the inherited query.
     */
    @ParametersAreNonnullByDefault
    private final class EntityTeaserWidgetProvider extends EntityTeaserDataProvider
            implements PanelPagingWidgetProvider<EntityTeaser> {

        private EntityTeaserWidgetProvider(final EntityId parentEntityId, final TeaserType teaserType,
                final ChildEntityTeaserSortType childEntityTeaserSortOrder, final EntityType childType) {
            // _infoBoxWidget has to be assigned before this runs; the constructor assigns it
            // before it calls getPager.
            super(parentEntityId, teaserType, childEntityTeaserSortOrder, childType, _infoBoxWidget);
        }

        @Override
        public Widget createItemWidget(final EntityTeaser data, final int index, final boolean firstItemOfPage,
                final boolean lastItemOfPage) {
            return EntityWidgetFactory.getTeaser(data, index, firstItemOfPage, lastItemOfPage);
        }
    }

    public EntityChildListWidget(final EntityId parentId, final boolean showAddLink, final EntityType childType,
    	final boolean simplePager, final TeaserType teaserType, final int numberOfTeasers, 
    	final ChildEntityTeaserSortType childEntityTeaserSortOrder, @Nullable final String customizedTitle, final ClientFactory clientFactory) {
    			// _clientFactory is used later by the add-link lambdas when they open the create
    			// popup.
    			_clientFactory = clientFactory;
        final FlowPanel container = new FlowPanel();
        _infoBoxWidget = new InfoBoxWidget();
        initWidget(_infoBoxWidget);
        // Hidden until a response shows there is something to list.
        _infoBoxWidget.setVisible(false);
        _infoBoxWidget.setContent(container);

        final SearchContext searchContext = SearchContext.ENTITY;
        // Search token for the child type in entity context, restricted to this parent and
        // carrying the sort order and the default subfilter. The label hyperlink navigates to it.
        final String allToken = SearchHandler.tokenFor(SearchHandler
                .parameters(FilterTypes.getByEntityType(childType),
                        searchContext, parentId)
                .withChildEntityTeaserSortType(childEntityTeaserSortOrder).withDefaultSubfilter(ClientSearchConfigurationProvider.INSTANCE));

        final String labelTitle;
        // Only null falls back to the localized default; a non-null empty string is used as the
        // title unchanged.
        if (customizedTitle == null) {
            labelTitle = I18nMediator.getEntityConstantsByEntityType(childType).childEntities(childType);
        } else {
            labelTitle = customizedTitle;
        }
        _infoBoxWidget.setLabel(new Hyperlink(labelTitle, allToken));
        _infoBoxWidget.setTitle(labelTitle);

        if (showAddLink) {
            // The create popup opens for childType with no third argument and the module key
            // "entity_children_module", the same call the no-data link makes.
            _infoBoxWidget.addActionIcon(JucoIconTypes.ADD, e -> EntityCreatePopup.show(_clientFactory, childType, null, "entity_children_module"), BASIC.add());
        }

        // RANDOM bypasses the pager: numberOfTeasers items are fetched once and rendered without
        // paging.
        if (childEntityTeaserSortOrder != ChildEntityTeaserSortType.RANDOM) {
            final PanelPagingWidget<EntityTeaser> pager = getPager(childType, teaserType, numberOfTeasers, childEntityTeaserSortOrder,
                    parentId);
            // Only the bottom pager is shown; the caller chooses whether it is the simple variant.
            pager.setShowTopPager(false);
            pager.setSimplePager(simplePager);
            pager.setNoDataWidget(createNoDataWidget(showAddLink, childType, parentId));
            // Called after all settings are applied, so the first load already uses them.
            pager.update();
            container.add(pager);
        } else {
            // Only non-archived children are requested here; unlike the pager query, there is no
            // publication date bound.
            EntityChildrenMediator.getInstance().getRandomChildrenTeasers(childType, parentId, teaserType, numberOfTeasers,
                    ImmutableList.of(ArchiveSubFilter.NON_ARCHIVED),
                    new ErrorHandlingAsyncCallback<List<EntityTeaser>>() {

                        @Override
                        public void handleSuccess(final List<EntityTeaser> result) {
                            // don't show any box if we don't have contents
                            _infoBoxWidget.setVisible(!CollectionUtil.isEmpty(result));
                            // The index argument is always 1, while the first and last flags
                            // follow the loop. For example, with 3 results, i=0 is first and i=2
                            // is last, since 2+1 equals 3.
                            for (int i = 0; i < result.size(); i++) {
                                container.add(EntityWidgetFactory.getTeaser(result.get(i), 1, i == 0, i + 1 == result.size()));
                            }
                        }
                    });
        }
    }

    @Nonnull
    private PanelPagingWidget<EntityTeaser> getPager(final EntityType childType, final TeaserType teaserType,
            final int numberOfTeasers, final ChildEntityTeaserSortType childEntityTeaserSortOrder,
            final EntityId parentEntityId) {
        final PanelPagingWidgetProvider<EntityTeaser> pagingProvider = new EntityTeaserWidgetProvider(parentEntityId,
                teaserType, childEntityTeaserSortOrder, childType);

        return new PanelPagingWidget<>(numberOfTeasers, new FlowPanel(), pagingProvider);
    }

    @Nonnull
    private Widget createNoDataWidget(final boolean mayAdd, final EntityType childType, final EntityId parentId) {
        final EntityConstants entityConstants = I18nMediator.getEntityConstantsByEntityType(childType);
        if (mayAdd) {
        	final Anchor addLink = new Anchor(entityConstants.noChildEntitiesCreateOne(childType));
        	addLink.addClickHandler(e -> EntityCreatePopup.show(_clientFactory, childType, null, "entity_children_module"));
        	return addLink;
        }

        return new Label(entityConstants.noChildEntities(childType));
    }

}
