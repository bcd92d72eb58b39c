package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.migration.integration.persistence.EntityImportDAO;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Maps the external id of an entity that the entity import created (e.g. the name of a group of the directory) to
 * the id of that entity.
 */
@ParametersAreNonnullByDefault
public class ImportedEntityIdMapper implements IdMapper<EntityId> {

    private final EntityImportDAO<String> _entityImportDAO;

    @Autowired
    public ImportedEntityIdMapper(final EntityImportDAO<String> entityImportDAO) {
        _entityImportDAO = entityImportDAO;
    }

    @Override
    public ImmutableSet<EntityId> getIdsByExternalKeys(final String key) {
        final EntityId entityId = _entityImportDAO.getInternalId(key);
        // A key without a mapping gives an empty set, not null. The result never holds more than
        // one id.
        return entityId == null ? ImmutableSet.of() : ImmutableSet.of(entityId);
    }
}
