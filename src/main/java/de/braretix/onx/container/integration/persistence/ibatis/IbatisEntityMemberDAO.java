/*
 * Reads and changes which persons hold which roles on which entities through the "EntityMember"
 * namespace. Lookups go by entity ids, by person ids, or by entity types combined with roles.
 * Inserts write one row for every entity, person and role combination, and deletes remove rows by
 * entities, persons and optionally roles. forAllMemberRoles hands every row to a consumer instead
 * of collecting a list.
 */
package de.braretix.onx.container.integration.persistence.ibatis;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.integration.persistence.EntityMemberDAO;
import de.braretix.onx.container.integration.persistence.model.DBEntityMemberRole;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;

import java.util.ArrayList;
import java.util.Set;
import java.util.function.Consumer;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * iBATIS implementation of {@link EntityMemberDAO} (namespace "EntityMember"). The selects join the
 * entity (for its type) and the person (for names and state).
 */
@Repository
@ParametersAreNonnullByDefault
public class IbatisEntityMemberDAO implements EntityMemberDAO {

    private final IbatisStatementBuilder _statementBuilder;

    @Autowired
    public IbatisEntityMemberDAO(final StatementBuilderFactory statementBuilderFactory) {
        _statementBuilder = statementBuilderFactory.ibatistStatementBuilder("EntityMember");
    }

    @Override
    public ImmutableList<DBEntityMemberRole> getMemberRolesByEntityIds(final Set<EntityId> entityIds) {
        // Empty input returns an empty list without querying; getMemberRolesByPersonIds does the
        // same.
        if (entityIds.isEmpty()) {
            return ImmutableList.of();
        }
        return _statementBuilder.select("getMemberRolesByEntityIds").partition("entityIds", entityIds).asList();
    }

    @Override
    public ImmutableList<DBEntityMemberRole> getMemberRolesByPersonIds(final Set<PersonId> personIds) {
        if (personIds.isEmpty()) {
            return ImmutableList.of();
        }
        return _statementBuilder.select("getMemberRolesByPersonIds").partition("personIds", personIds).asList();
    }

    @Override
    public ImmutableList<DBEntityMemberRole> getMemberRolesByEntityTypesAndRoles(final Set<EntityType> entityTypes,
            final Set<String> roles) {
        // A row must match both a type and a role, so either set being empty yields an empty list.
        if (entityTypes.isEmpty() || roles.isEmpty()) {
            return ImmutableList.of();
        }
        return _statementBuilder.select("getMemberRolesByEntityTypesAndRoles")
                .param("entityTypes", new ArrayList<>(entityTypes), "roles", new ArrayList<>(roles)).asList();
    }

    @Override
    public ImmutableList<PersonId> getPersonIdsWithRoleInOrder(final EntityId entityId, final String role) {
        // There is no guard here: the query always runs, and the order of the ids is the one the
        // statement produces.
        return _statementBuilder.select("getPersonIdsWithRoleInOrder").param("entityId", entityId, "role", role).asList();
    }

    @Override
    public void insertMemberRoles(final Set<EntityId> entityIds, final Set<PersonId> personIds, final Set<String> roles) {
        // Any empty set leaves no combination, so nothing is inserted.
        if (entityIds.isEmpty() || personIds.isEmpty() || roles.isEmpty()) {
            return;
        }
        // a role the person already has is kept once, with the time it was first given (ON CONFLICT DO NOTHING)
        for (final EntityId entityId : entityIds) {
            // Each combination is one insert: 2 entities, 3 persons and 1 role issue 6 statements.
            for (final PersonId personId : personIds) {
                for (final String role : roles) {
                    _statementBuilder.insert("insertMemberRole").param("entityId", entityId, "personId", personId, "role", role);
                }
            }
        }
    }

    @Override
    public void deleteMemberRoles(final Set<EntityId> entityIds, final Set<PersonId> personIds, @Nullable final Set<String> roles) {
        // A null roles set means all roles of the persons on the entities, while an empty set
        // means none, so it returns early. && binds tighter than ||, so the last test reads roles
        // != null && roles.isEmpty().
        if (entityIds.isEmpty() || personIds.isEmpty() || roles != null && roles.isEmpty()) {
            return;
        }
        // The entity ids go through partition, and the persons, plus the roles when given, travel
        // as fixed extra parameters; when roles is null the statement receives no roles key at
        // all.
        _statementBuilder.delete("deleteMemberRoles").partition("entityIds", entityIds,
                roles != null
                        ? ImmutableMap.of("personIds", new ArrayList<>(personIds), "roles", new ArrayList<>(roles))
                        : ImmutableMap.of("personIds", new ArrayList<>(personIds)));
    }

    @Override
    public void deleteMembersOfEntities(final Set<EntityId> entityIds) {
        if (entityIds.isEmpty()) {
            return;
        }
        // An empty parameter map is passed because this partition call takes the extra parameters
        // along with the ids.
        _statementBuilder.delete("deleteMembersOfEntities").partition("entityIds", entityIds, ImmutableMap.<String, Object>of());
    }

    @Override
    public void deleteMembershipsOfPersons(final Set<PersonId> personIds) {
        if (personIds.isEmpty()) {
            return;
        }
        _statementBuilder.delete("deleteMembershipsOfPersons").partition("personIds", personIds, ImmutableMap.<String, Object>of());
    }

    @Override
    public int forAllMemberRoles(final Consumer<DBEntityMemberRole> consumer) {
        // Rows are handed to the consumer rather than returned as a list, and the method returns
        // what executeWithConsumer returns.
        return _statementBuilder.select("getAllMemberRoles").noParam().executeWithConsumer(consumer);
    }
}
