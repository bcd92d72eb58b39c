/*
 * Each membership status maps a requested target status to one MemberStateTransitions call.
 * Repeating the current status is a no-op. Unlisted targets throw
 * IllegalMemberStatusChangeException with the current status. The receiver constant is the current
 * status. For a pending join request, the transitions object's isTriggeredByEditor flag chooses
 * which call is made, so the same status pair can mean an editor decision or the member's own
 * action.
 */
package de.braretix.connect.api.entity.model;

import de.braretix.connect.api.common.exception.IllegalMemberStatusChangeException;
import de.braretix.connect.api.common.exception.UnsupportedApiOperationException;
import de.braretix.connect.api.entity.controller.EntityController.MemberStateTransitions;

/**
 * Represents all statuses that a member can have.
 */
public enum MemberWorkflowStatus implements WorkflowStatus<MemberWorkflowStatus> {

    /** No assigned status **/
    NONE {
        // The HAS_SENT_JOINREQUEST and MEMBER targets share the joinEntity call, so this method
        // does not decide which of the two results. HAS_REJECTED throws.
        @Override
        public void transitionTo(final MemberStateTransitions transitions, final MemberWorkflowStatus to) {
            switch (to) {
                case NONE:
                    break;
                case HAS_SENT_JOINREQUEST:
                case MEMBER:
                    transitions.joinEntity();
                    break;
                case HAS_INVITATION:
                    throw new UnsupportedApiOperationException();
                default:
                    throw new IllegalMemberStatusChangeException(NONE);
            }

        }

    },

    /** Full member of the entity **/
    MEMBER {
        // A full member can only leave to NONE. Every other target throws.
        @Override
        public void transitionTo(final MemberStateTransitions transitions, final MemberWorkflowStatus to) {
            switch (to) {
                case NONE:
                    transitions.leaveEntity();
                    break;
                case MEMBER:
                    break;
                default:
                    throw new IllegalMemberStatusChangeException(MEMBER);
            }

        }

    },
    /** Status, to indicate that the user rejected the invitation to join the entity. **/
    HAS_REJECTED {
        // A rejected invitation can still be accepted, which makes the member a MEMBER. NONE and
        // the other statuses throw.
        @Override
        public void transitionTo(final MemberStateTransitions transitions, final MemberWorkflowStatus to) {
            switch (to) {
                case MEMBER:
                    transitions.acceptInvitation();
                    break;
                case HAS_REJECTED:
                    break;
                default:
                    throw new IllegalMemberStatusChangeException(HAS_REJECTED);
            }
        }

    },
    /** Currently waiting for a join request to be accepted. **/
    HAS_SENT_JOINREQUEST {
        @Override
        public void transitionTo(final MemberStateTransitions transitions, final MemberWorkflowStatus to) {
            switch (to) {
                case NONE:
                    // For example, an editor moving a requester to NONE declines the request,
                    // while the requester doing the same withdraws it.
                    if (transitions.isTriggeredByEditor()) {
                        transitions.declineJoinRequest();
                    } else {
                        transitions.withdrawJoinRequest();
                    }
                    break;
                case MEMBER:
                    // An editor accepts the pending request. The requester's own move calls
                    // joinEntity again.
                    if (transitions.isTriggeredByEditor()) {
                        transitions.acceptJoinRequest();
                    } else {
                        transitions.joinEntity();
                    }
                    break;
                case HAS_SENT_JOINREQUEST:
                    break;
                default:
                    throw new IllegalMemberStatusChangeException(HAS_SENT_JOINREQUEST);
            }
        }

    },
    /** Status, to indicate that the user is invited to join the entity but hasn't accepted this so far. **/
    HAS_INVITATION {
        // An invited user can accept or reject. NONE and HAS_SENT_JOINREQUEST are not listed and
        // throw.
        @Override
        public void transitionTo(final MemberStateTransitions transitions, final MemberWorkflowStatus to) {
            switch (to) {
                case MEMBER:
                    transitions.acceptInvitation();
                    break;
                case HAS_INVITATION:
                    break;
                case HAS_REJECTED:
                    transitions.rejectInvitation();
                    break;
                default:
                    throw new IllegalMemberStatusChangeException(HAS_INVITATION);
            }
        }

    };
}
