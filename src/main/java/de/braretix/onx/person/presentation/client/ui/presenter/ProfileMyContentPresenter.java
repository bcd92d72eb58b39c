package de.braretix.onx.person.presentation.client.ui.presenter;

import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.util.HistoryToken;
import de.braretix.onx.searchnew.presentation.client.ClientSearchConfigurationProvider;
import de.braretix.onx.searchnew.presentation.client.ui.SearchFilterTabsPresenter;
import de.braretix.onx.searchnew.presentation.client.ui.SearchResultWidget;
import de.braretix.onx.searchnew.shared.model.SearchContext;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.searchnew.shared.model.StaticFilterType;
import de.braretix.onx.searchnew.shared.model.StaticSearchFacetParameters;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The "my content" tab of a profile: the search for the content related to the person, with the
 * filter tabs above the results. The history tokens of the search stay on the profile
 * ({@link HistoryToken#PROFILE}).
 */
@ParametersAreNonnullByDefault
public class ProfileMyContentPresenter {

    private final ClientFactory _clientFactory;

    public ProfileMyContentPresenter(final ClientFactory clientFactory) {
        _clientFactory = clientFactory;
    }

    /**
     * Builds the view for the person.
     *
     * @param searchParameters the search from the history token; null or a search in another
     *            context gives the default search over all content of the person
     */
    @Nonnull
    public IsWidget getView(final PersonId personId, @Nullable final SearchParameters searchParameters) {
        // The parameters are worked out once and given to both the filter tabs and the result
        // widget, so both work on the same search.
        final SearchParameters parameters = parametersFor(personId, searchParameters);

        final FlowPanel panel = new FlowPanel();
        panel.addStyleName("profile-my-content");

        final FlowPanel filterPanel = new FlowPanel();
        filterPanel.addStyleName("profile-my-content-filter");
        panel.add(filterPanel);

        // The result widget reports its results to the tabs, which show the counts per filter.
        final SearchFilterTabsPresenter filterTabsPresenter = new SearchFilterTabsPresenter(_clientFactory, parameters);
        filterTabsPresenter.addToParent(filterPanel);

        final SearchResultWidget resultWidget =
                _clientFactory.searchFactory().createSearchResultWidget(parameters, filterTabsPresenter, null);
        panel.add(resultWidget);
        return panel;
    }

    /**
     * Reuses the given search only when its context profile is this person's profile. Otherwise it
     * builds a fresh search: empty query, the ALL filter, the MY_CONTENT context, default facets,
     * history token PROFILE, and the default sort and subfilter from the client configuration.
     */
    @Nonnull
    static SearchParameters parametersFor(final PersonId personId, @Nullable final SearchParameters searchParameters) {
        final ProfileId profileId = personId.asProfileId();
        // A search left over from another person's profile fails this check, so that person's
        // content is never shown here.
        if (searchParameters != null && profileId.equals(searchParameters.getContextProfileId())) {
            return searchParameters;
        }
        return new SearchParameters("", StaticFilterType.ALL, SearchContext.MY_CONTENT, profileId, null, null, null, null,
                StaticSearchFacetParameters.DEFAULT_FACETS, HistoryToken.PROFILE)
                        .withDefaultSortTypeAndSubfilter(ClientSearchConfigurationProvider.INSTANCE);
    }
}
