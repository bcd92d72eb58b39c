/*
 * Builds the single-selection links of the "relation to content" filter, one link per search
 * context such as all content, admin, member and subscription. withSelectionLinks picks the person
 * the search is about, builds a SearchContextFacet for each context and marks the link whose
 * context matches the current parameters as selected. The result goes to the callback.
 * withSelection later turns a chosen facet back into SearchParameters.
 */
package de.braretix.onx.searchnew.presentation.client.ui;

import com.ellebex.toro.common.shared.i18n.SearchConstants;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.presentation.client.UserInfo;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.logging.client.ClientLogger;
import de.braretix.onx.searchnew.presentation.client.SingleSelectionFilterLink;
import de.braretix.onx.searchnew.shared.model.SearchContext;
import de.braretix.onx.searchnew.shared.model.SearchContextFacet;
import de.braretix.onx.searchnew.shared.model.SearchParameters;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Provides the filter links to restrict the search by personal relation to content.
 */
@ParametersAreNonnullByDefault
public class MySearchContextFilterDataProvider
   implements AbstractSingleSelectionFilterPresenter.SingleSelectionFilterLinkDataProvider<SearchContextFacet> {

   private final SearchConstants _searchConstants;
   private final UserInfo _userInfo;
   private final ClientLogger _clientLogger;
   /**
    * Whether a restriction always counts as selected.
    */
   private final boolean _alwaysShowSearchContextFilter;

   /**
    * withNoneOption is stored as _alwaysShowSearchContextFilter; when true, isRestrictionSelected
    * always returns true.
    */
   public MySearchContextFilterDataProvider(final SearchConstants searchConstants,
                                            final boolean withNoneOption,
                                            final UserInfo userInfo,
                                            final ClientLogger clientLogger) {
      _searchConstants = searchConstants;
      _alwaysShowSearchContextFilter = withNoneOption;
      _userInfo = userInfo;
      _clientLogger = clientLogger;
   }

   @Override
   public void withSelectionLinks(final SearchParameters parameters,
                                  final AbstractSingleSelectionFilterPresenter.SelectionLinksAvailableCallback<SearchContextFacet> callback) {
      // Compared with each link's context in addFilterLink to decide which link is shown as
      // selected.
      SearchContext selectedContext = parameters.getSearchContext();
      final ImmutableList.Builder<SingleSelectionFilterLink<SearchContextFacet>> linkList =
         new ImmutableList.Builder<SingleSelectionFilterLink<SearchContextFacet>>();

      final PersonId userId = _userInfo.getLoggedInPersonId();

      // Without a logged-in user the error is logged and the callback is never called, so the
      // caller receives no links at all.
      if (userId == null) {
         _clientLogger.error(this, "MySearchContextFilterProvider is used by a not logged in user");
         return;
      }
      // PersonId.valueOf reads the context profile id, and when that yields null the logged-in
      // user is used instead. A search scoped to another person's profile therefore lists that
      // person's relations.
      final PersonId contextId = MoreObjects.firstNonNull(PersonId.valueOf(parameters.getContextProfileId()), userId);

      // Only the MY_CONTENT link is passed defaultSelection true; all the other links pass false.
      addFilterLink(linkList, IconType.GLOBE, _searchConstants.allMyContents(), SearchContext.MY_CONTENT, contextId,
                    selectedContext, true);
      addFilterLink(linkList, IconType.TROPHY, _searchConstants.myContentWhereIamAdmin(), SearchContext.ADMIN,
                    contextId, selectedContext, false);
      addFilterLink(linkList, IconType.CHECK, _searchConstants.myContentWhereIamMember(), SearchContext.MEMBER,
                    contextId, selectedContext, false);
      // The subscription link is added only when the resolved person is the logged-in user, so a
      // search about someone else gets at most three links.
      if (contextId.equals(userId)) {
         // Only show this for oneself
         addFilterLink(linkList, IconType.THUMBS_UP, _searchConstants.myContentWhereISubscribed(),
                       SearchContext.SUBSCRIPTION, contextId, selectedContext, false);

      }
      callback.setSelections(linkList.build());
   }

   /**
    * The facet is built for the given context and person. When forContext returns absent, the link
    * is left out without any message. A link counts as selected when selectedContext is the same
    * instance as linkSearchContext.
    */
   private void addFilterLink(final ImmutableList.Builder<SingleSelectionFilterLink<SearchContextFacet>> linkList,
                              final IconType icon,
                              final String label,
                              final SearchContext linkSearchContext,
                              final PersonId userId,
                              final SearchContext selectedContext,
                              final boolean defaultSelection) {
      final Optional<SearchContextFacet> searchContextFacet = SearchContextFacet
         .forContext(linkSearchContext, null, userId);
      if (searchContextFacet.isPresent()) {
         linkList.add(new SingleSelectionFilterLink<SearchContextFacet>(icon, label, selectedContext == linkSearchContext,
                                                                        searchContextFacet.get(), defaultSelection));
      }
   }

   @Override
   public boolean isFilterApplicable(final SearchParameters searchParameters) {
      final SearchContext selectedContext = searchParameters.getSearchContext();
      // The filter applies only when a context is set and that context reports isMyContentContext;
      // a null context means the filter does not apply.
      return selectedContext != null && selectedContext.isMyContentContext();
   }

   @Override
   public String getFilterHeader() {
      return _searchConstants.relationToContent();
   }

   @Override
   public SearchParameters withSelection(final SearchParameters searchParameters,
                                         final SearchContextFacet searchFacet) {
      // Only the facet's search context is copied into the parameters; the person inside the facet
      // is not used here.
      return searchParameters.withSearchContext(searchFacet.getSearchContext());
   }

   @Override
   public boolean isRestrictionSelected(final SearchParameters searchParameters) {
      // With _alwaysShowSearchContextFilter false, a context of MY_CONTENT gives false and ADMIN
      // gives true.
      return _alwaysShowSearchContextFilter
             || searchParameters.getSearchContextOrEntirePlatform() != SearchContext.MY_CONTENT;
   }
}
