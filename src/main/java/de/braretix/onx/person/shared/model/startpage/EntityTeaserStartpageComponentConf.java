package de.braretix.onx.person.shared.model.startpage;

import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.ChildEntityTeaserSortType;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.teasers.TeaserType;

import javax.annotation.Nonnull;

/**
 * The configuration of a start page list of the child entities of one entity: the entity, the
 * type of the children, their order, how they are shown, how many per page, and whether only
 * subscribers of the entity see the list.
 */
public final class EntityTeaserStartpageComponentConf implements StartpageComponentConf {

    /**
     * All fields are final, so a configuration cannot change once built. Unlike the start page
     * components, this class is not Serializable.
     */
    private final EntityId _entityId;
    private final EntityType _childType;
    private final ChildEntityTeaserSortType _order;
    private final TeaserType _teaserType;
    private final int _pageSize;
    private final boolean _subscriptionRequired;

    /**
     * The non-null rules are annotations only and are not checked here; pageSize is stored as
     * given, so any bound on it is up to the caller.
     */
    public EntityTeaserStartpageComponentConf(@Nonnull final EntityId entityId, @Nonnull final EntityType childType,
            @Nonnull final ChildEntityTeaserSortType order, @Nonnull final TeaserType teaserType, final int pageSize,
            final boolean subscriptionRequired) {
        _entityId = entityId;
        _childType = childType;
        _order = order;
        _teaserType = teaserType;
        _pageSize = pageSize;
        _subscriptionRequired = subscriptionRequired;
    }

    @Override
    public StartpageComponentType getType() {
        // Always ENTITY_TEASER; the kinds that need no settings come from
        // StaticStartpageComponentConf instead.
        return StartpageComponentType.ENTITY_TEASER;
    }

    @Nonnull
    public EntityId getEntityId() {
        return _entityId;
    }

    @Nonnull
    public EntityType getChildType() {
        return _childType;
    }

    @Nonnull
    public ChildEntityTeaserSortType getOrder() {
        return _order;
    }

    @Nonnull
    public TeaserType getTeaserType() {
        return _teaserType;
    }

    public int getPageSize() {
        return _pageSize;
    }

    /**
     * @return true if only subscribers of the entity get the list
     */
    public boolean isSubscriptionRequired() {
        return _subscriptionRequired;
    }

    @Override
    public String toString() {
        // Lists every field, so two configurations that print alike differ in no field.
        return MoreObjects.toStringHelper(this).add("entityId", _entityId).add("childType", _childType).add("order", _order)
                .add("teaserType", _teaserType).add("pageSize", _pageSize).add("subscriptionRequired", _subscriptionRequired)
                .toString();
    }
}
