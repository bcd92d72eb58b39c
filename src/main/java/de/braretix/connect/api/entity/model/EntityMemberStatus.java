package de.braretix.connect.api.entity.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableSet;

import de.braretix.connect.api.entity.controller.EntityController;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A representation of the state a user is currently in in relation to an entity. Furthermore it contains the actions the user is allowed to perform on the entity during that state.
 */
public class EntityMemberStatus
        implements Serializable {
    private static final long serialVersionUID = 1L;

    private final EventWorkflowStatus _eventWorkflowStatus;

    private final MemberWorkflowStatus _memberWorkflowStatus;

    private final AdministrativeWorkflowStatus _administrativeWorkflowStatus;

    /**
     * The actions the user may perform in this state, as stated in the class comment.
     */
    private final ImmutableSet<EntityAction> _allowedEditorActions;

    /**
     * Any of the three workflow statuses may be null. The action set is stored as given.
     */
    public EntityMemberStatus(@Nullable @JsonProperty("eventWorkflowStatus") final EventWorkflowStatus eventWorkflowStatus,
                              @Nullable @JsonProperty("memberWorkflowStatus") final MemberWorkflowStatus memberWorkflowStatus,
                              @Nullable @JsonProperty("administrativeWorkflowStatus") final AdministrativeWorkflowStatus administrativeWorkflowStatus,
                              @Nonnull @JsonProperty("allowedEditorActions") final ImmutableSet<EntityAction> allowedEditorActions) {
        _allowedEditorActions = allowedEditorActions;
        _eventWorkflowStatus = eventWorkflowStatus;
        _memberWorkflowStatus = memberWorkflowStatus;
        _administrativeWorkflowStatus = administrativeWorkflowStatus;
    }

    @CheckForNull
    public EventWorkflowStatus getEventWorkflowStatus() {
        return _eventWorkflowStatus;
    }

    @CheckForNull
    public MemberWorkflowStatus getMemberWorkflowStatus() {
        return _memberWorkflowStatus;
    }

    @CheckForNull
    public AdministrativeWorkflowStatus getAdministrativeWorkflowStatus() {
        return _administrativeWorkflowStatus;
    }

    @Nonnull
    public ImmutableSet<EntityAction> getAllowedEditorActions() {
        return _allowedEditorActions;
    }

    /**
     * Requests a transition to a new entity state. The transition might fail if it is not supported in the current state.
     *
     * @param controller
     *            the member state transitions
     * @param entityMemberStatus
     *            the target status
     * @throws UnsupportedApiOperationException
     *             if the transition failed
     */
    public void transitionTo(@Nonnull final EntityController.MemberStateTransitions controller,
                             @Nonnull final EntityMemberStatus entityMemberStatus) {

        // Each workflow is checked on its own, using the target's statuses against this object's
        // current ones.
        final EventWorkflowStatus toEventWorkflowStatus = entityMemberStatus.getEventWorkflowStatus();
        final MemberWorkflowStatus toMemberWorkflowStatus = entityMemberStatus.getMemberWorkflowStatus();
        final AdministrativeWorkflowStatus toAdminWorkflowStatus = entityMemberStatus.getAdministrativeWorkflowStatus();

        // A workflow is checked only when both the current and the target status are non-null;
        // otherwise it is skipped without error. For example, current ADMIN with a null target
        // admin status skips the administrative check. The checks run in order event, member,
        // administrative, and stop at the first that throws.
        if ((_eventWorkflowStatus != null) && (toEventWorkflowStatus != null)) {
            _eventWorkflowStatus.transitionTo(controller, toEventWorkflowStatus);
        }
        if ((_memberWorkflowStatus != null) && (toMemberWorkflowStatus != null)) {
            _memberWorkflowStatus.transitionTo(controller, toMemberWorkflowStatus);
        }
        if ((_administrativeWorkflowStatus != null) && (toAdminWorkflowStatus != null)) {
            _administrativeWorkflowStatus.transitionTo(controller, toAdminWorkflowStatus);
        }
    }
}
