package de.braretix.onx.common.business;

import com.ellebex.toro.common.shared.i18n.SearchProviderConstants;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.i18n.DateFormatter;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;
import de.braretix.onx.common.shared.model.attributes.DynamicEntityAttributesMessages;
import de.braretix.onx.common.shared.model.attributes.SelectOptionMessage;
import de.braretix.onx.common.shared.property.marker.DynamicProperty;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.i18n.EntityMessages;
import de.braretix.onx.container.shared.i18n.NotificationCenterEntityMessages;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.mail.i18n.EntityMails;
import de.braretix.onx.searchnew.shared.model.SearchProviderId;
import de.braretix.onx.workstream.shared.i18n.WorkstreamFilterMessages;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterId;

import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * The translations of the server: proxies of the {@link DynamicProperty} interfaces that read the texts
 * of a locale (from the stored translations, falling back to the default values), some of them per
 * dimension (entity type, workstream filter, dynamic attribute, ...).
 */
public interface I18nService {

    /**
     * What the dimensions of a translated interface are.
     */
    enum DimensionType {
        /**
         * getDimensionType returns one of these constants, or null for an interface registered
         * without dimensions.
         */
        ENTITY_TYPE,
        ENTITY_TYPE_AND_STATUS,
        ENTITY_TYPE_AND_DYNAMIC_ATTRIBUTE,
        ENTITY_TYPE_AND_DYNAMIC_ATTRIBUTE_SELECT,
        /**
         * Texts vary per workstream filter; used with the createProxy overload that takes a
         * WorkstreamFilterId.
         */
        WORKSTREAM_FILTER_IDS,
        /**
         * Texts of the external search providers registered through
         * initSearchProviderSpecificMessages.
         */
        SEARCH_PROVIDERS
    }

    /**
     * Looks up the texts of the given option values of a select attribute of the entity type, in
     * the locale.
     */
    @Nonnull
    Map<String, SelectOptionMessage> getSelectOptionMessagesForAttribute(@Nonnull EntityType type, @Nonnull DynamicAttributeId attributeId,
            @Nonnull Iterable<String> values, @Nonnull String locale);

    /**
     * Texts of one dynamic attribute of the entity type in the locale.
     */
    @Nonnull
    DynamicEntityAttributesMessages getEntityAttributeMessages(@Nonnull EntityType type, @Nonnull DynamicAttributeId attributeId,
            @Nonnull String locale);

    /**
     * Registers the texts of the external search providers.
     */
    void initSearchProviderSpecificMessages(@Nonnull ImmutableSet<SearchProviderId> providerIds);

    /**
     * @return the texts of the interface in the locale
     */
    @Nonnull
    <T extends DynamicProperty> T createProxy(@Nonnull Class<T> interfaceType, @Nonnull String locale);

    /**
     * @param name the name of a registered interface
     * @return the texts of the interface for the entity type in the locale
     */
    @Nonnull
    <T extends DynamicProperty> T createProxy(@Nonnull String name, @Nonnull EntityType entityType, @Nonnull String locale);

    /**
     * Same as the overload taking the interface name, but identifies the interface by its class.
     */
    @Nonnull
    <T extends DynamicProperty> T createProxy(@Nonnull Class<T> interfaceType, @Nonnull EntityType entityType, @Nonnull String locale);

    /**
     * @param dimension the dimension, e.g. the key part of an entity type and attribute
     */
    @Nonnull
    <T extends DynamicProperty> T createProxy(@Nonnull Class<T> interfaceType, @Nonnull String dimension, @Nonnull String locale);

    /**
     * The dimension is a workstream filter instead of an entity type or a free-form string.
     */
    @Nonnull
    <T extends DynamicProperty> T createProxy(@Nonnull Class<T> interfaceType, @Nonnull WorkstreamFilterId dimension, @Nonnull String locale);

    /**
     * @return the dimension type of the interface of the name, null if it has no dimensions
     */
    @CheckForNull
    DimensionType getDimensionType(@Nonnull String name);

    /**
     * Registers an interface without dimensions.
     */
    void initPropertyClassData(@Nonnull Class<? extends DynamicProperty> interfaceType);

    /**
     * Constants of one entity type; getEntityConstants returns them for all entity types at once.
     */
    @Nonnull
    EntityConstants getEntityConstantsByEntityType(@Nonnull EntityType type, @Nonnull String locale);

    /**
     * Immutable map with one entry per entity type.
     */
    @Nonnull
    ImmutableMap<EntityType, EntityConstants> getEntityConstants(@Nonnull String locale);

    /**
     * Messages of one entity type; getEntityMessages returns them for all entity types at once.
     */
    @Nonnull
    EntityMessages getEntityMessagesByEntityType(@Nonnull EntityType type, @Nonnull String locale);

    @Nonnull
    NotificationCenterEntityMessages getNotificationCenterEntityMessagesByEntityType(@Nonnull EntityType type, @Nonnull String locale);

    @Nonnull
    WorkstreamFilterMessages getWorkstreamFilterMessagesByFilter(@Nonnull WorkstreamFilterId filter, @Nonnull String locale);

    @Nonnull
    ImmutableMap<EntityType, EntityMessages> getEntityMessages(@Nonnull String locale);

    @Nonnull
    EntityMails getEntityMailsByEntityType(@Nonnull EntityType type, @Nonnull String locale);

    /**
     * Texts of one provider registered through initSearchProviderSpecificMessages, in the locale.
     */
    @Nonnull
    SearchProviderConstants getSearchProviderMessages(@Nonnull SearchProviderId providerId, @Nonnull String locale);

    /**
     * @return the languages that have translations
     */
    @Nonnull
    ImmutableSet<String> getAvailableLanguages();

    /**
     * @param displayPropertyKeys true to show the keys instead of the texts (for translators)
     * @return the JavaScript that defines the dictionaries of the client for the locale
     */
    @Nonnull
    String getJavaScriptDictionaryString(@Nonnull String locale, boolean displayPropertyKeys);

    @Nonnull
    ServerLocalizedMessages getLocalizedMessages(@Nonnull String locale);

    /**
     * A formatter for dates in the conventions of the locale.
     */
    @Nonnull
    DateFormatter dateFormatter(@Nonnull String locale);
}
