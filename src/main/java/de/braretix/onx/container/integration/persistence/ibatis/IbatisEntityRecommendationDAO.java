/*
 * Reads, adds and removes recommendations of an entity to receiving persons through the
 * "EntityRecommendation" namespace. A single recommendation is addressed by entity id and receiver
 * id; the bulk deletes clear them by entity or by person.
 */
package de.braretix.onx.container.integration.persistence.ibatis;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.integration.persistence.EntityRecommendationDAO;
import de.braretix.onx.container.server.shared.model.EntityRecommendation;
import de.braretix.onx.container.shared.model.EntityId;

import java.util.ArrayList;
import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * iBATIS implementation of {@link EntityRecommendationDAO} (namespace "EntityRecommendation").
 */
@Repository
@ParametersAreNonnullByDefault
public class IbatisEntityRecommendationDAO implements EntityRecommendationDAO {

    private final IbatisStatementBuilder _statementBuilder;

    @Autowired
    public IbatisEntityRecommendationDAO(final StatementBuilderFactory statementBuilderFactory) {
        _statementBuilder = statementBuilderFactory.ibatistStatementBuilder("EntityRecommendation");
    }

    @Override
    public EntityRecommendation getRecommendationById(final EntityId entityId, final PersonId receiverId) {
        // Looks up by the entity and receiver pair, the same pair that deleteRecommendation uses.
        return _statementBuilder.select("getRecommendation").param("entityId", entityId, "receiverId", receiverId).asObject();
    }

    @Override
    public ImmutableSet<PersonId> getReceivers(final EntityId entityId, final Set<PersonId> receiverIds) {
        // An empty receiver set returns an empty set without querying.
        if (receiverIds.isEmpty()) {
            return ImmutableSet.of();
        }
        // The receiver ids go through partition, with the one entity id passed alongside them as a
        // fixed extra parameter.
        return _statementBuilder.select("getReceivers")
                .partition("receiverIds", receiverIds, ImmutableMap.of("entityId", entityId)).asSet();
    }

    @Override
    public void insertRecommendation(final EntityRecommendation recommendation) {
        // The whole recommendation object is the parameter, so the statement reads its fields
        // directly; nothing is returned or set on it.
        _statementBuilder.insert("insertRecommendation").param(recommendation);
    }

    @Override
    public void deleteRecommendation(final EntityId entityId, final PersonId receiverId) {
        _statementBuilder.delete("deleteRecommendation").param("entityId", entityId, "receiverId", receiverId);
    }

    @Override
    public void deleteRecommendationsOfEntities(final Set<EntityId> entityIds) {
        // Empty input returns without a statement; the set is copied into a list for the
        // statement, as in deleteRecommendationsOfPersons.
        if (entityIds.isEmpty()) {
            return;
        }
        _statementBuilder.delete("deleteRecommendationsOfEntities").param("entityIds", new ArrayList<>(entityIds));
    }

    @Override
    public void deleteRecommendationsOfPersons(final Set<PersonId> personIds) {
        if (personIds.isEmpty()) {
            return;
        }
        _statementBuilder.delete("deleteRecommendationsOfPersons").param("personIds", new ArrayList<>(personIds));
    }
}
