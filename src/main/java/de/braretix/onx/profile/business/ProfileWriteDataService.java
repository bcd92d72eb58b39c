/*
 * Declares write operations on stored profile attributes, addressed by profile id, section name
 * and, for single blocks, an int block index. No method takes an authorization context; where
 * visibility matters, the attributes configuration is passed in directly.
 */
package de.braretix.onx.profile.business;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.profile.model.ProfileAttributeBlock;
import de.braretix.onx.profile.model.ProfileAttributesConfiguration;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Represents the profile write data service interface.
 *
 */
@ParametersAreNonnullByDefault
public interface ProfileWriteDataService {

	/**
	 * Takes the configuration alone, with no profile id, unlike every other method here.
	 */
	void setConfiguration(
			final ProfileAttributesConfiguration configuration);

	/**
	 * Deletes for a whole set of profile ids in one call.
	 */
	int deleteProfileAttributesByProfileIds(
			final ImmutableSet<ProfileId> profileIds);

	/**
	 * Takes no arguments, so nothing limits it to particular profiles.
	 */
	int deleteAllProfileAttributesForMigration();

	/**
	 * Writes a section from a list of blocks and returns nothing, unlike the other write methods,
	 * which return an int.
	 */
	void saveProfileSection(
			final ProfileId profileId,
			final String sectionName,
			final ImmutableList<ProfileAttributeBlock> profileAttributeBlocks);

	/**
	 * The addPersonRoles flag and the explicit configuration take the place of the authorization
	 * context used by the ProfileService method of the same name.
	 */
	int deleteVisibleAndWritableProfileBlockAttributes(
			final ProfileId profileId,
			final String profileSectionName,
			final ProfileAttributesConfiguration attributesConfiguration,
			final int profileBlockIndex,
			final boolean addPersonRoles);

	int deleteProfileAttributeBlock(
			final ProfileId profileId,
			final String profileSectionName,
			final int profileBlockIndex);

	/**
	 * Insert and merge take the same arguments; the caller picks one by method.
	 */
	int insertProfileAttributeBlock(
			final ProfileId profileId,
			final String profileSectionName,
			final ProfileAttributeBlock profileAttributeBlock);

	int mergeProfileAttributeBlock(
			final ProfileId profileId,
			final String profileSectionName,
			final ProfileAttributeBlock profileAttributeBlock);

}
