/*
 * Publishes each profile's badge-visible or searchable attribute values to a Kafka topic, keyed by
 * the numeric profile id, as a JSON object that maps each attribute name to an array of its
 * values. Updates come one person at a time from the event bus, or for every person in batches
 * through publishAllForProfiles. Both paths go through the set-based sendData, which loads
 * attributes for a whole batch in one service call and then sends one record per profile. When no
 * producer is injected, sendData returns at once and ready reports false.
 */
package de.braretix.onx.profile.business.impl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.profile.business.ProfileAttributesChangesPublisher;
import de.braretix.onx.profile.business.ProfileService;
import de.braretix.onx.profile.business.events.ProfileAttributesChangedEvent;
import de.braretix.onx.profile.model.ProfileAttribute;
import de.braretix.onx.profile.model.ProfileAttributeSearchType;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.producer.Callback;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class ProfileAttributesChangesPublisherImpl implements ProfileAttributesChangesPublisher, ServerEventHandler
{
  /**
   * Batch size for publishAllForProfiles; each batch costs one attribute lookup, so 250 persons
   * give batches of 100, 100 and 50.
   */
  private static final int LOAD_PAGE_SIZE = 100;

  private static final Logger LOG = LoggerFactory.getLogger(ProfileAttributesChangesPublisherImpl.class);

  /**
   * The producer calls this when an asynchronous send completes; the exception is non-null only on
   * failure, which is logged and then dropped without a retry.
   */
  private static final Callback LOG_ERROR_CALLBACK = (metadata, exception) ->
                                                   {
                                                     if (exception != null)
                                                       LOG.error("Could not publish DynamicProfileAttributesChangedEvent", exception);
                                                   };

  private final Producer<String, String> _producer;

  private final ProfileService _profileService;

  private final PersonService _personService;

  @Autowired
  public ProfileAttributesChangesPublisherImpl(@Nullable @Qualifier("KAFKA_STRING_PRODUCER") Producer<String, String> producer,
                                               ProfileService profileService,
                                               PersonService personService)
  {
    _producer = producer;
    _profileService = profileService;
    _personService = personService;
  }

  @Subscribe
  @AllowConcurrentEvents
  public void onDynamicProfileAttributesChanged(ProfileAttributesChangedEvent event)
  {
    // The event carries a person id, which is mapped to its profile id and published as a
    // one-element batch.
    sendData(ImmutableSet.of(event.getPersonId().asProfileId()));
  }

  @VisibleForTesting
  void sendData(Set<ProfileId> profileIds)
  {
    if (_producer == null)
      return;

    // One lookup serves the whole batch, filtered by the same badge-or-searchable rule that the
    // config publisher applies.
    ImmutableListMultimap<ProfileId, ProfileAttribute> attributes = _profileService.getVisibleAttributesForInternalUseOnly(profileIds,
                                                                                                                           cfg -> cfg.isVisibleOnBadgeNullSafe()
                                                                                                                                  || ProfileAttributeSearchType.isSearchable(cfg));
    // An id with no matching attributes gets an empty list from the multimap rather than null, so
    // that profile is still sent.
    profileIds.stream().forEach(id -> sendData(id, attributes.get(id)));
  }

  @VisibleForTesting
  void sendData(ProfileId profileId, Collection<ProfileAttribute> attributes)
  {
    if (_producer == null)
      return;
    JSONObject json = new JSONObject();
    try
    {
      String value;
      // No attributes yields a record whose value is null rather than an empty JSON object.
      if (attributes.isEmpty())
      {
        value = null;
      }
      else
      {
        // Attributes that share a name are merged into one array: "skills" with ["a"] followed by
        // "skills" with ["b"] gives {"skills":["a","b"]}.
        for (ProfileAttribute attr : attributes)
        {
          JSONArray attributeValues = json.optJSONArray(attr.getName());
          if (attributeValues == null)
          {
            attributeValues = new JSONArray();
          }
          attr.getValues().forEach(attributeValues::put);
          json.put(attr.getName(), attributeValues);
        }
        value = json.toString();
      }
      // The key is the decimal profile id. The send is asynchronous, so failures surface only in
      // LOG_ERROR_CALLBACK.
      _producer.send(new ProducerRecord<>("just.persons.profileAttributes",
                                          Long.toString(profileId.getId()),
                                          value),
                     LOG_ERROR_CALLBACK);
    }
    catch (JSONException e)
    {
      // A JSONException while building the object skips the send for this profile only, and the
      // caller's loop goes on with the rest of the batch.
      LOG.error("Could not publish DynamicProfileAttributesChangedEvent", e);
    }
  }

  @Override
  public boolean ready()
  {
    return _producer != null;
  }

  @Override
  public void publishAllForProfiles()
  {
    List<PersonId> allPersonIds = _personService.getAllPersonIds(false, 0, Integer.MAX_VALUE);
    List<List<PersonId>> partitions = Lists.partition(allPersonIds, LOAD_PAGE_SIZE);
    for (List<PersonId> personIds : partitions)
    {
      // Collecting to a set drops ids repeated within a batch.
      sendData(personIds.stream()
                        .map(PersonId::asProfileId)
                        .collect(Collectors.toSet()));
    }
  }
}
