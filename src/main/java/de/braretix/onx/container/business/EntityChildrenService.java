package de.braretix.onx.container.business;

import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.InheritsRole;
import de.braretix.onx.searchnew.business.EntityChildrenSearchService;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Children and parents of entities: the search based queries of {@link EntityChildrenSearchService}
 * and the hierarchy as stored in the entity links of the database. All results here are transitive
 * (children of children, parents of parents).
 */
public interface EntityChildrenService extends EntityChildrenSearchService {

    /**
     * All descendants of each of the given entities, by parent id.
     */
    @Nonnull
    ImmutableSetMultimap<EntityId, EntityId> getAllEntityChildrenByParentIds(@Nonnull Set<EntityId> parentIds);

    /**
     * All ancestors of each of the given entities, by child id.
     */
    @Nonnull
    ImmutableSetMultimap<EntityId, EntityId> getAllEntityParents(@Nonnull Set<EntityId> childIds);

    /**
     * The descendants of each of the given entities that inherit its members, by parent id.
     */
    @Nonnull
    ImmutableSetMultimap<EntityId, EntityId> getMemberInheritedEntityChildrenByParentIds(@Nonnull Set<EntityId> parentIds);

    /**
     * The descendants of each of the given entities that inherit its administrators, by parent id.
     */
    @Nonnull
    ImmutableSetMultimap<EntityId, EntityId> getAdminInheritedEntityChildrenByParentIds(@Nonnull Set<EntityId> parentIds);

    /**
     * The descendants of each of the given entities that inherit the given role from it, by parent id.
     *
     * @param entityTypes the types of the children to return; null for all entity types
     */
    @Nonnull
    ImmutableSetMultimap<EntityId, EntityId> getInheritedEntityChildrenByParentIds(@Nonnull Set<EntityId> parentIds,
            @Nullable Set<EntityType> entityTypes, @Nonnull InheritsRole inheritsRole);

    /**
     * The ancestors of each of the given entities that bequeath the given role to it (along links
     * that inherit the role), by child id.
     */
    @Nonnull
    ImmutableSetMultimap<EntityId, EntityId> getBequeathingEntityParentsByChildIds(@Nonnull Set<EntityId> childIds,
            @Nonnull InheritsRole inheritsRole);
}
