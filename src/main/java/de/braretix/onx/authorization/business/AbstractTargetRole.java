package de.braretix.onx.authorization.business;

import de.braretix.onx.common.shared.model.NameAndParam;
import de.braretix.onx.common.shared.model.Role;

import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * A role of the permission service that is bound to one target (a person, a tenant, ...). Its name is the string
 * form of the permission service's role; two roles are equal if they are of the same class and have the same target.
 *
 * @param <I> type of the target's id
 */
abstract class AbstractTargetRole<I> implements Role, PermissionRole {

    private final I _targetId;

    AbstractTargetRole(@Nonnull final I targetId) {
        // The target may never be null, because equals and hashCode call it without a check.
        _targetId = Objects.requireNonNull(targetId);
    }

    @Nonnull
    final I getTargetId() {
        return _targetId;
    }

    @Override
    public String getName() {
        // Rebuilt from the permission service role on every call. It is also the string form and
        // the name without a parameter.
        return asPermissionRole().asString();
    }

    @Override
    public NameAndParam getNameAndParam() {
        return new NameAndParam(getName(), null);
    }

    @Override
    public boolean equals(final Object obj) {
        // Requires the exact same class, so two role kinds with the same target are never equal.
        return this == obj || obj != null && obj.getClass() == getClass() && _targetId.equals(((AbstractTargetRole<?>) obj)._targetId);
    }

    @Override
    public int hashCode() {
        // Hashes by target only. Roles of different classes with one target share a hash but stay
        // unequal.
        return _targetId.hashCode();
    }

    @Override
    public String toString() {
        return getName();
    }
}
