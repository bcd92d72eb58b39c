package de.braretix.onx.searchnew.business;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.searchnew.business.model.CompoundId;
import de.braretix.onx.searchnew.shared.model.CommonSearchResultModel;
import de.braretix.onx.searchnew.shared.model.EntitySearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.EntitySuggest;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nullable;
import javax.annotation.Nonnull;

/**
 * Builds badges and suggestions of entities found by the search; navigator searches also tell whether an entity has children.
 */
public interface EntitySearchHandler {

  /**
   * The badges of the hits, keyed by the compound id of each hit; hits without data are left out.
   */
  @Nonnull
  ImmutableMap<CompoundId, EntitySearchResultBadgeModel> createSearchResultBadgeModel(@Nonnull Iterable<? extends CommonSearchResultModel> searchResultModel,
      boolean isNavigatorSearch, @Nullable EntityType navigatorRootEntityType,
      @Nonnull SearchAuthorizationCheckContext authorizationContext);

  /**
   * The suggestions of the hits, keyed by the compound id of each hit; hits without data are left out.
   */
  @Nonnull
  ImmutableMap<CompoundId, EntitySuggest> createSearchResultSuggestModel(@Nonnull Iterable<? extends CommonSearchResultModel> searchResultModel,
      @Nonnull AuthorizationCheckContextWithUserId authorizationContext);
}
