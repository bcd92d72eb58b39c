package de.braretix.onx.common.shared.model;

import com.google.common.base.Function;

import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.IdParseException;
import de.braretix.onx.container.shared.model.ItemIdVisitor;
import de.braretix.onx.container.shared.model.ItemType;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An {@link ProfileId} is a simple wrapper around an id number. It provides a
 * type safe way to pass around ids of profiles.
 *
 */
public final class ProfileId extends GlobalId implements TenantManagerId {

    /**
     * Prefix of a profile id.
     */
    public static final String PROFILE_PREFIX = "PROFILE,";

    /**
     * Projects a ProfileId to its PersonId.
     */
    public static final Function<ProfileId, PersonId> TO_PERSON_ID = new Function<ProfileId, PersonId>() {
        @Override
        public PersonId apply(final ProfileId input) {
            // A null input maps to null, so this function can be applied to collections that
            // contain nulls.
            return input == null ? null : input.asPersonId();
        }
    };

    /**
     * The serialVersionUID.
     */
    private static final long serialVersionUID = -6822976788908499274L;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    public ProfileId() {
        // For serialization
    }

    /**
     * Creates a new {@link ProfileId} with the given id.
     *
     * @param id
     *          The given id.
     */
    public ProfileId(final long id) {
        // The raw number is shared with PersonId. asPersonId and TO_PERSON_ID depend on the two
        // IDs using the same value.
        super(id);
    }

    @Override
    public ItemType getType() {
        return ItemType.PROFILE;
    }

    /**
     * @return a {@link PersonId} with the same {@link PersonId#getId() id}.
     */
    @Nonnull
    public PersonId asPersonId() {
        // This creates a new PersonId with the identical number. For example, profile 42 becomes
        // person 42.
        return new PersonId(getId());
    }

    /**
     * Accepts the given visitor.
     *
     * @param v
     *          the visitor
     * @return the result of the visit
     */
    @Override
    public <T> T accept(final ItemIdVisitor<T> v) {
        // The visitor is dispatched to the ProfileId overload by the static type of this.
        return v.visit(this);
    }

    /**
     * Factory method for {@link ProfileId} when given a {@link PersonId}.
     *
     * @param personId the {@link PersonId} id, or null
     * @return a new {@link ProfileId}, or null
     */
    @CheckForNull
    public static ProfileId valueOf(@Nullable final PersonId personId) {
        // A null person maps to null instead of throwing, as @CheckForNull signals.
        return personId != null
            ? personId.asProfileId()
            : null;
    }

    /**
     * Factory method for {@link ProfileId}.
     *
     * @param id
     *          a valid id
     * @return a {@link ProfileId} instance
     */
    @Nonnull
    public static ProfileId valueOf(@Nonnull final Long id) {
        // The Long is unboxed here, so a null argument throws a NullPointerException despite the
        // annotation.
        return new ProfileId(id);
    }

    /**
     * Parses a {@link ProfileId} from its string representation.
     * @param string the string to parse
     *
     * @return the parsed id, or {@code null}
     */
    @CheckForNull
    public static ProfileId parse(final @Nullable String string) {
        // A null input returns null before GlobalId.parse is reached.
        if (string == null) {
            return null;
        }
        final GlobalId id = GlobalId.parse(string);
        // If GlobalId.parse yields null, that is passed on as null rather than turned into an
        // exception.
        if (id == null) {
            return null;
        }
        // A string that parses as some other GlobalId subtype is not accepted as a profile.
        if (id instanceof ProfileId) {
            return (ProfileId) id;
        }
        // This is reached only when the parse succeeded but produced a different ID type.
        throw new IdParseException("Failed to parse '" + string + "' to ProfiledId");
    }

    /**
     * Parses a {@link ProfileId} from its string representation.
     *
     * @param string the string to parse
     *
     * @return the parsed id
     */
    @Nonnull
    public static ProfileId parseNonnull(@Nonnull final String string) {
        // Unlike parse, there is no null pass-through. A null result from GlobalId.parse fails the
        // instanceof check and ends in the exception below.
        final GlobalId id = GlobalId.parse(string);
        if (id instanceof ProfileId) {
            return (ProfileId) id;
        }
        // The same message as in parse. Here it also covers strings that GlobalId.parse could not
        // read at all.
        throw new IdParseException("Failed to parse '" + string + "' to ProfiledId");
    }
}
