/*
 * Wraps a profile id as a read role and turns it into a permission-client Role via Role.read on
 * the id string. Instances come from a ProfileId or from a PersonId converted to its profile id,
 * and two instances are equal only if they share the exact class and the id.
 */
package de.braretix.onx.authorization.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.permission.client.model.Role;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ProfileReadRole implements PermissionRole {

    private final ProfileId _id;

    ProfileReadRole(final ProfileId id) {
        _id = id;
    }

    @Nonnull
    public static ProfileReadRole of(final ProfileId id) {
        return new ProfileReadRole(id);
    }

    @Nonnull
    public static ProfileReadRole of(final PersonId id) {
        return new ProfileReadRole(id.asProfileId());
    }

    @Override
    public Role asPermissionRole() {
        return Role.read(_id.asString());
    }

    public ProfileId getProfileId() {
        return _id;
    }

    @Override
    public String toString() {
        return _id.asString();
    }

    @Override
    public final int hashCode() {
        // Mixing in the class name keeps this hash apart from other role types that hold the same
        // id. It stays consistent with equals, which also requires the exact same class.
        return this.getClass().getName().hashCode() ^ _id.hashCode();
    }

    @Override
    public final boolean equals(Object obj) {
        return this == obj || obj != null && this.getClass().equals(obj.getClass()) && Objects.equals(this._id, ((ProfileReadRole) obj)._id);
    }
}
