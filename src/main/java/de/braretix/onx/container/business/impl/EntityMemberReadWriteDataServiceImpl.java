/*
 * Reads and writes entity memberships through the DAO, keeping two caches of raw role rows: one
 * keyed by entity id and one keyed by person id. Cache keys are the ids' string form. Reads fetch
 * the rows from the cache, load the misses from the DAO in one batch and cache those too. The rows
 * are then grouped into one member per entity and person pair. Every write first changes the DAO
 * and then invalidates the entries of both caches for the persons and entities involved, so the
 * next read reloads them.
 */
package de.braretix.onx.container.business.impl;

import com.ellebex.toro.cache.ehcache.EhCacheName;
import com.ellebex.toro.cache.ehcache.EhcacheClient;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Sets;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.EntityMemberReadWriteDataService;
import de.braretix.onx.container.integration.persistence.EntityMemberDAO;
import de.braretix.onx.container.integration.persistence.model.DBEntityMemberRole;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMember;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberWithEntityType;
import de.braretix.onx.container.shared.model.EntityMemberWithPerson;
import de.braretix.onx.container.shared.model.EntityType;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Memberships over the {@link EntityMemberDAO}. The stored rows are cached per entity and per
 * person ({@link EntityMemberEhCacheName}); every read builds new member objects from them.
 */
@Service
@ParametersAreNonnullByDefault
public class EntityMemberReadWriteDataServiceImpl implements EntityMemberReadWriteDataService {

    /**
     * The caches of this service.
     */
    public enum EntityMemberEhCacheName implements EhCacheName {
        /** the role rows of an entity, by entity id */
        ROLES_BY_ENTITY("entityMember.rolesByEntity"),
        /** the role rows of a person, by person id */
        ROLES_BY_PERSON("entityMember.rolesByPerson");

        /**
         * The Ehcache cache name that the client uses for this cache.
         */
        private final String _cacheName;

        EntityMemberEhCacheName(final String cacheName) {
            _cacheName = cacheName;
        }

        @Override
        public String getCacheName() {
            return _cacheName;
        }
    }

    /**
     * Loads and changes the role rows.
     */
    private final EntityMemberDAO _entityMemberDAO;

    /**
     * Holds both role-row caches that this class reads and invalidates.
     */
    private final EhcacheClient _cache;

    @Autowired
    public EntityMemberReadWriteDataServiceImpl(final EntityMemberDAO entityMemberDAO, final EhcacheClient cache) {
        _entityMemberDAO = entityMemberDAO;
        _cache = cache;
    }

    /**
     * The rows per key, from the cache or loaded (keys without rows get an empty list).
     */
    @Nonnull
    private <K> Map<K, ImmutableList<DBEntityMemberRole>> getRows(final EntityMemberEhCacheName cacheName, final Set<K> keys,
            final Function<Set<K>, ImmutableList<DBEntityMemberRole>> loader, final Function<DBEntityMemberRole, K> keyOfRow) {
        // Cache keys are strings, so this map turns the cached string keys back into the typed
        // ids. It requires the ids to have distinct string forms.
        final ImmutableMap<String, K> keysByString = Maps.uniqueIndex(keys, Object::toString);
        final ImmutableMap<String, ImmutableList<DBEntityMemberRole>> cached = _cache.getAll(cacheName, keysByString.keySet());
        final Map<K, ImmutableList<DBEntityMemberRole>> result = Maps.newHashMap();
        for (final Map.Entry<String, ImmutableList<DBEntityMemberRole>> entry : cached.entrySet()) {
            result.put(keysByString.get(entry.getKey()), entry.getValue());
        }
        // The keys missing from the cache. The difference is copied because the result map keeps
        // changing while they are loaded.
        final Set<K> toLoad = Sets.difference(keys, result.keySet()).immutableCopy();
        if (!toLoad.isEmpty()) {
            final ImmutableListMultimap<K, DBEntityMemberRole> loaded =
                    Multimaps.index(loader.apply(toLoad), keyOfRow::apply);
            final Map<String, ImmutableList<DBEntityMemberRole>> toCache = Maps.newHashMap();
            for (final K key : toLoad) {
                // A key with no loaded rows gets an empty list from the multimap. That empty list
                // is cached as well, so an entity or person without members is not reloaded on
                // each read.
                final ImmutableList<DBEntityMemberRole> rows = loaded.get(key);
                result.put(key, rows);
                toCache.put(key.toString(), rows);
            }
            // Only the freshly loaded keys are written back; entries that were already cached stay
            // untouched.
            _cache.putAll(cacheName, toCache);
        }
        return result;
    }

    @Nonnull
    private Map<EntityId, ImmutableList<DBEntityMemberRole>> getRowsByEntityIds(final Set<EntityId> entityIds) {
        // The set is copied first, so getRows works on a fixed copy of the caller's set. Loaded
        // rows are grouped by their entity id.
        return getRows(EntityMemberEhCacheName.ROLES_BY_ENTITY, ImmutableSet.copyOf(entityIds),
                _entityMemberDAO::getMemberRolesByEntityIds, DBEntityMemberRole::getEntityId);
    }

    @Nonnull
    private Map<PersonId, ImmutableList<DBEntityMemberRole>> getRowsByPersonIds(final Set<PersonId> personIds) {
        // The same path as for entities, but the rows are loaded by person id and grouped by
        // person id.
        return getRows(EntityMemberEhCacheName.ROLES_BY_PERSON, ImmutableSet.copyOf(personIds),
                _entityMemberDAO::getMemberRolesByPersonIds, DBEntityMemberRole::getPersonId);
    }

    /**
     * The rows grouped into one member per entity and person, in the order of the rows.
     */
    @Nonnull
    private static ImmutableList<EntityMemberWithPerson> toMembersWithPerson(final Collection<DBEntityMemberRole> rows) {
        // An entity can store one row per role, so several rows can make one member. The first row
        // supplies the entity, person, name and active state.
        final Map<List<Object>, List<DBEntityMemberRole>> grouped = group(rows);
        final ImmutableList.Builder<EntityMemberWithPerson> result = ImmutableList.builder();
        for (final List<DBEntityMemberRole> memberRows : grouped.values()) {
            final DBEntityMemberRole first = memberRows.get(0);
            final EntityMemberWithPerson member = new EntityMemberWithPerson(first.getEntityId(), first.getPersonId(),
                    roles(memberRows), null, first.getFirstName(), first.getLastName());
            member.setActive(first.isActive());
            result.add(member);
        }
        return result.build();
    }

    @Nonnull
    private static ImmutableList<EntityMemberWithEntityType> toMembersWithEntityType(final Collection<DBEntityMemberRole> rows) {
        final ImmutableList.Builder<EntityMemberWithEntityType> result = ImmutableList.builder();
        // Grouping works as for members with person, but the first row gives the entity type
        // instead of name and active state.
        for (final List<DBEntityMemberRole> memberRows : group(rows).values()) {
            final DBEntityMemberRole first = memberRows.get(0);
            result.add(new EntityMemberWithEntityType(first.getEntityId(), first.getEntityType(), first.getPersonId(),
                    roles(memberRows), null));
        }
        return result.build();
    }

    @Nonnull
    private static Map<List<Object>, List<DBEntityMemberRole>> group(final Collection<DBEntityMemberRole> rows) {
        // Linked keeps the order in which the pairs first appear. For example, rows (E1,P1,ADMIN),
        // (E1,P2,…), (E1,P1,CO_ADMIN) give P1 with {ADMIN, CO_ADMIN} first and then P2.
        final Map<List<Object>, List<DBEntityMemberRole>> result = new LinkedHashMap<>();
        for (final DBEntityMemberRole row : rows) {
            result.computeIfAbsent(ImmutableList.<Object>of(row.getEntityId(), row.getPersonId()), k -> new java.util.ArrayList<>())
                    .add(row);
        }
        return result;
    }

    @Nonnull
    private static ImmutableSet<EntityMemberRole> roles(final Collection<DBEntityMemberRole> rows) {
        // Rows without a role are dropped from the set. A member whose rows all lack a role still
        // appears, with an empty role set.
        return FluentIterable.from(rows).transform(DBEntityMemberRole::getMemberRole).filter(r -> r != null).toSet();
    }

    @Nonnull
    private static ImmutableSet<String> roleNames(final Set<EntityMemberRole> roles) {
        // Turns roles into the names that the DAO takes.
        return FluentIterable.from(roles).transform(EntityMemberRole::getName).toSet();
    }

    @Override
    public ImmutableListMultimap<EntityId, EntityMemberWithPerson> getByEntityIds(final Set<EntityId> entityIds) {
        // Returns at once for an empty set, so the cache and DAO are not called.
        if (entityIds.isEmpty()) {
            return ImmutableListMultimap.of();
        }
        final Map<EntityId, ImmutableList<DBEntityMemberRole>> rows = getRowsByEntityIds(entityIds);
        final ImmutableListMultimap.Builder<EntityId, EntityMemberWithPerson> result = ImmutableListMultimap.builder();
        // Iterates the requested ids, not the loaded map, so the result follows the caller's set.
        // An id without rows adds no entry.
        for (final EntityId entityId : entityIds) {
            result.putAll(entityId, toMembersWithPerson(rows.getOrDefault(entityId, ImmutableList.of())));
        }
        return result.build();
    }

    @Override
    public ImmutableList<EntityMemberWithPerson> getEntityMemberByEntityId(final EntityId entityId) {
        // The multimap's get returns an empty list for an entity without members, never null.
        return getByEntityIds(ImmutableSet.of(entityId)).get(entityId);
    }

    @Override
    public ImmutableList<EntityMemberWithEntityType> getEntityMembersByPersonId(final PersonId personId) {
        // The multimap's get returns an empty list for a person without memberships, never null.
        return getByPersonIds(ImmutableSet.of(personId)).get(personId);
    }

    @Override
    public ImmutableListMultimap<PersonId, EntityMemberWithEntityType> getByPersonIds(final Set<PersonId> personIds) {
        // Returns at once for an empty set, so the cache and DAO are not called.
        if (personIds.isEmpty()) {
            return ImmutableListMultimap.of();
        }
        final Map<PersonId, ImmutableList<DBEntityMemberRole>> rows = getRowsByPersonIds(personIds);
        final ImmutableListMultimap.Builder<PersonId, EntityMemberWithEntityType> result = ImmutableListMultimap.builder();
        for (final PersonId personId : personIds) {
            result.putAll(personId, toMembersWithEntityType(rows.getOrDefault(personId, ImmutableList.of())));
        }
        return result.build();
    }

    @Override
    public ImmutableSetMultimap<EntityId, PersonId> getMembersByEntityTypesAndRoles(final Set<EntityType> entityTypes,
            final Set<EntityMemberRole> roles) {
        final ImmutableSetMultimap.Builder<EntityId, PersonId> result = ImmutableSetMultimap.builder();
        // This query goes to the DAO directly and neither reads nor fills the caches.
        for (final DBEntityMemberRole row : _entityMemberDAO.getMemberRolesByEntityTypesAndRoles(entityTypes, roleNames(roles))) {
            result.put(row.getEntityId(), row.getPersonId());
        }
        return result.build();
    }

    @Override
    public int forAllEntityMembers(final Consumer<EntityMember> consumer) {
        // Yields one member per stored row, each holding a single role. A person with two roles in
        // an entity is therefore passed to the consumer twice, and rows without a role are
        // skipped. The count returned is the DAO's.
        return _entityMemberDAO.forAllMemberRoles(row -> {
            final EntityMemberRole role = row.getMemberRole();
            if (role != null) {
                consumer.accept(new EntityMember(row.getEntityId(), row.getPersonId(), ImmutableSet.of(role)));
            }
        });
    }

    @Override
    public ImmutableList<PersonId> getPersonIdsWithRoleInOrder(final EntityId entityId, final EntityMemberRole role) {
        // Passes the role's name to the DAO, which supplies the order of the person ids; no cache
        // is used.
        return _entityMemberDAO.getPersonIdsWithRoleInOrder(entityId, role.getName());
    }

    @Override
    public void persistMemberRoles(final Set<EntityId> entityIds, final Set<PersonId> personIds, final Set<EntityMemberRole> roles) {
        // Null is passed as the role names here, where merge passes a set. The given roles are
        // inserted after that.
        _entityMemberDAO.deleteMemberRoles(entityIds, personIds, null);
        _entityMemberDAO.insertMemberRoles(entityIds, personIds, roleNames(roles));
        // Invalidation follows both writes, so the next read loads the rows they produced.
        invalidateCache(personIds, entityIds);
    }

    @Override
    public void mergeMemberRoles(final Set<EntityId> entityIds, final Set<PersonId> personIds,
            final Set<EntityMemberRole> rolesToRemove, final Set<EntityMemberRole> rolesToAdd) {
        _entityMemberDAO.deleteMemberRoles(entityIds, personIds, roleNames(rolesToRemove));
        // A role in both sets is removed and not added again. For example, remove {ADMIN} with add
        // {ADMIN, CO_ADMIN} deletes ADMIN and inserts only CO_ADMIN.
        _entityMemberDAO.insertMemberRoles(entityIds, personIds, roleNames(Sets.difference(rolesToAdd, rolesToRemove)));
        invalidateCache(personIds, entityIds);
    }

    @Override
    public void deleteMembersOfEntities(final Set<EntityId> entityIds) {
        // The members are read before the delete because the persons whose cached rows must go
        // can't be found once the rows are gone.
        final ImmutableSet<PersonId> persons = FluentIterable.from(getByEntityIds(entityIds).values())
                .transform(EntityMember::getPersonId).toSet();
        _entityMemberDAO.deleteMembersOfEntities(entityIds);
        invalidateCache(persons, entityIds);
    }

    @Override
    public void deleteMembershipsOfPersons(final Set<PersonId> personIds) {
        // The memberships are read before the delete, because afterwards the entities whose cached
        // rows must go can't be found.
        final ImmutableSet<EntityId> entities = FluentIterable.from(getByPersonIds(personIds).values())
                .transform(EntityMember::getEntityId).toSet();
        _entityMemberDAO.deleteMembershipsOfPersons(personIds);
        invalidateCache(personIds, entities);
    }

    @Override
    public void invalidateCache(final Set<PersonId> personIds, final Set<EntityId> entityIds) {
        final Set<String> entityKeys = Sets.newHashSet(FluentIterable.from(entityIds).transform(Object::toString));
        if (!personIds.isEmpty()) {
            // Only person rows still in the cache are consulted. A person whose rows are not
            // cached adds no entity keys.
            final ImmutableSet<String> personKeys = FluentIterable.from(personIds).transform(Object::toString).toSet();
            // the rows of the entities of the persons hold their names and state as well
            final ImmutableMap<String, ImmutableList<DBEntityMemberRole>> cachedRows =
                    _cache.getAll(EntityMemberEhCacheName.ROLES_BY_PERSON, personKeys);
            for (final ImmutableList<DBEntityMemberRole> rows : cachedRows.values()) {
                for (final DBEntityMemberRole row : rows) {
                    entityKeys.add(row.getEntityId().toString());
                }
            }
            // The person entries are removed only after they were read for their entity ids;
            // removing them first would leave nothing to read.
            _cache.removeAll(EntityMemberEhCacheName.ROLES_BY_PERSON, personKeys);
        }
        if (!entityKeys.isEmpty()) {
            _cache.removeAll(EntityMemberEhCacheName.ROLES_BY_ENTITY, entityKeys);
        }
    }
}
