/*
 * Publishes mappings from person id to external id as Kafka records on the topic
 * "just.persons.externalId", keyed by the person id's string. Each value is a JSON object built
 * from the external id split at its first '@', an optional configured field id and the current
 * import tenant. Removing a mapping sends a null value for the key. publishAllMappings reads every
 * stored mapping from the import mapping DAO and resends it between beginRefill and finishRefill.
 * When no producer bean is injected, every method returns without sending anything and ready()
 * reports false.
 */
package de.braretix.onx.person.business.impl;

import com.google.common.base.Supplier;

import de.braretix.kafka.client.KafkaCleaningProducer;
import de.braretix.kafka.client.KafkaCleaningProducerState;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.integration.persistence.PersonImportMappingDAO;
import de.braretix.onx.person.business.PersonExternalIdPublisher;

import java.util.Map;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang.StringUtils;
import org.apache.kafka.clients.producer.Callback;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@ParametersAreNonnullByDefault
@Service
public class PersonExternalIdPublisherImpl implements PersonExternalIdPublisher {

  private static final Logger LOG = LoggerFactory.getLogger(PersonExternalIdPublisherImpl.class);
  /**
   * Sending is asynchronous, so a failure only reaches this callback and is logged. The publish
   * methods never see it.
   */
  private static final Callback LOG_ERROR_CALLBACK =
      (metadata, exception) -> {
        if (exception != null) {
          LOG.error("Could not publish PersonDataChangedEvent", exception);
        }
      };

  /**
   * Null when no producer qualified as KAFKA_STRING_PRODUCER is available. Each public method
   * checks for this first.
   */
  private final KafkaCleaningProducer<String, String> _producer;

  private final PersonImportMappingDAO _personImportMappingDAO;
  /**
   * Comes from the property externalId and defaults to an empty string. When it is empty, the
   * fieldId key is left out of the JSON.
   */
  private final String _externalIdField;
  private final Supplier<TenantId> _tenantIdSupplier;

  @Autowired
  public PersonExternalIdPublisherImpl(
      @Nullable @Qualifier("KAFKA_STRING_PRODUCER")
          final KafkaCleaningProducer<String, String> producer,
      @Nullable @Value("${externalId:}") final String externalIdField,
      final PersonImportMappingDAO personImportMappingDAO,
      @Qualifier("importTenantIdSupplier") final Supplier<TenantId> importTenantIdSupplier) {
    _producer = producer;
    _personImportMappingDAO = personImportMappingDAO;
    _externalIdField = externalIdField;
    _tenantIdSupplier = importTenantIdSupplier;
  }

  @Override
  public void publishMapping(final PersonId personId, final String externalId) {
    if (_producer == null) {
      return;
    }
    // A limit of 2 splits only at the first '@'. "abc@dom" gives externalId "abc" and domain
    // "dom", "a@b@c" gives "a" and "b@c", and "abc" gives one element, so no domain key is
    // written.
    final String[] strings = externalId.split("@", 2);
    final JSONObject json = new JSONObject();
    try {
      json.put("externalId", strings[0]);
      if (strings.length > 1) {
        json.put("domain", strings[1]);
      }
      if (!StringUtils.isEmpty(_externalIdField)) {
        json.put("fieldId", _externalIdField);
      }
      // The tenant is read from the supplier on each call, not once at construction.
      json.put("tenantId", _tenantIdSupplier.get().asString());

      _producer.send(
          new ProducerRecord<>("just.persons.externalId", personId.toString(), json.toString()),
          LOG_ERROR_CALLBACK);
    } catch (final JSONException e) {
      LOG.error("Could not publish externalId mapping", e);
    }
  }

  @Override
  public void deleteMapping(final PersonId personId) {
    if (_producer == null) {
      return;
    }

    // The null value under the person's key is the record Kafka treats as a tombstone on compacted
    // topics, marking the mapping as removed.
    _producer.send(
        new ProducerRecord<>("just.persons.externalId", personId.toString(), null),
        LOG_ERROR_CALLBACK);
  }

  @Override
  public void publishAllMappings() {
    if (_producer == null) {
      return;
    }
    // The map is keyed by external id with the person id as the value, so the arguments are
    // swapped when passed to publishMapping below.
    final Map<String, PersonId> mappings = _personImportMappingDAO.getAllMappings();

    // Every mapping is sent through the same producer between beginRefill and finishRefill on the
    // state that beginRefill returns.
    final KafkaCleaningProducerState<String> producerState =
        _producer.beginRefill("just.persons.externalId");
    for (final Map.Entry<String, PersonId> entry : mappings.entrySet()) {
      publishMapping(entry.getValue(), entry.getKey());
    }
    producerState.finishRefill();
  }

  @Override
  public boolean ready() {
    return _producer != null;
  }
}
