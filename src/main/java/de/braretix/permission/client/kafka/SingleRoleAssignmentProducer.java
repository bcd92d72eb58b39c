package de.braretix.permission.client.kafka;

import de.braretix.permission.client.model.Role;

import java.util.function.Predicate;

import javax.annotation.Nonnull;

/**
 * Tells the permission service which subjects hold which roles: a role assignment says that the
 * holders of the replacement (e.g. the profile role of a person) hold the role (e.g. a tenant role).
 */
public interface SingleRoleAssignmentProducer {

    /**
     * Assigns the role to the holders of the replacement.
     */
    @Nonnull
    WaitForOffsets addRoleReplacement(@Nonnull Role role, @Nonnull Role replacement);

    /**
     * Withdraws the role from the holders of the replacement.
     */
    @Nonnull
    WaitForOffsets deleteRoleReplacement(@Nonnull Role role, @Nonnull Role replacement);

    /**
     * Sends all assignments of some roles again. The action sends them with
     * {@link #addRoleReplacement}; afterwards the assignments of roles matching the filter that
     * were not sent again are deleted.
     */
    void republish(@Nonnull Predicate<Role> rolesToReplace, @Nonnull Runnable republishAction);
}
