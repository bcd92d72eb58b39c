/*
 * Links one member profile to one entity together with that member's status, as a value object
 * whose fields cannot be reassigned.
 */
package de.braretix.connect.api.entity.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;

public class EntityMember {

    private final ProfileId _memberId;

    private final EntityId _entityId;

    private final EntityMemberStatus _entityMemberStatus;

    /**
     * The three JSON keys match the parameter names, so Jackson can build an instance from them.
     */
    public EntityMember(@Nonnull @JsonProperty("memberId") final ProfileId memberId,
                        @Nonnull @JsonProperty("entityId") final EntityId entityId,
                        @Nonnull @JsonProperty("entityMemberStatus") final EntityMemberStatus entityMemberStatus) {
        _memberId = memberId;
        _entityId = entityId;
        _entityMemberStatus = entityMemberStatus;
    }

    @Nonnull
    public ProfileId getMemberId() {
        return _memberId;
    }

    @Nonnull
    public EntityId getEntityId() {
        return _entityId;
    }

    @Nonnull
    public EntityMemberStatus getEntityMemberStatus() {
        return _entityMemberStatus;
    }
}
