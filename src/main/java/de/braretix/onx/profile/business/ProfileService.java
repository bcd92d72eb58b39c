/*
 * Declares the profile operations: reading whole profiles, sections and attributes, reading and
 * replacing the attribute configuration, saving attribute blocks from edits or registration,
 * managing profile images, roles and name settings, and reading or saving personal data. Most
 * methods take an authorization context for the caller. getVisibleAttributesForInternalUseOnly,
 * validateRegistrationProfileAttributes and getProfileAttributesDefaultTranslations take none.
 * Results marked CheckForNull may be null, and Nonnull ones may not.
 */
package de.braretix.onx.profile.business;

import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.ValidatableException;
import de.braretix.onx.person.shared.model.NameSettings;
import de.braretix.onx.profile.model.Profile;
import de.braretix.onx.profile.model.ProfileAttribute;
import de.braretix.onx.profile.model.ProfileAttributeBlock;
import de.braretix.onx.profile.model.ProfileAttributeConfiguration;
import de.braretix.onx.profile.model.ProfileAttributes;
import de.braretix.onx.profile.model.ProfileAttributesConfiguration;
import de.braretix.onx.profile.model.ProfilePersonalData;
import de.braretix.onx.profile.model.ProfileSection;
import de.braretix.onx.profile.model.ProfileValidationErrorMessage;
import de.braretix.onx.profile.model.ProfileValidationException;

import java.io.IOException;
import java.util.Set;
import java.util.regex.Pattern;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.web.multipart.MultipartFile;

/**
 * Under this annotation every parameter is non-null unless marked Nullable; only the context of
 * getAttributesConfigurationForRegistration and the profile id of
 * getVisibleAttributesConfiguration carry that mark.
 */
@ParametersAreNonnullByDefault
public interface ProfileService {

	/**
	 * Matches one or more word characters (letters, digits, underscore); the pattern below is
	 * unanchored, so matches() tests a whole name while find() accepts any run, e.g. "first-name"
	 * fails matches() but find() hits "first".
	 */
	String PROFILE_ATTRIBUTE_NAME_REGEX = "\\w+";

	/**
	 * The complement of the name regex: runs of characters that are not word characters, such as
	 * "-" or " " in "first name".
	 */
	String PROFILE_ATTRIBUTE_NAME_INVERSE_REGEX = "\\W+";

	/**
	 * Compiled once as an implicitly static final interface constant, so implementations reuse it
	 * instead of recompiling the regex on each check.
	 */
	Pattern PROFILE_ATTRIBUTE_IDENTIFIER_PATTERN =
			Pattern.compile(PROFILE_ATTRIBUTE_NAME_REGEX);

	/**
	 * May return null, so callers must handle a profile that is absent or not returned for this
	 * caller.
	 */
	@CheckForNull
	Profile getProfileById(
			ProfileId id,
			AuthorizationCheckContextWithUserId authorizationContext);

	boolean isAllowedToStartChat(
			AuthorizationCheckContextWithUserId authorizationCheckContext);

	/**
	 * Needs the search variant of the authorization context, the same type
	 * updateProfileNameSettings takes.
	 */
	@Nonnull
	ImmutableSet<PersonRole> getEditableRolesForProfile(
			ProfileId profileId,
			SearchAuthorizationCheckContext searchContext);

	@Nonnull
	ProfileAttributesConfiguration getAttributesConfiguration(
				AuthorizationContext authorizationContext)
			throws PermissionDeniedException;

	/**
	 * The context may be null here, unlike getAttributesConfiguration, whose context is required.
	 */
	@Nonnull
	ProfileAttributesConfiguration getAttributesConfigurationForRegistration(
				@Nullable
				final AuthorizationCheckContext authorizationCheckContext)
			throws PermissionDeniedException;

	/**
	 * The profile id may be null, while a non-null result is still promised.
	 */
	@Nonnull
	ProfileAttributesConfiguration getVisibleAttributesConfiguration(
			@Nullable
			ProfileId profileId,
			AuthorizationCheckContext authorizationCheckContext)
			throws PermissionDeniedException;

	void setAttributesConfiguration(
			ProfileAttributesConfiguration configuration,
			AuthorizationCheckContext authorizationCheckContext)
			throws PermissionDeniedException, ProfileValidationException;

	/**
	 * Saves one block under the named attribute and returns a non-null block;
	 * updateProfileAttributeSection instead takes the section's whole list of blocks and returns
	 * nothing.
	 */
	@Nonnull
	ProfileAttributeBlock saveProfileAttributeBlock(
				ProfileId profileId,
				String attributeName,
				ProfileAttributeBlock profileAttributeBlock,
				AuthorizationContext authorizationContext)
			throws PermissionDeniedException, ProfileValidationException;

	void updateProfileAttributeSection(
				ProfileId profileId,
				String attributeName,
				ImmutableList<ProfileAttributeBlock> profileAttributeBlocks,
				AuthorizationCheckContextWithUserId authorizationCheckContext)
			throws PermissionDeniedException, ProfileValidationException;

	/**
	 * Takes blocks keyed by string in one map, the same key type
	 * validateRegistrationProfileAttributes reports its errors under.
	 */
	void saveProfileAttributeBlocksFromRegistration(
			ProfileId profileId,
			ImmutableMap<String, ProfileAttributeBlock> key2Blocks,
			AuthorizationContext authorizationContext)
	throws PermissionDeniedException, ProfileValidationException;

	/**
	 * Takes no authorization context; the multimap result lets one key carry several error
	 * messages.
	 */
	@Nonnull
	ImmutableListMultimap<String, ProfileValidationErrorMessage> validateRegistrationProfileAttributes(
			ImmutableMap<String, ProfileAttributeBlock> key2BlockFromRequest);

	@Nonnull
	ImmutableMap<String, Object> getProfileAttributesDefaultTranslations();

	/**
	 * Takes the uploaded image as a Spring MultipartFile; besides the permission and id exceptions
	 * it declares IOException.
	 */
	void saveProfileImage(
			ProfileId profileId,
			MultipartFile image,
			AuthorizationCheckContext authorizationCheckContext)
			throws PermissionDeniedException, InvalidIdServiceException,
			IOException;

	/**
	 * Declares IOException, ServiceException and ValidatableException rather than the permission
	 * exception used by saveProfileImage.
	 */
	void deleteProfileImage(
			ProfileId profileId,
			AuthorizationCheckContext authorizationCheckContext)
			throws IOException, ServiceException, ValidatableException;

	/**
	 * Bulk form of getVisibleAttributesConfiguration, keyed by profile id; here the ids and the
	 * context are non-null.
	 */
	@Nonnull
	ImmutableMap<ProfileId, ProfileAttributesConfiguration> getVisibleAttributesConfigurations(
			Set<ProfileId> profileIds,
			AuthorizationCheckContext authorizationCheckContext);

	/**
	 * May return null for a section name that yields no section.
	 */
	@CheckForNull
	ProfileSection getProfileSection(
			ProfileId profileId,
			String attributeName,
			AuthorizationCheckContextWithUserId authorizationCheckContext);

	/**
	 * ProfileWriteDataService has a same-named method that takes an attributes configuration and a
	 * person-roles flag instead of an authorization context.
	 */
	int deleteVisibleAndWritableProfileBlockAttributes(
			final ProfileId profileId,
			final String profileSectionName,
			final int profileBlockIndex,
			final AuthorizationContext authorizationContext);

	/**
	 * The predicate selects attribute configurations; results are grouped per profile id, so one
	 * id can map to several attributes.
	 */
	@Nonnull
	ImmutableListMultimap<ProfileId, ProfileAttribute> getVisibleAttributes(
				final Set<ProfileId> profileIds,
				final Predicate<ProfileAttributeConfiguration> predicate,
				final AuthorizationCheckContext authorizationCheckContext);

	/**
	 * Method is for internal use only, because it not considers the visibility of AttributtedProfileFields.
	 *
	 * @param profileIds
	 * @param predicate
	 * @return
	 */
	@Nonnull
	ImmutableListMultimap<ProfileId, ProfileAttribute> getVisibleAttributesForInternalUseOnly(
			final Set<ProfileId> profileIds,
			final Predicate<ProfileAttributeConfiguration> predicate);


	/**
	 * Per-profile list of sections for a set of ids, in the same multimap shape as
	 * getVisibleAttributes.
	 */
	@Nonnull
	ImmutableListMultimap<ProfileId, ProfileSection> getVisibleSections(
			final Set<ProfileId> profileIds,
			final AuthorizationCheckContext authorizationCheckContext);

	/**
	 * Single-profile lookup that may return null.
	 */
	@CheckForNull
	ProfileAttributes getVisibleAttributesById(
			final ProfileId profileId,
			final AuthorizationCheckContext authorizationCheckContext);

	/**
	 * sets the given roles to the person
	 *
	 */
	void savePersonRoles(
			final ProfileId profileId,
			final Set<PersonRole> personRoles,
			final AuthorizationCheckContext authorizationCheckContext);

	/**
	 * Accepts any NameSettings, such as DBAccountSettings, and returns the updated profile, which
	 * is never null.
	 */
	@Nonnull
	Profile updateProfileNameSettings(
					final ProfileId profileId,
					final NameSettings nameSettings,
					final SearchAuthorizationCheckContext searchContext)
				throws ValidatableException;

	/**
	 * Requires an AuthorizationContext, like saveProfilePersonalData, rather than a check context.
	 */
	@Nonnull
	ProfilePersonalData getProfilePersonalData(
				final ProfileId profileId,
				final AuthorizationContext authorizationContext)
			throws PermissionDeniedException, InvalidIdServiceException;

	/**
	 * Returns the saved personal data, which is never null; it can additionally fail with
	 * ValidatableException, which getProfilePersonalData does not declare.
	 */
	@Nonnull
	ProfilePersonalData saveProfilePersonalData(
				final ProfileId profileId,
				final ProfilePersonalData personalData,
				final AuthorizationContext authorizationContext)
			throws  PermissionDeniedException,
					InvalidIdServiceException,
					ValidatableException;
}
