/*
 * Immutable record of one search for tracking: its id, the id of the preceding search, the
 * parameters, the offset, the result ids and the result count, all fixed at construction. Only the
 * search id and the parameters are exposed through getters.
 */
package de.braretix.onx.searchnew.presentation.client;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.container.shared.model.SearchableId;
import de.braretix.onx.searchnew.shared.model.SearchParameters;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class SearchTrackingInfo {

    private final String _searchId;

    private final String _previousSearchId;

    private final SearchParameters _searchParameters;

    private final int _offset;

    private final ImmutableList<SearchableId> _searchResult;

    private final int _numberOfResults;

    public SearchTrackingInfo(final String searchId,
            @Nullable final String previousSearchId, final SearchParameters searchParameters,
            final int offset, final List<SearchableId> searchResult, final int numberOfResults) {
        super();
        this._searchId = searchId;
        this._previousSearchId = previousSearchId;
        this._searchParameters = searchParameters;
        this._offset = offset;
        // ImmutableList.copyOf takes a snapshot, so later changes to the caller's list do not
        // reach this object; a null element makes it throw.
        this._searchResult = ImmutableList.copyOf(searchResult);
        this._numberOfResults = numberOfResults;
    }

    @Nonnull
    public String getSearchId() {
        return this._searchId;
    }

    @Nonnull
    public SearchParameters getSearchParameters() {
        return this._searchParameters;
    }
}
