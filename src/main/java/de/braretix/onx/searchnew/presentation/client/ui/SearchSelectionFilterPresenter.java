package de.braretix.onx.searchnew.presentation.client.ui;

import com.google.gwt.user.client.ui.HasWidgets;

import de.braretix.onx.searchnew.shared.model.FederatedSearchResultEntry;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.searchnew.shared.model.SearchResult;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Selection filter that is notified about search parameter changes and search results
 *
 */
@ParametersAreNonnullByDefault
public interface SearchSelectionFilterPresenter
{

   /**
    * Callback used by {@link SearchFilterCallback} for sending update events on search parameter
    * changed.
    */
   void onSearchParametersChanged( SearchParameters searchParameters );

   /**
    * Callback used by {@link SearchFilterCallback} for sending update events on new search
    * result
    */
   void onSearchResult( SearchResult<FederatedSearchResultEntry> recentResult );

   /**
    * Adds the filter to the given parent container.
    */
   void addToParent( HasWidgets.ForIsWidget parent );

   /**
    * Called when the filter column is expanded or collapsed; centerElement asks for the element to
    * be centered.
    */
   void onToggleExpansion( ExpansionState expansionState, boolean centerElement );

   /**
    * @return true if the filter is displayed
    */
   boolean isApplicable();

   /**
    * @return true if the column belonging to the filter should be toggled open when the filter is
    *         applicable
    */
   boolean isExpandable();

   /**
    * @return true if the filter column may be collapsed for the given filter applicability
    */
   boolean isCollapsable( boolean isApplicable );

}
