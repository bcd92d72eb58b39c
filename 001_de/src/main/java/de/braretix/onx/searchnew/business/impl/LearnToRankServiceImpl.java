package de.braretix.onx.searchnew.business.impl;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.searchnew.business.LearnToRankService;
import de.braretix.onx.searchnew.business.model.CompoundId;

import org.springframework.stereotype.Service;

/**
 * Passes the query and the searching user's profile to the learning to rank features of Solr (as efi.user_query
 * and efi.user_id; anonymous searches without user).
 */
@Service
public class LearnToRankServiceImpl implements LearnToRankService {

  static final String USER_QUERY = "user_query";

  static final String USER_ID = "user_id";

  @Override
  public ImmutableMap<String, String> getExternalFeatureInformation(final PersonId userId, final String escapedQuery) {
    final ImmutableMap.Builder<String, String> result = ImmutableMap.builder();
    result.put(USER_QUERY, escapedQuery.replace("\"", "\\\""));
    if (userId != null) {
      result.put(USER_ID, CompoundId.of(userId).toSearchString());
    }
    return result.build();
  }
}
