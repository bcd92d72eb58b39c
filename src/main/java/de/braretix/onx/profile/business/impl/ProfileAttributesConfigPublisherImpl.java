/*
 * Publishes the profile attribute configuration to Kafka as one JSON document under the fixed key
 * "DEFAULT", so each record carries the full current set. Publishing runs when the Spring context
 * is refreshed and whenever a configuration-changed event arrives on the event bus.
 * publishDynamicAttributeConfiguration reads all sections and keeps the attributes that are
 * searchable or shown on the badge. It pairs each one with translations of its possible values and
 * wraps it in a ProfileAttributeConfigPublishModel snapshot, which the injected ObjectMapper
 * serializes. With no producer, nothing is read or sent.
 */
package de.braretix.onx.profile.business.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.SetMultimap;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.profile.business.ProfileAttributeTranslationService;
import de.braretix.onx.profile.business.ProfileAttributesConfigPublisher;
import de.braretix.onx.profile.business.ProfileReadWriteDataService;
import de.braretix.onx.profile.business.events.ProfileAttributeConfigurationChangedEvent;
import de.braretix.onx.profile.model.ProfileAttributeConfiguration;
import de.braretix.onx.profile.model.ProfileAttributeSearchType;
import de.braretix.onx.profile.model.ProfileAttributeType;
import de.braretix.onx.profile.model.ProfileAttributesConfiguration;

import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.producer.Callback;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Service;

@ParametersAreNonnullByDefault
@Service
public class ProfileAttributesConfigPublisherImpl implements ProfileAttributesConfigPublisher, ApplicationListener<ContextRefreshedEvent>,
                                                   ServerEventHandler
{
  private static final Logger LOG = LoggerFactory.getLogger(ProfileAttributesConfigPublisherImpl.class);

  /**
   * The producer calls this after an asynchronous send; only a non-null exception, meaning
   * failure, is logged, and there is no retry.
   */
  private static final Callback LOG_ERROR_CALLBACK = new Callback()
  {
    @Override
    public void onCompletion(RecordMetadata metadata, Exception exception)
    {
      if (exception != null)
        LOG.error("Could not publish profile attributes config", exception);
    }
  };

  private final Producer<String, String> _producer;

  private final ProfileReadWriteDataService _profileReadWriteDataService;

  private final ProfileAttributeTranslationService _profileAttributeTranslationService;

  private final ObjectMapper _jucoObjectMapper;

  /**
   * The producer may be null; publishing then returns before loading any configuration or
   * translations.
   */
  @Autowired
  public ProfileAttributesConfigPublisherImpl(@Nullable @Qualifier("KAFKA_STRING_PRODUCER") Producer<String, String> producer,
                                              ProfileReadWriteDataService profileReadWriteDataService,
                                              ProfileAttributeTranslationService profileAttributeTranslationService,
                                              ObjectMapper jucoObjectMapper)
  {
    _producer = producer;
    _profileReadWriteDataService = profileReadWriteDataService;
    _profileAttributeTranslationService = profileAttributeTranslationService;
    _jucoObjectMapper = jucoObjectMapper;
  }

  /**
   * Spring publishes ContextRefreshedEvent when the context is initialized and on each later
   * refresh, so the configuration is sent again every time.
   */
  @Override
  public void onApplicationEvent(ContextRefreshedEvent event)
  {
    publishDynamicAttributeConfiguration();
  }

  @Override
  public void publishDynamicAttributeConfiguration()
  {
    if (_producer == null)
      return;

    LOG.info("Sending dynamic attribute configuration to kafka");

    // All translations are loaded once per publish and then looked up per attribute in
    // getTranslations, rather than queried once per attribute.
    ImmutableSetMultimap<String, String> allProfileAttributeTranslations = _profileAttributeTranslationService.getAllProfileAttributeTranslations();

    ProfileAttributesConfiguration completeConfig = _profileReadWriteDataService.getAttributesConfiguration();
    // Sections are flattened, so section grouping does not appear in the output. The filter is the
    // same badge-or-searchable rule used when attribute values are published.
    ImmutableList<ProfileAttributeConfigPublishModel> attributeConfig = completeConfig.getSections().stream()
                                                                                      .flatMap(sectionCfg -> sectionCfg.getAttributes().stream())
                                                                                      .filter(cfg -> ProfileAttributeSearchType.isSearchable(
                                                                                                             cfg)
                                                                                                     || cfg.isVisibleOnBadgeNullSafe())
                                                                                      .map(cfg -> new ProfileAttributeConfigPublishModel(
                                                                                              cfg,
                                                                                              getTranslations(
                                                                                                      cfg,
                                                                                                      allProfileAttributeTranslations)))
                                                                                      .collect(ImmutableList.toImmutableList());
    sendData(attributeConfig);
  }

  /**
   * Builds, for one attribute, a map from each configured value to that value's translations. A
   * null value list counts as empty, and a value without translations adds no entry, because
   * putAll with an empty set adds nothing. For example, values ["red","blue"], where only "red"
   * has translations {"rot","rouge"}, give {red=[rot, rouge]}.
   */
  @Nonnull
  private SetMultimap<String, String> getTranslations(ProfileAttributeConfiguration cfg, ImmutableSetMultimap<String, String> allProfileAttributeTranslations)
  {
    ImmutableSetMultimap.Builder<String, String> builder = ImmutableSetMultimap.builder();
    Optional.ofNullable(cfg.getValues()).orElse(ImmutableList.of()).forEach(value -> builder.putAll(value, allProfileAttributeTranslations.get(value)));
    return builder.build();
  }

  @Subscribe
  public void onProfileAttributeConfigurationChanged(ProfileAttributeConfigurationChangedEvent event)
  {
    // Any configuration change republishes the whole configuration, not just the attribute that
    // changed.
    publishDynamicAttributeConfiguration();
  }

  private void sendData(ImmutableList<ProfileAttributeConfigPublishModel> attributeConfig)
  {
    if (_producer == null)
      return;
    try
    {
      // Every publish uses the same key, so each record supersedes the previous one for that key.
      // Serialization happens before send is called, so a JsonProcessingException means no record
      // goes out and only the log line at the catch remains.
      _producer.send(new ProducerRecord<>("just.persons.profileAttributesConfig",
                                          "DEFAULT",
                                          _jucoObjectMapper.writeValueAsString(attributeConfig)),
                     LOG_ERROR_CALLBACK);
    }
    catch (JsonProcessingException e)
    {
      LOG.error("Could not publish profile attributes config", e);
    }
  }

  @Override
  public boolean ready()
  {
    return _producer != null;
  }

  /**
   * An immutable snapshot of one attribute's configuration, in the shape that gets serialized.
   * Under default Jackson bean naming, its getters become properties such as type, name,
   * visibleOnBadge, searchable and translatableValues.
   */
  @ParametersAreNonnullByDefault
  static class ProfileAttributeConfigPublishModel
  {
    private final ProfileAttributeType _type;

    private final String _name;

    private final boolean _visibleOnBadge;

    private final boolean _searchable;

    private final boolean _facetable;

    private final boolean _clickable;

    private final boolean _phoneNumber;

    /**
     * Maps each configured value to its translations, as built by getTranslations.
     */
    private final SetMultimap<String, String> _translatableValues;

    /**
     * All flags are worked out once, here. Boolean.TRUE.equals turns a null clickable or
     * phoneNumber setting into false, so only an explicit true publishes as true.
     */
    public ProfileAttributeConfigPublishModel(ProfileAttributeConfiguration cfg, SetMultimap<String, String> translatableValues)
    {
      _type = cfg.getType();
      _name = cfg.getName();
      _visibleOnBadge = cfg.isVisibleOnBadgeNullSafe();
      _searchable = ProfileAttributeSearchType.isSearchable(cfg);
      _facetable = ProfileAttributeSearchType.isFacetable(cfg);
      _clickable = Boolean.TRUE.equals(cfg.isClickable());
      _phoneNumber = Boolean.TRUE.equals(cfg.isPhoneNumber());
      _translatableValues = translatableValues;
    }

    @Nonnull
    public ProfileAttributeType getType()
    {
      return _type;
    }

    @Nonnull
    public String getName()
    {
      return _name;
    }

    public boolean isVisibleOnBadge()
    {
      return _visibleOnBadge;
    }

    public boolean isSearchable()
    {
      return _searchable;
    }

    public boolean isFacetable()
    {
      return _facetable;
    }

    public boolean isClickable()
    {
      return _clickable;
    }

    public boolean isPhoneNumber()
    {
      return _phoneNumber;
    }

    @Nonnull
    public SetMultimap<String, String> getTranslatableValues()
    {
      // Returned exactly as it was passed to the constructor; when it comes from getTranslations,
      // it is an immutable multimap.
      return _translatableValues;
    }
  }
}
