package de.braretix.onx.searchnew.business;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.searchnew.business.model.CompoundId;
import de.braretix.onx.searchnew.shared.model.CommonSearchResultModel;
import de.braretix.onx.searchnew.shared.model.WorkstreamSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.WorkstreamSuggest;

import javax.annotation.Nonnull;

/**
 * Builds badges and suggestions of workstream messages found by the search.
 */
public interface WorkstreamSearchHandler {

  /**
   * The badges of the hits, keyed by the compound id of each hit; hits without data are left out.
   */
  @Nonnull
  ImmutableMap<CompoundId, WorkstreamSearchResultBadgeModel> createSearchResultBadgeModel(@Nonnull Iterable<? extends CommonSearchResultModel> searchResultModel,
      @Nonnull AuthorizationCheckContextWithUserId authorizationContext);

  /**
   * The suggestions of the hits, keyed by the compound id of each hit; hits without data are left out.
   */
  @Nonnull
  ImmutableMap<CompoundId, WorkstreamSuggest> createSearchResultSuggestModel(@Nonnull Iterable<? extends CommonSearchResultModel> searchResultModel,
      @Nonnull AuthorizationCheckContextWithUserId authorizationContext);
}
