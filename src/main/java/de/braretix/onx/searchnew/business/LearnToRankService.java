package de.braretix.onx.searchnew.business;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.searchnew.shared.model.LearnToRankTriggerResult;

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

  /**
   * Triggers a training of the re-ranking model from the tracked searches (super admin).
   */
  @Nonnull
  LearnToRankTriggerResult train();

  /**
   * Triggers a reset of the learning to rank stores (super admin).
   */
  @Nonnull
  LearnToRankTriggerResult reset();

  /**
   * Triggers an update of the feature store whose features are logged for the next training (super admin).
   */
  @Nonnull
  LearnToRankTriggerResult updateUpcomingFeatures();
}
