/*
 * Builds one paged suggestion view with a page size of ten and puts it into the given container.
 * The view's paging provider forwards every page request to whatever provider is held in
 * _pagerProvider at that moment, or answers with an empty list when none is held.
 * onTypeFilterChanged and onSuggestionSelected swap in providers that query the controller by
 * entity type or by child entity, and onNoSelection clears it. Each swap goes through show, which
 * also tells the view whether there is anything to list.
 */
package de.braretix.onx.container.presentation.client.presenter;

import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.HasOneWidget;
import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.common.presentation.client.ui.PagingWidgetProvider;
import de.braretix.onx.common.presentation.client.ui.PanelPagingWidgetProvider;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.container.presentation.client.EntityClientFactory;
import de.braretix.onx.container.presentation.client.ui.ParentEntityListSuggestionView;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Use {@link #onSuggestionSelected} to show linkable parents for the given child entity.
 */
public class ParentEntityListSuggestionPresenter implements ParentEntityListSuggestionView.Presenter {
	private static final int ITEMS_PER_PAGE = 10;

	private final EntityClientFactory _clientFactory;
	@Nullable
	private PagingWidgetProvider<EntityInfo> _pagerProvider;
	private final ParentEntityListSuggestionView _view;

	public ParentEntityListSuggestionPresenter(@Nonnull final EntityClientFactory clientFactory,
			@Nonnull final ParentEntityListSuggestionView.ParentSelectedCallback parentSelectedCallback, @Nonnull final HasOneWidget parentListSelectionContainer) {
		_clientFactory = clientFactory;

		_view = _clientFactory.createParentEntityListSuggestionView(ITEMS_PER_PAGE, this, new PanelPagingWidgetProvider<EntityInfo>() {
			@Override
			public void getListAndCount(final int offset, final int limit, final AsyncCallback<ListAndCount<EntityInfo>> callback) {
				// The field is read on each request rather than captured once, so pages fetched
				// after a swap come from the new source without rebuilding the view.
				if (_pagerProvider != null) {
					_pagerProvider.getListAndCount(offset, limit, callback);
				} else {
					// With no provider, the pager still gets a reply, just an empty list and
					// count.
					callback.onSuccess(ListAndCount.<EntityInfo> emptyListAndCount());
				}
			}

			@Override
			public IsWidget createItemWidget(final EntityInfo data, final int index, final boolean firstItemOfPage, final boolean lastItemOfPage) {
				// Every teaser gets the callback passed to the constructor, so picking any
				// suggested parent reports back through that one callback.
				return clientFactory.createEntitySelectedParentTeaserWidget(data, parentSelectedCallback);
			}
		});
		// Starts in the empty state, so the view is told there is nothing to show before it is
		// placed in the container.
		show(null);
		parentListSelectionContainer.setWidget(_view);
	}

	@Override
	public void onTypeFilterChanged(final EntityType entityType) {
		show(new PagingWidgetProvider<EntityInfo>() {

			@Override
			public void getListAndCount(final int offset, final int limit, final AsyncCallback<ListAndCount<EntityInfo>> callback) {
				_clientFactory.controller().getInfoForTypes(ImmutableSet.of(entityType), offset, limit, callback);
			}
		});
	}

	private void show(@Nullable final PagingWidgetProvider<EntityInfo> pagingWidgetProvider) {
		_pagerProvider = pagingWidgetProvider;
		// The view gets true only when a provider is set; null means the empty state.
		_view.update(pagingWidgetProvider != null);
	}

	@Override
	public void onSuggestionSelected(final EntityId childId, final ImmutableSet<EntityType> parentTypes,
			final ImmutableSet<EntityId> selectedParents) {
		show(new PagingWidgetProvider<EntityInfo>() {
			@Override
			public void getListAndCount(final int offset, final int limit, final AsyncCallback<ListAndCount<EntityInfo>> callback) {
				// Already selected parents are sent along with the child and the allowed parent
				// types.
				_clientFactory.controller().getParentSuggestionsForType(childId, parentTypes, selectedParents, offset, limit, callback);
			}
		});
	}

	@Override
	public void onNoSelection() {
		show(null);
	}
}
