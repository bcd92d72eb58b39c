/*
 * Models the administrative role a member holds in an entity as three constants, each with its own
 * transitionTo. Every constant accepts only a transition to itself, which does nothing, and
 * rejects any other target by throwing UnsupportedApiOperationException. As a result, an
 * administrative role can never be changed through transitionTo, so a caller must treat a thrown
 * exception as a refused change.
 */
package de.braretix.connect.api.entity.model;

import de.braretix.connect.api.common.exception.UnsupportedApiOperationException;
import de.braretix.connect.api.entity.controller.EntityController;

/** Different states for the administrative membership in an entity */
public enum AdministrativeWorkflowStatus implements WorkflowStatus<AdministrativeWorkflowStatus> {
    NONE {
        @Override
        public void transitionTo(final EntityController.MemberStateTransitions transitions, final AdministrativeWorkflowStatus status) {
            // A null status makes this switch throw NullPointerException before any case is
            // checked.
            switch (status) {
                case NONE:
                    break;

                default:
                    // Example: NONE.transitionTo(t, ADMIN) skips the NONE case and throws here.
                    throw new UnsupportedApiOperationException();
            }
        }

    },
    ADMIN {
        @Override
        public void transitionTo(final EntityController.MemberStateTransitions transitions, final AdministrativeWorkflowStatus status) {
            switch (status) {
                case ADMIN:
                    break;

                default:
                    throw new UnsupportedApiOperationException();
            }
        }

    },
    CO_ADMIN {
        @Override
        public void transitionTo(final EntityController.MemberStateTransitions transitions, final AdministrativeWorkflowStatus status) {
            switch (status) {
                case CO_ADMIN:
                    break;

                default:
                    throw new UnsupportedApiOperationException();
            }
        }
    };

    /**
     * Redeclared abstract so that each constant must supply its own rule for which targets it
     * accepts.
     */
    @Override
    public abstract void transitionTo(EntityController.MemberStateTransitions transitions, AdministrativeWorkflowStatus status);
}
