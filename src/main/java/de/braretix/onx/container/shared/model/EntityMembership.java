package de.braretix.onx.container.shared.model;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * An entry of a member list: a member the user may see ({@link PublicEntityMember}) or one he may
 * not (a secret member).
 */
public interface EntityMembership extends Serializable {

    <T> T accept(@Nonnull EntityMemberVisitor<T> visitor);
}
