package de.braretix.onx.common.shared.model;

import de.braretix.onx.container.shared.model.EntityMemberVisitor;
import de.braretix.onx.container.shared.model.EntityMembership;

/**
 * A member of an entity whose profile the user may not see.
 */
public final class SecretEntityMember implements EntityMembership {

    public static final SecretEntityMember INSTANCE = new SecretEntityMember();

    private static final long serialVersionUID = 1L;

    private SecretEntityMember() {
        // singleton (GWT RPC creates its own instances; all are equal)
    }

    @Override
    public <T> T accept(final EntityMemberVisitor<T> visitor) {
        // A hidden member has nothing to pass, so the visitor's no-argument visit is called.
        return visitor.visit();
    }

    @Override
    public int hashCode() {
        // All instances are equal, so they share one constant hash. This keeps instances made by
        // deserialization equal to INSTANCE in sets and maps.
        return 1;
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof SecretEntityMember;
    }
}
