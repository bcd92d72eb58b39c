/*
 * Keeps versioned SCIM field mappings per tenant, publishes them through the producer and writes
 * mapped values into profile attribute blocks. createFieldMapping stores the next version and
 * reads it back. It then clears the values of attributes that the previous version mapped and the
 * new one no longer maps, on that tenant's SCIM-imported profiles, and publishes the new mapping.
 * Attribute writes go through updateProfileAttributeBlock, which groups values by configured
 * section into blocks. ProfileReadWriteDataService then merges those blocks per profile.
 */
package de.braretix.onx.scim.business;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.SetMultimap;

import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.business.model.ImportMethod;
import de.braretix.onx.migration.integration.persistence.PersonImportMappingDAO;
import de.braretix.onx.person.business.PersonReadDataService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.profile.business.ProfileReadWriteDataService;
import de.braretix.onx.profile.business.events.ProfileAttributesChangedEvent;
import de.braretix.onx.profile.model.ProfileAttribute;
import de.braretix.onx.profile.model.ProfileAttributeBlock;
import de.braretix.onx.profile.model.ProfileAttributeConfiguration;
import de.braretix.onx.profile.model.ProfileAttributesConfiguration;
import de.braretix.onx.scim.kafka.ScimFieldMappingProducer;
import de.braretix.onx.scim.model.ScimFieldMapping;
import de.braretix.onx.scim.persistence.ScimFieldMappingMapper;
import de.braretix.onx.scim.persistence.model.DbFieldMapping;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class ScimFieldMappingService
{
    private static final Logger LOG = LoggerFactory.getLogger(ScimFieldMappingService.class);
    private final ScimFieldMappingMapper _fieldMappingMapper;
    private final ScimFieldMappingProducer _producer;
    private final ProfileReadWriteDataService _profileReadWriteDataService;
    private final PersonImportMappingDAO _personImportMappingDAO;
    private final PersonReadDataService _personReadDataService;
    private final JCEventBus _eventBus;

    @Autowired
    public ScimFieldMappingService(
        final ScimFieldMappingMapper fieldMappingMapper,
        final ScimFieldMappingProducer producer,
        final ProfileReadWriteDataService profileReadWriteDataService,
        final PersonImportMappingDAO personImportMappingDAO,
        final PersonReadDataService personReadDataService,
        final JCEventBus eventBus)
    {
        _fieldMappingMapper = fieldMappingMapper;
        _producer = producer;
        _profileReadWriteDataService = profileReadWriteDataService;
        _personImportMappingDAO = personImportMappingDAO;
        _personReadDataService = personReadDataService;
        _eventBus = eventBus;
    }

    @Nonnull
    public ScimFieldMapping createFieldMapping(final TenantId tenantId, final SetMultimap<String, String> fieldMapping, final ProfileId createdBy)
    {
        // The new version is derived from the stored latest one; for example, a latest version of
        // 3 makes this insert version 4.
        final int newLatestVersion = _fieldMappingMapper.latestVersion(tenantId) + 1;
        _fieldMappingMapper.insertFieldMapping(newLatestVersion, tenantId, fieldMapping, createdBy.asPersonId());

        // The row is read back instead of being built from the arguments, so the returned mapping
        // carries the stored version, creation time and creator.
        final DbFieldMapping createdFieldMapping = _fieldMappingMapper.findCurrentByTenantId(tenantId);

        if (createdFieldMapping == null)
        {
            throw new IllegalStateException(String.format("Could not retrieve created fieldmapping for tenant %s", tenantId));
        }

        // Runs after the insert, so the new row is current and the comparison is made against the
        // row the mapper reports as previous.
        removePreviouslyMappedAttributeValues(tenantId, createdFieldMapping);

        final ScimFieldMapping mapping = new ScimFieldMapping(
            tenantId,
            createdFieldMapping.getVersion(),
            createdFieldMapping.getMapping(),
            createdFieldMapping.getCreatedAt(),
            createdFieldMapping.getCreatedBy().toItemId());

        // Publishing comes last, so an exception from the read-back or the cleanup means nothing
        // is published.
        _producer.publish(tenantId, mapping);

        return mapping;
    }

    @CheckForNull
    public ScimFieldMapping getFieldMapping(final TenantId tenantId)
    {
        final DbFieldMapping fieldMapping = _fieldMappingMapper.findCurrentByTenantId(tenantId);
        return fieldMapping == null ? null : toScimFieldMapping(fieldMapping);
    }

    /**
     * Returns the attribute names that previous maps to and current does not. For example,
     * previous {a→x, b→y} and current {a→x} give {y}. If either mapping is null, the result is an
     * empty set.
     */
    @Nonnull
    private Set<String> findRemovedJustAttributes(@Nullable final ScimFieldMapping current, @Nullable final ScimFieldMapping previous)
    {
        if (current == null || previous == null)
        {
            return Set.of();
        }

        final Collection<String> currentValues = current.getMapping().values();
        final Collection<String> previousValues = previous.getMapping().values();


        return previousValues.stream().filter(val -> !currentValues.contains(val)).collect(Collectors.toSet());
    }

    /**
     * Sends the current stored mapping again without creating a new version; if the tenant has
     * none, it only logs a warning.
     */
    public void republishFieldMapping(final TenantId tenantId)
    {
        final ScimFieldMapping fieldMapping = getFieldMapping(tenantId);

        if (fieldMapping == null)
        {
            LOG.warn("Trying to republish non-existent fieldmapping for tenant {}", tenantId);
            return;
        }

        _producer.publish(tenantId, fieldMapping);
    }

    /**
     * Posts one merge and one change event per section. Attributes that fall in two sections
     * therefore cause two merges and two events for the same person.
     */
    public void saveUpdatedProfileAttributes(final Map<String, String> attributes, final ProfileId profileId)
    {
        updateProfileAttributeBlock(attributes).forEach((sectionName, block) -> {
            _profileReadWriteDataService.mergeProfileAttributeBlock(profileId, sectionName, block);
            _eventBus.post(new ProfileAttributesChangedEvent(profileId.asPersonId()));
        });
    }

    /**
     * A person with a null tenant never matches.
     */
    @Nonnull
    private static Predicate<DBPerson> inTenant(final TenantId tenantId)
    {
        return person -> person.getTenantId() != null && person.getTenantId().equals(tenantId);
    }

    @Nonnull
    private ScimFieldMapping toScimFieldMapping(final DbFieldMapping fieldMapping)
    {
        return new ScimFieldMapping(
            fieldMapping.getTenantId(),
            fieldMapping.getVersion(),
            fieldMapping.getMapping(),
            fieldMapping.getCreatedAt(),
            fieldMapping.getCreatedBy().toItemId());
    }

    /**
     * Stops early when there is no previous mapping or no attribute was dropped. Otherwise it
     * takes the SCIM import mappings, loads those persons and keeps only the ones in this tenant
     * before clearing values.
     */
    private void removePreviouslyMappedAttributeValues(final TenantId tenantId,final DbFieldMapping createdFieldMapping)
    {
        final var previousFieldMapping = _fieldMappingMapper.findPreviousByTenantId(tenantId);

        if (previousFieldMapping == null)
        {
            return;
        }

        final Set<String> diff = findRemovedJustAttributes(toScimFieldMapping(createdFieldMapping), toScimFieldMapping(previousFieldMapping));

        if (diff.isEmpty())
        {
            return;
        }

        // The HashSet removes person ids that occur under several import keys, so each person is
        // loaded and updated once.
        final Set<PersonId> importedProfiles = new HashSet<>(_personImportMappingDAO.getAllMappingsForImportMethod(ImportMethod.SCIM).values());

        final var profileIds = _personReadDataService.getPersonsByIds(importedProfiles).values().stream()
            .filter(inTenant(tenantId))
            .map(dbPerson -> dbPerson.getId().asProfileId())
            .collect(Collectors.toSet());

        final var sectionNameToBlock = getBlockMap(diff);

        removePreviouslyMappedAttributeValues(profileIds, sectionNameToBlock);
    }

    /**
     * Performs one merge per profile and section, so P profiles and S sections give P×S merges.
     * Unlike saveUpdatedProfileAttributes, it posts no change events.
     */
    private void removePreviouslyMappedAttributeValues(final Collection<ProfileId> profileIds, final Map<String, ProfileAttributeBlock> sectionNameToBlock)
    {
        profileIds.forEach(profileId -> {
            for (final Map.Entry<String, ProfileAttributeBlock> entry : sectionNameToBlock.entrySet())
            {
                _profileReadWriteDataService.mergeProfileAttributeBlock(profileId, entry.getKey(), entry.getValue());
            }
        });
    }

    /**
     * Maps every name to null, and createOrUpdateProfileAttributeBlock turns a null value into an
     * empty value list. Merging these blocks is how the old values are cleared. A HashMap is used
     * because it accepts null values.
     */
    @Nonnull
    private Map<String, ProfileAttributeBlock> getBlockMap(final Set<String> previouslyMappedAttributes)
    {
        final Map<String, String> nulledAttributes = new HashMap<>();

        previouslyMappedAttributes.forEach(attrName -> nulledAttributes.put(attrName, null));

        return updateProfileAttributeBlock(nulledAttributes);
    }

    /**
     * Names missing from the attributes configuration are logged and skipped. Later attributes of
     * the same section are added to the block built so far, so each section ends up with one
     * block. An attribute with no entry in the section map is grouped under a null key.
     */
    @Nonnull
    private Map<String, ProfileAttributeBlock> updateProfileAttributeBlock(final Map<String, String> attributes)
    {
        final ProfileAttributesConfiguration attributesConfiguration = _profileReadWriteDataService.getAttributesConfiguration();
        final ImmutableMap<String, String> attributesToSectionsMap = attributesConfiguration.getAttributesToSectionsConfigMap();
        final HashMap<String, ProfileAttributeBlock> resultingAttributeBlocksBySectionName = new HashMap<>();

        attributes.forEach((attributeName, attributeValue) -> {

            final ProfileAttributeConfiguration attributeConfig = attributesConfiguration.getAttributeByName(attributeName);

            if (attributeConfig == null)
            {
                LOG.error( "Tried importing values for a profile attribute not present in configuration. Attribute name: {}", attributeName);
                return;
            }

            final String sectionName = attributesToSectionsMap.get(attributeName);
            final ProfileAttributeBlock block = resultingAttributeBlocksBySectionName.get(sectionName);
            final ProfileAttributeBlock updatedBlock = createOrUpdateProfileAttributeBlock(attributeConfig, attributeValue, block);

            resultingAttributeBlocksBySectionName.put(sectionName, updatedBlock);
        });

        return resultingAttributeBlocksBySectionName;
    }

    @Nonnull
    private ProfileAttributeBlock createOrUpdateProfileAttributeBlock(final ProfileAttributeConfiguration conf, @Nullable final String value, @Nullable final ProfileAttributeBlock block)
    {
        // A null or blank value, as StringUtil judges it, becomes an empty list, which clears the
        // attribute; any other value becomes a one-element list.
        final ImmutableList<String> attributeValues = StringUtil.isBlank(value) ? ImmutableList.of() : ImmutableList.of(value);
        final String attributeName = conf.getName();

        // The first attribute of a section starts a new block with a null id.
        if (block == null)
        {
            return ProfileAttributeBlock.builder(null)
                .addAttributeValues(conf, attributeValues)
                .build();
        }

        // Removes null entries and any earlier attribute with the same name, then appends the new
        // one at the end. For example, block [a, b] updated with a gives [b, a'].
        final ImmutableList<ProfileAttribute> attributes = FluentIterable
            .from(block.getAttributes())
            .filter(attribute -> attribute != null && !Objects.equals(attribute.getName(), attributeName))
            .append(new ProfileAttribute(attributeName, conf.getType(), attributeValues))
            .toList();
        return new ProfileAttributeBlock(null, attributes);
    }
}
