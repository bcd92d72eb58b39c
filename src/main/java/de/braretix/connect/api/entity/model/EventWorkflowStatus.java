/*
 * Each status constant overrides transitionTo with a switch on the target status, turning an
 * allowed move into exactly one call on the supplied MemberStateTransitions. Staying on the same
 * status is always a no-op. Disallowed moves throw IllegalMemberStatusChangeException, which
 * carries the current status. The receiver constant is the member's current status. The enum holds
 * no state, so all side effects happen in the transitions object.
 */
package de.braretix.connect.api.entity.model;

import de.braretix.connect.api.common.exception.IllegalMemberStatusChangeException;
import de.braretix.connect.api.common.exception.UnsupportedApiOperationException;
import de.braretix.connect.api.entity.controller.EntityController.MemberStateTransitions;

/**
 * Represents all statuses that an event member can have.
 */
public enum EventWorkflowStatus implements WorkflowStatus<EventWorkflowStatus> {

    /** No assigned status **/
    NONE {
        // From no status a member can attend, decline or maybe-attend. Targets IS_ON_WAITLIST and
        // HAS_REJECTED_INVITATION reach the default branch and throw.
        @Override
        public void transitionTo(final MemberStateTransitions transitions, final EventWorkflowStatus to) {
            switch (to) {
                case NONE:
                    break;
                case IS_ATTENDING:
                    transitions.attendEvent();
                    break;
                case IS_NOT_ATTENDING:
                    transitions.dontAttendEvent();
                    break;
                case IS_MAYBE_ATTENDING:
                    transitions.maybeAttendEvent();
                    break;
                case IS_INVITED:
                    // Moving to an invitation is rejected as an unsupported API operation, not as
                    // an illegal status change, so callers see a different exception type here.
                    throw new UnsupportedApiOperationException();
                default:
                    throw new IllegalMemberStatusChangeException(NONE);
            }

        }

    },

    /** Explicitly attending event **/
    IS_ATTENDING {
        // An attending member can leave, which resets to NONE through leaveEntity, or switch to
        // not or maybe attending. Any move to IS_ON_WAITLIST or IS_INVITED is refused.
        @Override
        public void transitionTo(final MemberStateTransitions transitions, final EventWorkflowStatus to) {
            switch (to) {
                case NONE:
                    transitions.leaveEntity();
                    break;
                case IS_ATTENDING:
                    break;
                case IS_NOT_ATTENDING:
                    transitions.dontAttendEvent();
                    break;
                case IS_MAYBE_ATTENDING:
                    transitions.maybeAttendEvent();
                    break;
                // IS_ON_WAITLIST is listed but falls through into default, so it throws like every
                // other unlisted target.
                case IS_ON_WAITLIST:
                default:
                    throw new IllegalMemberStatusChangeException(IS_ATTENDING);
            }

        }

    },
    /** Explicitly not attending event **/
    IS_NOT_ATTENDING {
        // Same targets as IS_ATTENDING, with attendEvent replacing dontAttendEvent. Waitlist and
        // invitation targets throw.
        @Override
        public void transitionTo(final MemberStateTransitions transitions, final EventWorkflowStatus to) {
            switch (to) {
                case NONE:
                    transitions.leaveEntity();
                    break;
                case IS_ATTENDING:
                    transitions.attendEvent();
                    break;
                case IS_NOT_ATTENDING:
                    break;
                case IS_MAYBE_ATTENDING:
                    transitions.maybeAttendEvent();
                    break;
                default:
                    throw new IllegalMemberStatusChangeException(IS_NOT_ATTENDING);
            }
        }

    },
    /** Status to indicate that a member is attending an event but isn't sure yet. **/
    IS_MAYBE_ATTENDING {
        // Maybe-attending can move to NONE, attending or not attending. Waitlist and invitation
        // targets throw.
        @Override
        public void transitionTo(final MemberStateTransitions transitions, final EventWorkflowStatus to) {
            switch (to) {
                case NONE:
                    transitions.leaveEntity();
                    break;
                case IS_ATTENDING:
                    transitions.attendEvent();
                    break;
                case IS_NOT_ATTENDING:
                    transitions.dontAttendEvent();
                    break;
                case IS_MAYBE_ATTENDING:
                    break;
                default:
                    throw new IllegalMemberStatusChangeException(IS_MAYBE_ATTENDING);
            }
        }

    },

    /** Status to indicate that the event is attended beyond the allowed maximum number of attendees. **/
    IS_ON_WAITLIST {
        // A waitlisted member can leave or change to not or maybe attending. Moving to
        // IS_ON_WAITLIST, HAS_REJECTED_INVITATION or IS_INVITED throws.
        @Override
        public void transitionTo(final MemberStateTransitions transitions, final EventWorkflowStatus to) {
            switch (to) {
                case NONE:
                    transitions.leaveEntity();
                    break;
                // Requesting IS_ATTENDING while on the waitlist falls through to the break below,
                // so no transition is called and the member stays waitlisted.
                case IS_ATTENDING: // NOP
                case IS_ON_WAITLIST:
                    break;
                case IS_NOT_ATTENDING:
                    transitions.dontAttendEvent();
                    break;
                case IS_MAYBE_ATTENDING:
                    transitions.maybeAttendEvent();
                    break;
                default:
                    throw new IllegalMemberStatusChangeException(IS_ON_WAITLIST);
            }
        }

    },
    /** Status, to indicate that the user is invited to join an event but hasn't accepted this so far. **/
    IS_INVITED {
        // An invited member can answer with any of the three attendance replies or reject the
        // invitation. NONE and IS_ON_WAITLIST are not listed, so leaving without answering throws.
        @Override
        public void transitionTo(final MemberStateTransitions transitions, final EventWorkflowStatus to) {
            switch (to) {
                case IS_ATTENDING:
                    transitions.attendEvent();
                    break;
                case IS_NOT_ATTENDING:
                    transitions.dontAttendEvent();
                    break;
                case IS_MAYBE_ATTENDING:
                    transitions.maybeAttendEvent();
                    break;
                case IS_INVITED:
                    break;
                case HAS_REJECTED_INVITATION:
                    // This is the only route into HAS_REJECTED_INVITATION, because no other
                    // constant lists it as a target.
                    transitions.eventRejectInvitation();
                    break;
                default:
                    throw new IllegalMemberStatusChangeException(IS_INVITED);
            }
        }

    },
    /** Status, to indicate that the user is invited to join the entity but has rejected this so far. **/
    HAS_REJECTED_INVITATION {
        // After rejecting, the member may still attend, decline or maybe-attend. NONE, IS_INVITED
        // and IS_ON_WAITLIST throw, so an invitation cannot be restored.
        @Override
        public void transitionTo(final MemberStateTransitions transitions, final EventWorkflowStatus to) {
            switch (to) {
                case IS_ATTENDING:
                    transitions.attendEvent();
                    break;
                case IS_NOT_ATTENDING:
                    transitions.dontAttendEvent();
                    break;
                case IS_MAYBE_ATTENDING:
                    transitions.maybeAttendEvent();
                    break;
                case HAS_REJECTED_INVITATION:
                    break;
                default:
                    throw new IllegalMemberStatusChangeException(HAS_REJECTED_INVITATION);
            }
        }

    };
}
