package de.braretix.onx.container.shared.model;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.person.shared.model.PersonTeaserModel;

import javax.annotation.Nonnull;

/**
 * A member the user may see: the teaser of the person and his roles in the entity.
 */
public class PublicEntityMember implements EntityMembership {

    private static final long serialVersionUID = 1L;

    private PersonTeaserModel _person;
    private ImmutableSet<EntityMemberRole> _roles;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    protected PublicEntityMember() {
        // For serialization
    }

    /**
     * The role set is kept as given; being immutable, it cannot change after construction.
     */
    public PublicEntityMember(@Nonnull final PersonTeaserModel person, @Nonnull final ImmutableSet<EntityMemberRole> roles) {
        _person = person;
        _roles = roles;
    }

    @Nonnull
    public PersonTeaserModel getPerson() {
        return _person;
    }

    @Nonnull
    public ImmutableSet<EntityMemberRole> getRoles() {
        return _roles;
    }

    /**
     * Dispatches to the visitor overload for PublicEntityMember.
     */
    @Override
    public <T> T accept(@Nonnull final EntityMemberVisitor<T> visitor) {
        return visitor.visit(this);
    }
}
