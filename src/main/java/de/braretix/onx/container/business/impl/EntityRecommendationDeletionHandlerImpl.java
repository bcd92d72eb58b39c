/*
 * Removes stored recommendations when items are deleted in a cascade. The incoming ids are split
 * by kind: entity ids select the recommendations of those entities, and profile ids are turned
 * into person ids and select the recommendations of those persons. Ids of any other kind are
 * ignored.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.integration.persistence.EntityRecommendationDAO;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.ItemId;

import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link EntityRecommendationDeletionHandler}.
 */
@Service
@ParametersAreNonnullByDefault
public class EntityRecommendationDeletionHandlerImpl implements EntityRecommendationDeletionHandler {

    @Autowired
    private EntityRecommendationDAO _entityRecommendationDAO;

    @Override
    public void handleCascadeDelete(final Set<? extends ItemId> parentIds, final DeletionContext deletionContext) {
        // filter(EntityId.class) keeps only ids of that class, and toSet drops duplicates. Both
        // DAO calls run even when a set is empty, for example when only profiles were deleted.
        final ImmutableSet<EntityId> entityIds = FluentIterable.from(parentIds).filter(EntityId.class).toSet();
        final ImmutableSet<PersonId> personIds = FluentIterable.from(parentIds).filter(ProfileId.class)
                .transform(ProfileId::asPersonId).toSet();
        _entityRecommendationDAO.deleteRecommendationsOfEntities(entityIds);
        _entityRecommendationDAO.deleteRecommendationsOfPersons(personIds);
    }
}
