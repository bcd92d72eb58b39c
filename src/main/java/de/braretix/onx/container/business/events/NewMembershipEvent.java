/*
 * Carries a new membership as an event value: the constructor stores the entity, the person and
 * the change options in final fields, which the getters return and toString lists for logs.
 */
package de.braretix.onx.container.business.events;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.MemberChangeOptions;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Posted when a person became member of an entity.
 */
@ParametersAreNonnullByDefault
public class NewMembershipEvent implements ServerEvent {

    private final EntityId _entityId;
    private final PersonId _personId;
    private final MemberChangeOptions _options;

    /**
     * The options reference is kept as passed, so listeners get the same instance the poster
     * built.
     */
    public NewMembershipEvent(final EntityId entityId, final PersonId personId, final MemberChangeOptions options) {
        _entityId = entityId;
        _personId = personId;
        _options = options;
    }

    @Nonnull
    public EntityId getEntityId() {
        return _entityId;
    }

    @Nonnull
    public PersonId getPersonId() {
        return _personId;
    }

    /**
     * @return how the change is to be handled
     */
    @Nonnull
    public MemberChangeOptions getOptions() {
        return _options;
    }

    @Override
    public String toString() {
        // Prints the class name followed by entityId, personId and options in braces, via Guava's
        // helper.
        return MoreObjects.toStringHelper(this)
            .add("entityId", _entityId)
            .add("personId", _personId)
            .add("options", _options)
            .toString();
    }
}
