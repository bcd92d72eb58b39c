package de.braretix.onx.searchnew.business;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.searchnew.business.model.CompoundId;
import de.braretix.onx.searchnew.shared.model.CommonSearchResultModel;
import de.braretix.onx.searchnew.shared.model.WikiSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.WikiSuggest;

import javax.annotation.Nonnull;

/**
 * Builds badges and suggestions of wikis found by the search.
 */
public interface WikiSearchHandler {

  /**
   * The badges of the hits, keyed by the compound id of each hit; hits without data are left out.
   */
  @Nonnull
  ImmutableMap<CompoundId, WikiSearchResultBadgeModel> createSearchResultBadgeModel(@Nonnull Iterable<? extends CommonSearchResultModel> searchResultModel,
      @Nonnull AuthorizationCheckContextWithUserId authorizationContext);

  /**
   * The suggestions of the hits, keyed by the compound id of each hit; hits without data are left out.
   */
  @Nonnull
  ImmutableMap<CompoundId, WikiSuggest> createSearchResultSuggestModel(@Nonnull Iterable<? extends CommonSearchResultModel> searchResultModel,
      @Nonnull AuthorizationCheckContextWithUserId authorizationContext);
}
