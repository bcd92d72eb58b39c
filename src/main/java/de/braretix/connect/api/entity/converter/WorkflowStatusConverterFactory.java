package de.braretix.connect.api.entity.converter;

import com.google.common.collect.ImmutableSet;

import de.braretix.connect.api.entity.model.AdministrativeWorkflowStatus;
import de.braretix.connect.api.entity.model.EventWorkflowStatus;
import de.braretix.connect.api.entity.model.MemberWorkflowStatus;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.shared.model.EntityMemberRole;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Converter for transforming the containers entity model to the explicit Connect model.
 */
public class WorkflowStatusConverterFactory {

    /**
     * Converts the member roles in the container to the corresponding event workflow state.
     * @param memberRoles The member roles of container.
     * @return The corresponding event workflow state.
     */
    @Nonnull
    public static EventWorkflowStatus convertEventRoles(@Nullable final ImmutableSet<EntityMemberRole> memberRoles) {
        // Checks go from the most specific answer down, so if several event roles are present the
        // first match wins, e.g. attending beats invited.
        if (CollectionUtil.isEmpty(memberRoles)) {
            return EventWorkflowStatus.NONE;
        } else if (memberRoles.contains(EntityMemberRole.EVENT_IS_ATTENDING)) {
            return EventWorkflowStatus.IS_ATTENDING;
        } else if (memberRoles.contains(EntityMemberRole.EVENT_IS_NOT_ATTENDING)) {
            return EventWorkflowStatus.IS_NOT_ATTENDING;
        } else if (memberRoles.contains(EntityMemberRole.EVENT_IS_MAYBE_ATTENDING)) {
            return EventWorkflowStatus.IS_MAYBE_ATTENDING;
        } else if (memberRoles.contains(EntityMemberRole.EVENT_IS_ON_WAITINGLIST)) {
            return EventWorkflowStatus.IS_ON_WAITLIST;
        } else if (memberRoles.contains(EntityMemberRole.EVENT_IS_INVITED)) {
            return EventWorkflowStatus.IS_INVITED;
        } else if (memberRoles.contains(EntityMemberRole.EVENT_HAS_REJECTED_INVITATION)) {
            return EventWorkflowStatus.HAS_REJECTED_INVITATION;
        } else {
            return EventWorkflowStatus.NONE;
        }
    }

    /**
     * Converts the member roles in the container to the corresponding member workflow state.
     * @param memberRoles The member roles of container.
     * @return The corresponding member workflow state.
     */
    @Nonnull
    public static MemberWorkflowStatus convertMemberRoles(@Nullable final ImmutableSet<EntityMemberRole> memberRoles) {
        // Membership takes precedence over rejection, join request and invitation when several
        // roles are present.
        if (CollectionUtil.isEmpty(memberRoles)) {
            return MemberWorkflowStatus.NONE;
        } else if (memberRoles.contains(EntityMemberRole.MEMBER)) {
            return MemberWorkflowStatus.MEMBER;
        } else if (memberRoles.contains(EntityMemberRole.HAS_REJECTED)) {
            return MemberWorkflowStatus.HAS_REJECTED;
        } else if (memberRoles.contains(EntityMemberRole.HAS_SENT_JOINREQUEST)) {
            return MemberWorkflowStatus.HAS_SENT_JOINREQUEST;
        } else if (memberRoles.contains(EntityMemberRole.HAS_INVITATION)) {
            return MemberWorkflowStatus.HAS_INVITATION;
        } else {
            return MemberWorkflowStatus.NONE;
        }
    }

    /**
     * Converts the member roles in the container to the corresponding administrative workflow state.
     * @param memberRoles The member roles of container.
     * @return The corresponding administrative workflow state.
     */
    @Nonnull
    public static AdministrativeWorkflowStatus convertAdministrativeRoles(@Nullable final ImmutableSet<EntityMemberRole> memberRoles) {
        // Admin takes precedence over co-admin; null or empty roles give NONE.
        if (CollectionUtil.isEmpty(memberRoles)) {
            return AdministrativeWorkflowStatus.NONE;
        } else if (memberRoles.contains(EntityMemberRole.ADMIN)) {
            return AdministrativeWorkflowStatus.ADMIN;
        } else if (memberRoles.contains(EntityMemberRole.CO_ADMIN)) {
            return AdministrativeWorkflowStatus.CO_ADMIN;
        } else {
            return AdministrativeWorkflowStatus.NONE;
        }
    }

}
