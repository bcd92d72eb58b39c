package de.braretix.onx.profile.integration.persistence;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.profile.integration.persistence.ibatis.ProfileAttributeIbatisModel;
import de.braretix.onx.profile.integration.persistence.ibatis.ProfileAttributeId;

import java.util.Collection;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * The stored values of profile attributes.
 */
public interface ProfileAttributeDAO {

    /**
     * @return the stored values per person
     */
    @Nonnull
    ImmutableListMultimap<PersonId, ProfileAttributeIbatisModel> getProfileAttributesByPersonIds(@Nonnull Set<PersonId> personIds);

    /**
     * @return the number of deleted values
     */
    int deleteProfileAttributesByPersonIds(@Nonnull Set<PersonId> personIds);

    /**
     * @return the number of deleted values
     */
    int deleteAllProfileAttributesForMigration();

    /**
     * @return the number of deleted values
     */
    int deleteProfileAttributesByIds(@Nonnull Set<ProfileAttributeId> ids);

    /**
     * Deletes the values of the named attributes in one block of the profile.
     *
     * @return the number of deleted values
     */
    int deleteProfileAttributesByName(@Nonnull ProfileId profileId, int blockOrder, @Nonnull Collection<String> names);

    /**
     * Writes the values: a value existing at the same person, name, block and position is
     * overwritten, the others are inserted.
     */
    void updateProfileAttributes(@Nonnull ImmutableList<ProfileAttributeIbatisModel> attributes);

    /**
     * Inserts every value as a new row. Unlike updateProfileAttributes, it does not look for a
     * value already stored at the same person, name, block and position, so use it only where no
     * such value can exist. An empty list writes nothing.
     */
    void insertProfileAttributes(@Nonnull ImmutableList<ProfileAttributeIbatisModel> attributes);
}
