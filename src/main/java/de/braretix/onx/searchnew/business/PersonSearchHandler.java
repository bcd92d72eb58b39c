package de.braretix.onx.searchnew.business;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.searchnew.business.model.CompoundId;
import de.braretix.onx.searchnew.shared.model.CommonSearchResultModel;
import de.braretix.onx.searchnew.shared.model.PersonSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.PersonSuggest;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.searchnew.shared.model.SearchContextModel;

import javax.annotation.Nullable;
import javax.annotation.Nonnull;

/**
 * Builds badges and suggestions of persons found by the search; in an entity context the badges tell the person's roles in the entity.
 */
public interface PersonSearchHandler {

  /**
   * The badges of the hits, keyed by the compound id of each hit; hits without data are left out.
   */
  @Nonnull
  ImmutableMap<CompoundId, PersonSearchResultBadgeModel> createSearchResultBadgeModel(@Nonnull Iterable<? extends CommonSearchResultModel> searchResultModel,
      @Nullable SearchContextModel searchContextModel,
      @Nonnull SearchAuthorizationCheckContext authorizationContext);

  /**
   * The suggestions of the hits, keyed by the compound id of each hit; hits without data are left out.
   */
  @Nonnull
  ImmutableMap<CompoundId, PersonSuggest> createSearchResultSuggestModel(@Nonnull Iterable<? extends CommonSearchResultModel> searchResultModel,
      @Nonnull AuthorizationCheckContextWithUserId authorizationContext);
}
