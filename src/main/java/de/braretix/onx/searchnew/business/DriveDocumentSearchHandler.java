package de.braretix.onx.searchnew.business;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.searchnew.business.model.CompoundId;
import de.braretix.onx.searchnew.shared.model.CommonSearchResultModel;
import de.braretix.onx.searchnew.shared.model.DriveDocumentSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.DriveDocumentSuggest;

import javax.annotation.Nonnull;

/**
 * Builds badges and suggestions of drive documents found by the search.
 */
public interface DriveDocumentSearchHandler {

  /**
   * The badges of the hits, keyed by the compound id of each hit; hits without data are left out.
   */
  @Nonnull
  ImmutableMap<CompoundId, DriveDocumentSearchResultBadgeModel> createSearchResultBadgeModel(@Nonnull Iterable<? extends CommonSearchResultModel> searchResultModel,
      @Nonnull AuthorizationCheckContextWithUserId authorizationContext);

  /**
   * The suggestions of the hits, keyed by the compound id of each hit; hits without data are left out.
   */
  @Nonnull
  ImmutableMap<CompoundId, DriveDocumentSuggest> createSearchResultSuggestModel(@Nonnull Iterable<? extends CommonSearchResultModel> searchResultModel,
      @Nonnull AuthorizationCheckContextWithUserId authorizationContext);
}
