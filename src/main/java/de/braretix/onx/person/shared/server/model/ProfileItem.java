package de.braretix.onx.person.shared.server.model;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.person.model.DBPerson;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The profile of a person as an {@link Item}: a root item, checked with the person's roles.
 */
public final class ProfileItem extends AbstractPersonItem<ProfileId> {

    /**
     * Gives the person of a profile; null stays null.
     */
    public static final Function<ProfileItem, DBPerson> GET_PERSON_FUNCTION = new Function<ProfileItem, DBPerson>() {
        @Override
        public DBPerson apply(@Nullable final ProfileItem input) {
            return input != null ? input.getPerson() : null;
        }
    };

    /**
     * Gives the id of a profile; null stays null.
     */
    public static final Function<ProfileItem, ProfileId> TO_ID = new Function<ProfileItem, ProfileId>() {
        @Override
        public ProfileId apply(@Nullable final ProfileItem input) {
            return input != null ? input.getId() : null;
        }
    };

    private final ImmutableSet<PersonRole> _roles;

    /**
     * @param roles the roles of the person
     */
    public ProfileItem(@Nonnull final DBPerson person, @Nonnull final Set<PersonRole> roles) {
        super(person);
        // Copied, so later changes to the caller's set do not reach this item; Guava rejects a
        // null set or a null element with NullPointerException.
        _roles = ImmutableSet.copyOf(roles);
    }

    /**
     * @return the roles of the person, which select the configuration of the profile
     */
    @Nonnull
    public ImmutableSet<PersonRole> getRoles() {
        return _roles;
    }

    @Override
    @Nonnull
    public ProfileId getId() {
        // Derived from the person's id on every call, not stored; profile and start page items of
        // one person both start from that id.
        return getPerson().getId().asProfileId();
    }

    @Override
    public <T> T accept(@Nonnull final ItemVisitor<T> visitor) {
        // Passes this as a ProfileItem, so the visitor's ProfileItem overload is chosen at compile
        // time.
        return visitor.visit(this);
    }

    @Override
    public String toString() {
        return "ProfileItem[" + getId() + "]";
    }
}
