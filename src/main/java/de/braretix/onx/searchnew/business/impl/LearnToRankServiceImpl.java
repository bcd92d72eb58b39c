/*
 * Fills in the external feature values that Solr's learning to rank features read for a query, and
 * triggers the learning to rank operations of the search service. getExternalFeatureInformation
 * builds the user query and, if known, the user id. train, reset and updateUpcomingFeatures each
 * send a body-less POST through trigger. trigger turns the outcome into a success or failure
 * result instead of throwing.
 */
package de.braretix.onx.searchnew.business.impl;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.searchnew.business.LearnToRankService;
import de.braretix.onx.searchnew.business.model.CompoundId;
import de.braretix.onx.searchnew.shared.model.LearnToRankTriggerResult;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestOperations;

/**
 * Passes the query and the searching user's profile to the learning to rank features of Solr (as efi.user_query
 * and efi.user_id; anonymous searches without user). Training, reset and the update of the upcoming feature store
 * are done by the search service (which publishes the store names in ZooKeeper, see LTRSearchConfiguration); they
 * are triggered by a POST to its internal endpoints /internal/ltr/train, /internal/ltr/reset and
 * /internal/ltr/updateUpcomingFeatures.
 */
@Service
public class LearnToRankServiceImpl implements LearnToRankService {

  /**
   * Map key under which the quoted query is passed to Solr.
   */
  static final String USER_QUERY = "user_query";

  /**
   * Map key under which the searching person's id is passed; it is left out for anonymous
   * searches.
   */
  static final String USER_ID = "user_id";

  private static final Logger LOG = LoggerFactory.getLogger(LearnToRankServiceImpl.class);

  private final String _searchBaseUrl;

  private final RestOperations _restOperations;

  /**
   * The base URL comes from the search service property, with a local default. The RestOperations
   * bean is the one qualified as the default rest template.
   */
  @Autowired
  public LearnToRankServiceImpl(@Value("${just.search.service.baseUrl:http://localhost:8002/search}") final String searchBaseUrl,
      @Qualifier("defaultRestTemplate") final RestOperations restOperations) {
    _searchBaseUrl = searchBaseUrl;
    _restOperations = restOperations;
  }

  @Override
  public ImmutableMap<String, String> getExternalFeatureInformation(final PersonId userId, final String escapedQuery) {
    final ImmutableMap.Builder<String, String> result = ImmutableMap.builder();
    // Double quotes are prefixed with a backslash so the value survives being quoted again. For
    // example, the query ab"c is passed as ab\"c.
    result.put(USER_QUERY, escapedQuery.replace("\"", "\\\""));
    // With a null user, only the query entry is built, so the map has one entry instead of two.
    if (userId != null) {
      result.put(USER_ID, CompoundId.of(userId).toSearchString());
    }
    return result.build();
  }

  @Override
  public LearnToRankTriggerResult train() {
    return trigger("train");
  }

  @Override
  public LearnToRankTriggerResult reset() {
    return trigger("reset");
  }

  @Override
  public LearnToRankTriggerResult updateUpcomingFeatures() {
    return trigger("updateUpcomingFeatures");
  }

  @Nonnull
  private LearnToRankTriggerResult trigger(final String operation) {
    // For example, the operation "train" posts to the base URL followed by /internal/ltr/train.
    final String url = _searchBaseUrl + "/internal/ltr/" + operation;
    try {
      // The POST has no body, and the returned location is ignored; only an exception signals
      // failure.
      _restOperations.postForLocation(url, null);
      LOG.info("Triggered learning to rank operation {} at the search service.", operation);
      return LearnToRankTriggerResult.success();
    } catch (final HttpStatusCodeException e) {
      LOG.warn("Learning to rank operation " + operation + " failed: " + e.getStatusCode(), e);
      final String body = e.getResponseBodyAsString();
      // The failure text is the status code, followed by the response body in parentheses when the
      // body is not empty.
      return LearnToRankTriggerResult.failure(e.getStatusCode() + (body.isEmpty() ? "" : " (" + body + ")"));
    } catch (final RestClientException e) {
      LOG.warn("Learning to rank operation " + operation + " failed", e);
      return LearnToRankTriggerResult.failure(e.getMessage());
    }
  }
}
