package de.braretix.onx.searchnew.business;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Learning to rank support of the search.
 */
public interface LearnToRankService {

  /**
   * The external feature information (Solr "efi" parameters) of a search of the user with the (escaped)
   * query, by feature name.
   */
  @Nonnull
  ImmutableMap<String, String> getExternalFeatureInformation(@Nullable PersonId userId, @Nonnull String escapedQuery);
}
