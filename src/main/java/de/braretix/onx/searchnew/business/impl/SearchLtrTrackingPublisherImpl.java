/*
 * Builds one message map per tracked search or feedback action, serializes it to JSON with Jackson
 * and sends it as a Kafka record keyed by the search tracking id. trackSearch and trackFeedback
 * only assemble the maps and publish does the sending. publish returns at once when no producer
 * was injected, and it logs instead of throwing when serialization fails.
 */
package de.braretix.onx.searchnew.business.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.authorization.business.AuthorityUtil;
import de.braretix.onx.kafka.impl.KafkaTopics;
import de.braretix.onx.searchnew.business.SearchLtrTrackingPublisher;
import de.braretix.onx.searchnew.business.model.SearchLtrFeedbackTrackingInfo;
import de.braretix.onx.searchnew.business.model.SearchLtrSearchResult;
import de.braretix.onx.searchnew.business.model.SearchLtrSearchTrackingInfo;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.searchnew.shared.model.SearchTrackingAction;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * Publishes the learning to rank tracking as JSON to the Kafka topic just.search.ltr.tracking, keyed by the
 * search tracking id; without Kafka producer nothing is published.
 */
@Service
public class SearchLtrTrackingPublisherImpl implements SearchLtrTrackingPublisher {

  private static final Logger LOG = LoggerFactory.getLogger(SearchLtrTrackingPublisherImpl.class);

  /**
   * One ObjectMapper is reused for every message. It is never reconfigured after construction, and
   * Jackson's ObjectMapper may be shared between threads once configured.
   */
  private final ObjectMapper _objectMapper = new ObjectMapper();

  private final Producer<String, String> _producer;

  /**
   * The producer may be null, so the service can be created without a Kafka producer bean, and
   * publish then drops every message.
   */
  @Autowired
  public SearchLtrTrackingPublisherImpl(@Nullable @Qualifier("KAFKA_STRING_PRODUCER") final Producer<String, String> producer) {
    _producer = producer;
  }

  @Override
  public void trackSearch(final SearchLtrSearchTrackingInfo trackingInfo) {
    // LinkedHashMap keeps the keys in the order put here, and Jackson writes map entries in
    // iteration order. Searches always carry the type USER_PERFORM_SEARCH.
    final Map<String, Object> message = new LinkedHashMap<>();
    message.put("type", SearchTrackingAction.USER_PERFORM_SEARCH.name());
    message.put("timestamp", trackingInfo.getTimestamp().toString());
    message.put("searchTrackingId", trackingInfo.getSearchTrackingId());
    message.put("searchParameters", toMap(trackingInfo.getSearchParameters()));
    message.put("numberOfResults", Integer.valueOf(trackingInfo.getNumberOfResults()));
    message.put("offset", Integer.valueOf(trackingInfo.getOffset()));
    message.put("roles", AuthorityUtil.names(trackingInfo.getRoles()));
    // Each result becomes an {id, features} map. ImmutableMap.of rejects a null id or null
    // features.
    final ImmutableList.Builder<Map<String, Object>> results = ImmutableList.builder();
    for (final SearchLtrSearchResult result : trackingInfo.getResults()) {
      results.add(ImmutableMap.<String, Object>of("id", result.getId(), "features", result.getFeatures()));
    }
    message.put("results", results.build());
    publish(trackingInfo.getSearchTrackingId(), message);
  }

  @Override
  public void trackFeedback(final SearchLtrFeedbackTrackingInfo trackingInfo) {
    final Map<String, Object> message = new LinkedHashMap<>();
    // Unlike trackSearch, the type comes from the tracked action, so each feedback action appears
    // under its own enum name.
    message.put("type", trackingInfo.getAction().name());
    message.put("timestamp", trackingInfo.getTimestamp().toString());
    message.put("searchTrackingId", trackingInfo.getSearchTrackingId());
    message.put("searchResultId", trackingInfo.getSearchResultId());
    publish(trackingInfo.getSearchTrackingId(), message);
  }

  @Nonnull
  private static Map<String, Object> toMap(@Nonnull final SearchParameters parameters) {
    final Map<String, Object> result = new LinkedHashMap<>();
    final FilterType filterType = parameters.getFilterTypeOrAll();
    result.put("text", parameters.getText());
    result.put("filterType", filterType.getName());
    result.put("searchContext", parameters.getSearchContextOrEntirePlatform().name());
    // contextId and sortType are written as JSON null when they are absent.
    result.put("contextId", parameters.getContextId() != null ? parameters.getContextId().asString() : null);
    result.put("sortType", parameters.getSortType() != null ? parameters.getSortType().name() : null);
    // String.valueOf turns a null subfilter into the text "null" rather than a JSON null.
    result.put("subfilter", String.valueOf(parameters.getSubfilter()));
    return result;
  }

  private void publish(@Nonnull final String key, @Nonnull final Map<String, Object> message) {
    // Without a producer the method returns before serializing, so nothing is built or logged.
    if (_producer == null) {
      return;
    }
    try {
      // Kafka's send returns a future that is not waited on here, so delivery outcomes are not
      // seen by this method.
      _producer.send(new ProducerRecord<>(KafkaTopics.SEARCH_LTR_TRACKING_TOPIC, key, _objectMapper.writeValueAsString(message)));
    } catch (final JsonProcessingException e) {
      // Only serialization errors are caught, and the log line includes the whole message map.
      LOG.error("unable to serialize search tracking " + message, e);
    }
  }
}
