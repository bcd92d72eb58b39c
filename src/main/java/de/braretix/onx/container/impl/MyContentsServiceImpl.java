/*
 * Builds the user's entity lists in two ways: entities where the user holds a role with member
 * rights, grouped by type, and entities of one type the user subscribed to. Both paths collect
 * entity ids and hand them to getVisibleSorted. That method loads the entities, keeps those of the
 * wanted types, lets the authorization context drop the ones the user may not read in detail, and
 * returns the rest as MyContentEntity values sorted by name.
 */
package de.braretix.onx.container.impl;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Ordering;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.container.MyContentsService;
import de.braretix.onx.container.business.EntityMemberService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRoles;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.MyContentEntity;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.like.business.LikeReadDataService;
import de.braretix.onx.like.shared.model.SubscriptionType;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Reads the memberships and subscriptions of the user and keeps the entities the user may see.
 */
@Service
@ParametersAreNonnullByDefault
public class MyContentsServiceImpl implements MyContentsService {

    /**
     * Compares names ignoring case and puts entities without a name last; for example, "beta",
     * null and "Alpha" sort as "Alpha", "beta", null.
     */
    private static final Ordering<MyContentEntity> BY_NAME = Ordering.from(String.CASE_INSENSITIVE_ORDER)
            .nullsLast().onResultOf(MyContentEntity::getName);

    @Autowired
    private EntityMemberService _entityMemberService;

    @Autowired
    private EntityService _entityService;

    @Autowired
    private LikeReadDataService _likeReadDataService;

    @Override
    public ImmutableListMultimap<EntityType, MyContentEntity> getMyContents(final ImmutableSet<EntityType> entityTypes,
            final AuthorizationContext authorizationContext) {
        // With no types nothing can match, so the membership lookup is skipped.
        if (entityTypes.isEmpty()) {
            return ImmutableListMultimap.of();
        }
        // The lookup is keyed by person; asking for just the current user and taking that user's
        // entry gives that user's entity ids.
        final ImmutableSet<EntityId> myEntities = _entityMemberService
                .getEntityIdsByPersonIdAndMemberRoles(ImmutableSet.of(authorizationContext.getUserId()),
                        EntityMemberRoles.HAS_MEMBER_RIGHTS)
                .get(authorizationContext.getUserId());
        // Multimaps.index keeps the iteration order within each key, so each type's list stays
        // sorted by name.
        return Multimaps.index(getVisibleSorted(myEntities, entityTypes, authorizationContext), MyContentEntity::getType);
    }

    @Override
    public ImmutableList<MyContentEntity> getMySubscribedPages(final EntityType entityType,
            final AuthorizationContext authorizationContext) {
        final ImmutableSet<EntityType> types = ImmutableSet.of(entityType);
        // Only the keys of the subscription map are used, as the ids of the entities the user
        // subscribed to with the default subscription type.
        final Set<EntityId> subscribed = _likeReadDataService.getSubscriptionsByEntityTypesAndPersonIds(types,
                ImmutableSet.of(authorizationContext.getUserId()), SubscriptionType.DEFAULT).keySet();
        return getVisibleSorted(subscribed, types, authorizationContext);
    }

    /**
     * The entities of the types the user may see, sorted by name.
     */
    @Nonnull
    private ImmutableList<MyContentEntity> getVisibleSorted(final Set<EntityId> entityIds, final Set<EntityType> entityTypes,
            final AuthorizationContext authorizationContext) {
        // Empty ids return early and skip loading entities.
        if (entityIds.isEmpty()) {
            return ImmutableList.of();
        }
        // Entities of types not asked for are dropped before authorization, so permission checks
        // run only on wanted entities.
        final ImmutableList<EntityItem> items = FluentIterable.from(_entityService.getByIds(ImmutableSet.copyOf(entityIds)).values())
                .filter(entity -> entityTypes.contains(entity.getType()))
                .transform(EntityItem::new)
                .toList();
        // Only items the user may read in detail survive; wrapping entities in EntityItem gives
        // the authorization context the type it filters.
        final ImmutableList<EntityItem> visible = authorizationContext.filterAllowedItems(items,
                StaticEntityAction.ENTITY_READ_DETAILS);
        return FluentIterable.from(visible)
                .transform(EntityItem::getEntity)
                .transform(MyContentsServiceImpl::toMyContentEntity)
                .toSortedList(BY_NAME);
    }

    @Nonnull
    private static MyContentEntity toMyContentEntity(final DBEntity entity) {
        // Carries only id, type, name, start and end; other entity data is not copied.
        return new MyContentEntity(entity.getId(), entity.getType(), entity.getName(), entity.getStartAt(), entity.getEndAt());
    }
}
