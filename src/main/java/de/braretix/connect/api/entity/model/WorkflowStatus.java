package de.braretix.connect.api.entity.model;

import de.braretix.connect.api.entity.controller.EntityController.MemberStateTransitions;

import javax.annotation.Nonnull;

/**
 * Common interface for all workflow stati.
 *
 * @param <T>
 *        The concrete type of the implementing enum.
 */
public interface WorkflowStatus<T> {

    /**
     * Transitions the given status to the other status.
     *
     * @param transitions
     *        An object specifying how to do transitions
     * @param to
     *        The status to which the current status should be transitioned.
     */
    void transitionTo(@Nonnull MemberStateTransitions transitions, @Nonnull T to);
}
