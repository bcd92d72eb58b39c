package de.braretix.onx.common.shared.model;

import com.google.common.base.Function;

import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.SearchableId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A {@link PersonId} is a type safe wrapper around the number of a person. The profile and the startpage
 * of a person carry the same number.
 */
public final class PersonId extends LongId implements SearchableId {

    /**
     * Projects a PersonId to its ProfileId; null maps to null.
     */
    public static final Function<PersonId, ProfileId> AS_PROFILE_ID = new Function<PersonId, ProfileId>() {
        @Override
        public ProfileId apply(@Nullable final PersonId input) {
            return input == null ? null : input.asProfileId();
        }
    };

    /**
     * Creates a PersonId from a number; null maps to null.
     */
    public static final Function<Long, PersonId> FROM_LONG = new Function<Long, PersonId>() {
        @Override
        public PersonId apply(@Nullable final Long input) {
            return valueOf(input);
        }
    };

    /**
     * Parses a PersonId from its string form; null or unparsable strings map to null.
     */
    public static final Function<String, PersonId> PARSE = new Function<String, PersonId>() {
        @Override
        public PersonId apply(@Nullable final String input) {
            return parse(input);
        }
    };

    private static final long serialVersionUID = 1L;

    /**
     * Constructor for serialization.
     */
    @Deprecated
    public PersonId() {
        // For serialization
    }

    /**
     * @param id the number of the person
     */
    public PersonId(final long id) {
        super(id);
    }

    /**
     * @return the {@link ProfileId} with the same number
     */
    @Nonnull
    public ProfileId asProfileId() {
        // The profile id reuses the person number: person 42 gives profile 42.
        // StartpageId.asPersonId converts back the same way.
        return new ProfileId(getId());
    }

    /**
     * @return the {@link StartpageId} with the same number
     */
    @Nonnull
    public StartpageId asStartpageId() {
        return new StartpageId(getId());
    }

    /**
     * @return the item that stands for this person: its profile
     */
    @Override
    @Nonnull
    public ItemId toItemId() {
        // The item of a person is its profile id, carrying the same number.
        return asProfileId();
    }

    @Override
    @Nonnull
    public <T> T accept(@Nonnull final SearchableId.Visitor<T> visitor) {
        return visitor.visit(this);
    }

    /**
     * @param id a number, or null
     * @return a {@link PersonId}, or null for null
     */
    @CheckForNull
    public static PersonId valueOf(@Nullable final Long id) {
        // Unboxing happens only after the null check, so a null Long gives null instead of a
        // NullPointerException.
        return id != null ? new PersonId(id.longValue()) : null;
    }

    /**
     * @param profileId a profile id, or null
     * @return the {@link PersonId} with the same number, or null for null
     */
    @CheckForNull
    public static PersonId valueOf(@Nullable final ProfileId profileId) {
        // The result carries the profile's number unchanged.
        return profileId != null ? profileId.asPersonId() : null;
    }

    /**
     * Parses the string form ({@link #toString()}) of a {@link PersonId}.
     *
     * @param string the string, may be null
     * @return the id, or null if the string is null or not a number
     */
    @CheckForNull
    public static PersonId parse(@Nullable final String string) {
        if (string == null) {
            return null;
        }
        // Whitespace around the number is ignored: " 42 " parses to 42.
        final String trimmed = string.trim();
        // An empty or blank string gives null without reaching parseLong.
        if (trimmed.isEmpty()) {
            return null;
        }
        try {
            // parseLong accepts a leading sign, so "-5" gives the id -5. Text that is not a
            // number, or is outside the long range, throws and gives null.
            return new PersonId(Long.parseLong(trimmed));
        } catch (final NumberFormatException e) {
            return null;
        }
    }
}
