/*
 * Runs a filter view where the user picks exactly one value. The constructor gets the view from
 * the factory and sets its header from the data provider. It then applies the starting search
 * parameters once, so the view is filled before any user action. On each parameter change it asks
 * the data provider for the links through a callback, indexes them by selection value and pushes
 * them to the view. It then marks the selected link, or the default link if none is selected. User
 * choices do not change local state. They record a new history token built from the current
 * parameters with the chosen value applied.
 */
package de.braretix.onx.searchnew.presentation.client.ui;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.gwt.user.client.History;

import de.braretix.onx.searchnew.presentation.client.SearchClientFactory;
import de.braretix.onx.searchnew.presentation.client.SearchHandler;
import de.braretix.onx.searchnew.presentation.client.SingleSelectionFilterLink;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

public abstract class AbstractSingleSelectionFilterPresenter<T> extends AbstractSearchSelectionFilterPresenter implements SingleSelectionFilterView.Presenter<T>
{
	protected final SingleSelectionFilterView<T> _view;
	protected final SingleSelectionFilterLinkDataProvider<T> _dataProvider;
    /**
     * Starts empty, so lookups made before the first callback find no link instead of hitting
     * null; the callback replaces it with each new set of links.
     */
    protected ImmutableMap<T, SingleSelectionFilterLink<T>> _currentLinks = ImmutableMap.of();
	/**
	 * Null until the first setSelections callback runs; after that it holds the link flagged as
	 * default, or absent when no link is.
	 */
	private Optional<SingleSelectionFilterLink<T>> _defaultSelection;
	
	public AbstractSingleSelectionFilterPresenter(@Nonnull final SearchClientFactory factory, 
			@Nonnull final SingleSelectionFilterLinkDataProvider<T> dataProvider, @Nonnull final SearchParameters searchParameters)
	{
		super(dataProvider, searchParameters);

		_dataProvider = dataProvider;
		_view = factory.getSingleSelectionFilterView(this);
        _view.setFilterHeader(_dataProvider.getFilterHeader());
		// Runs last so that _dataProvider and _view are already assigned when the starting
		// parameters are applied.
		onSearchParametersChanged(searchParameters);
	}
	
	public interface SingleSelectionFilterLinkDataProvider<T> extends FilterLinkDataProvider {
		void withSelectionLinks(@Nonnull final SearchParameters searchParameters, @Nonnull final SelectionLinksAvailableCallback<T> callback);
		@Nonnull
		SearchParameters withSelection(@Nonnull final SearchParameters searchParameters, @Nonnull T selection);
        @Nonnull
        String getFilterHeader();
	}

	@ParametersAreNonnullByDefault
	public interface SelectionLinksAvailableCallback<T> {
		void setSelections(ImmutableList<SingleSelectionFilterLink<T>> selections);
	}
	
	@Override
	protected SelectionFilterView getView() {
		return _view;
	}
	
	@Override
	protected void onSearchParametersChanged() {
		_dataProvider.withSelectionLinks(getSearchParameters(), new SelectionLinksAvailableCallback<T>() {
			
			@Override
			public void setSelections(final ImmutableList<SingleSelectionFilterLink<T>> selections) {
				// Guava's uniqueIndex throws if two links share a selection value or if a key is
				// null, so each link must carry a distinct, non-null selection.
				_currentLinks = Maps.uniqueIndex(selections, new NullPermeableFunction<SingleSelectionFilterLink<T>, T>() {

					@Override
					public T applySafe(final SingleSelectionFilterLink<T> input) {
						return input.getSelection();
					}
				});
				_view.setFilterLinks(selections);
				_defaultSelection = Iterables.tryFind(selections, SingleSelectionFilterLink.IS_DEFAULT);
				// An explicitly selected link wins; otherwise the default link; otherwise nothing
				// is marked. Example: All is the default and Archived is selected, so Archived is
				// marked, and the second argument is true because a default exists and Archived is
				// not it.
				SingleSelectionFilterLink<T> currentlySelected = Iterables.tryFind(selections, SingleSelectionFilterLink.IS_SELECTED).or(_defaultSelection).orNull();
				if(currentlySelected != null) {
					_view.setSelectedFilter(currentlySelected, 
							_defaultSelection.isPresent() && !currentlySelected.isDefaultSelection());
				}
			}
		});
	}

    @Override
    public void onSelected(final T selection) {
        // GWT's History.newItem adds a browser history entry and fires a history change event by
        // default; the view is not updated here.
        History.newItem(SearchHandler.tokenFor(_dataProvider.withSelection(getSearchParameters(), selection)));
    }

    @Override
    public void onSelectionRemoved(final T selection) {
        // If no link is flagged as default, removing a selection does nothing.
        if(_defaultSelection.isPresent()) {
        	final SingleSelectionFilterLink<T> defaultSelectionLink = _defaultSelection.get();
			History.newItem(SearchHandler.tokenFor(_dataProvider.withSelection(getSearchParameters(), defaultSelectionLink.getSelection())));
	        _view.setSelectedFilter(defaultSelectionLink, false);
        }
    }
}
