/*
 * Exposes profile reading and editing over REST under /profile/api/v1, turning the API model types
 * into business model types and back through their TO_BUSINESS_MODEL and FROM_BUSINESS_MODEL
 * functions. Each endpoint passes the caller's AuthorizationContext to the profile service or the
 * person service, which do the actual work. The image, role and name endpoints write first and
 * then call getProfileData, so their response passes the same not-found and read-permission checks
 * as a plain GET. Settings is shared by all endpoints and supplies the feature flag, the hidden
 * person fields and the legal-agreement flag.
 */
package de.braretix.profile.api.controller;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.base.Preconditions;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.authorization.business.ProfileReadRole;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.ValidatableException;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.shared.model.NameSettings;
import de.braretix.onx.profile.business.ProfileService;
import de.braretix.onx.profile.model.ProfileValidationException;
import de.braretix.profile.api.exception.ResourceNotFoundException;
import de.braretix.profile.api.model.Birthday;
import de.braretix.profile.api.model.Profile;
import de.braretix.profile.api.model.ProfileAttributeBlock;
import de.braretix.profile.api.model.ProfileAttributes;
import de.braretix.profile.api.model.ProfileName;
import de.braretix.profile.api.model.ProfilePersonalData;
import de.braretix.profile.api.model.ProfileRoles;
import de.braretix.profile.api.model.ProfileSection;
import de.braretix.profile.api.model.ProfileSettings;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.io.IOException;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * Holds no request state; the only fields are the three collaborators set once in the constructor,
 * so a single instance can serve concurrent requests as long as those collaborators allow it.
 */
@RestController
@ParametersAreNonnullByDefault
@RequestMapping(path = "/profile/api/v1")
@Tag(name = "Profile")
public class ProfileController {

  /**
   * Extra action name added to the allowed actions of a profile response when the business profile
   * reports that roles may be edited; it is a plain string and does not come from Action.
   */
  private static final String PROFILE_EDIT_ROLES = "PROFILE_EDIT_ROLES";

  /**
   * Extra action name that tells the client the name header may be edited; see
   * EDITABLE_HEADER_FIELDS for when it is added.
   */
  private static final String PROFILE_EDIT_HEADER_FIELDS = "PROFILE_EDIT_HEADER_FIELDS";

  /**
   * Person fields that make up the editable name header. PROFILE_EDIT_HEADER_FIELDS is dropped
   * only when the hidden person fields contain all four. For example, if title, firstname and
   * lastname are hidden but additionalTitle is not, the action is still granted.
   */
  private static final ImmutableSet<String> EDITABLE_HEADER_FIELDS = ImmutableSet.of(
          "person.title",
          "person.firstname",
          "person.lastname",
          "person.additionalTitle"
  );

  /**
   * Reads and writes profile data: sections, attribute blocks, images, roles, names and personal
   * data.
   */
  private final ProfileService _profileService;

  /**
   * Handles account-level changes keyed by person id: deletion, activation, blocking and language.
   */
  private final PersonService _personService;

  /**
   * Configuration read on each call, so a change in settings takes effect on the next request
   * without rebuilding the controller.
   */
  private final Settings _settings;


  /**
   * Spring constructor injection; the fields are final, so the collaborators cannot be swapped
   * after construction.
   */
  @Autowired
  public ProfileController(
          final ProfileService profileService,
          final PersonService personService,
          final Settings settings
  ) {
    _profileService = profileService;
    _personService = personService;
    _settings = settings;
  }

  /**
   * Builds the API profile in four steps: load the business profile, enforce read permission when
   * new profiles are enabled, assemble the allowed action names, then copy the fields into the
   * response model. The image, role and name endpoints also call this method to build their
   * response.
   */
  @Nonnull
  @RequestMapping(method = RequestMethod.GET, path = "/{profileId}", produces = MediaType.APPLICATION_JSON_VALUE)
  @Operation(description = "get data of one profile")
  public Profile getProfileData(
          @PathVariable("profileId") final ProfileId profileId,
          @AuthorizedContext final AuthorizationContext authContext
  ) throws ResourceNotFoundException {
    // A null result means the service found no profile for this context; it becomes a
    // ResourceNotFoundException rather than a null response.
    final de.braretix.onx.profile.model.Profile profile =
            _profileService.getProfileById(profileId, authContext);
    if (profile == null) {
      throw new ResourceNotFoundException("Profile with ID " + profileId.toString() + " not found.");
    }

    // The read-role check only runs when new profiles are enabled. A caller without the role gets
    // the same not-found message for a deleted profile as for a missing ID, and gets
    // PermissionDeniedException only when the profile still exists.
    if (_settings.newProfilesEnabled() && !authContext.may(ProfileReadRole.of(profileId))) {
      if (profile.isDeleted()) {
        throw new ResourceNotFoundException("Profile with ID " + profileId + " not found.");
      } else {
        throw new PermissionDeniedException();
      }
    }

    // FluentIterable is lazy and append returns a new iterable, which is why the variable is
    // reassigned at each optional step instead of being changed in place.
    FluentIterable<String> allowedActionsIter =
            FluentIterable.from(profile.getAllowedActions())
                          .transform(Action.TO_NAME);

    if (profile.isEditRolesAllowed()) {
      allowedActionsIter = allowedActionsIter.append(PROFILE_EDIT_ROLES);
    }

    // The header action depends only on settings and not on this profile or this caller, so it is
    // granted or withheld alike for every profile.
    if (!_settings.getHiddenPersonFields().containsAll(EDITABLE_HEADER_FIELDS)) {
      allowedActionsIter = allowedActionsIter.append(PROFILE_EDIT_HEADER_FIELDS);
    }

    // toSet collapses any duplicate names and keeps the first-seen order: the service actions
    // first, then the two extra names.
    final ImmutableSet<String> allowedActions = allowedActionsIter.toSet();

    // Role objects are reduced to their names so the response carries plain strings, as the
    // allowed actions do.
    final ImmutableSet<String> roles =
            FluentIterable.from(profile.getRoles())
                          .transform(Role.TO_NAME)
                          .toSet();

    // Arguments are positional, so their order must follow the Profile constructor exactly.
    // Attributes and birthday pass through their FROM_BUSINESS_MODEL converters; every other value
    // is copied as it is.
    return new Profile(
            profile.getId(),
            profile.getFullName(),
            profile.getTitle(),
            profile.getFirstName(),
            profile.getLastName(),
            profile.getAdditionalTitle(),
            profile.getImageUrl(),
            roles,
            profile.isActive(),
            profile.isBlocked(),
            profile.isDeleted(),
            profile.isVisible(),
            allowedActions,
            ProfileAttributes.FROM_BUSINESS_MODEL.apply(profile.getProfileAttributes()),
            profile.isUsesDefaultImage(),
            Birthday.FROM_BUSINESS_MODEL.apply(profile.getBirthday()),
            profile.getBirthdayVisibility(),
            profile.getTimezone(),
            profile.isAcceptedProfileImageLegalTerms()
    );
  }

  /**
   * Marked CheckForNull, yet a missing section throws ResourceNotFoundException; a null can come
   * back only if the converter itself returns null.
   */
  @CheckForNull
  @RequestMapping(method = RequestMethod.GET, path = "/{profileId}/attributes/{sectionName}",
                  produces = MediaType.APPLICATION_JSON_VALUE)
  @Operation(description = "Return the section with the given name")
  public ProfileSection getProfileSection(
          @PathVariable("profileId") final ProfileId profileId,
          @PathVariable("sectionName") final String sectionName,
          @AuthorizedContext final AuthorizationContext authContext
  ) throws ResourceNotFoundException {
    final de.braretix.onx.profile.model.ProfileSection profileSection =
            _profileService.getProfileSection(profileId, sectionName, authContext);
    if (profileSection == null) {
      throw new ResourceNotFoundException("Section '" + sectionName + "' not found.");
    }

    return ProfileSection.FROM_BUSINESS_MODEL.apply(profileSection);
  }

  /**
   * Creation and update share saveProfileAttributeBlock and differ only in the order index: a new
   * block must arrive without one. A block that already has an index is rejected here with
   * IllegalArgumentException, before the service is called.
   */
  @CheckForNull
  @RequestMapping(method = RequestMethod.POST, path = "/{profileId}/attributes/{sectionName}",
                  produces = MediaType.APPLICATION_JSON_VALUE)
  @Operation(description = "create a profile section attribute block for the given profile into the given section")
  public ProfileAttributeBlock createProfileAttributeBlock(
          @PathVariable("profileId") final ProfileId profileId,
          @PathVariable("sectionName") final String sectionName,
          @RequestBody final ProfileAttributeBlock block,
          @AuthorizedContext final AuthorizationContext authContext
  ) throws ResourceNotFoundException, ProfileValidationException {
    if (block == null) {
      throw new IllegalArgumentException("Profile attribute block required!");
    } else if (block.getOrderIndex() != null) {
      throw new IllegalArgumentException("Only profile attribute block without existing order index can be created!");
    }

    // checkNotNull turns a null conversion result into a NullPointerException, so the service
    // never receives a null block.
    return ProfileAttributeBlock.FROM_BUSINESS_MODEL.apply(
            _profileService.saveProfileAttributeBlock(
                    profileId,
                    sectionName,
                    Preconditions.checkNotNull(
                            ProfileAttributeBlock.TO_BUSINESS_MODEL.apply(block)
                    ),
                    authContext
            )
    );
  }

  /**
   * Mirrors createProfileAttributeBlock with the opposite rule: the order index is required, since
   * it identifies which existing block the save replaces.
   */
  @CheckForNull
  @RequestMapping(method = RequestMethod.PUT, path = "/{profileId}/attributes/{sectionName}",
                  produces = MediaType.APPLICATION_JSON_VALUE)
  @Operation(description = "update a profile section attribute block for the given profile into the given section")
  public ProfileAttributeBlock updateProfileAttributeBlock(
          @PathVariable("profileId") final ProfileId profileId,
          @PathVariable("sectionName") final String sectionName,
          @RequestBody final ProfileAttributeBlock block,
          @AuthorizedContext final AuthorizationContext authContext
  ) throws ResourceNotFoundException, ProfileValidationException {
    if (block == null) {
      throw new IllegalArgumentException("Profile attribute block required!");
    } else if (block.getOrderIndex() == null) {
      throw new IllegalArgumentException("Only profile attribute block with existing order index can be updated!");
    }

    return ProfileAttributeBlock.FROM_BUSINESS_MODEL.apply(
            _profileService.saveProfileAttributeBlock(
                    profileId,
                    sectionName,
                    Preconditions.checkNotNull(
                            ProfileAttributeBlock.TO_BUSINESS_MODEL.apply(block)
                    ),
                    authContext
            )
    );
  }

  /**
   * blockOrderIndex is bound as a primitive int, so a non-numeric path segment fails during
   * argument binding and the method is never entered. Per the operation text, only attributes
   * visible to the caller are deleted, as the service method name also states.
   */
  @RequestMapping(method = RequestMethod.DELETE, path = "/{profileId}/attributes/{sectionName}/{blockOrderIndex}",
                  produces = MediaType.APPLICATION_JSON_VALUE)
  @Operation(description = "delete a profile section attribute block for the given profile. "
          + "Only visible attributes for the current user will be deleted.")
  public void deleteProfileAttributeBlock(
          @PathVariable("profileId") final ProfileId profileId,
          @PathVariable("sectionName") final String sectionName,
          @PathVariable("blockOrderIndex") final int blockOrderIndex,
          @AuthorizedContext final AuthorizationContext authContext
  ) {
    _profileService.deleteVisibleAndWritableProfileBlockAttributes(
            profileId,
            sectionName,
            blockOrderIndex,
            authContext
    );
  }

  /**
   * The headers condition maps this handler only to requests with a multipart content type; the
   * file must arrive in the part named "image".
   */
  @Nonnull
  @RequestMapping(value = "/{profileId}/image", method = RequestMethod.POST,
                  headers = "content-type=multipart/*", produces = MediaType.APPLICATION_JSON_VALUE)
  @Operation(description = "Save the given profile image for the specified profile.")
  public Profile uploadProfileImage(
          @PathVariable("profileId") final ProfileId profileId,
          @RequestParam(required = true, value = "image") final MultipartFile image,
          @AuthorizedContext final AuthorizationContext authContext
  ) {
    // IOException from storing the image is wrapped in ServiceException, so callers see one
    // service failure type and the response is not built.
    try {
      _profileService.saveProfileImage(profileId, image, authContext);
    } catch (final IOException e) {
      throw new ServiceException("Failed to save the profile image", e);
    }
    // Reloads the whole profile so the client receives the new image URL and default-image flag,
    // and the read-permission checks run again.
    return getProfileData(profileId, authContext);
  }

  @Nonnull
  @RequestMapping(value = "/{profileId}/image", method = RequestMethod.DELETE,
                  produces = MediaType.APPLICATION_JSON_VALUE)
  @Operation(description = "Delete the profile image for the specified profile.")
  public Profile deleteProfileImage(
          @PathVariable("profileId") final ProfileId profileId,
          @AuthorizedContext final AuthorizationContext authContext
  ) {
    // Both storage errors and validation errors end up as ServiceException; no profile is returned
    // when either occurs.
    try {
      _profileService.deleteProfileImage(profileId, authContext);
    } catch (final IOException | ValidatableException e) {
      throw new ServiceException("Failed to delete the profile image", e);
    }
    return getProfileData(profileId, authContext);
  }

  @Nonnull
  @RequestMapping(value = "/{profileId}/roles", method = RequestMethod.PUT, produces = MediaType.APPLICATION_JSON_VALUE)
  @Operation(description = "Updates the roles for the specified profile.")
  public Profile updateProfileRoles(
          @PathVariable("profileId") final ProfileId profileId,
          @RequestBody final ProfileRoles profileRoles,
          @AuthorizedContext final AuthorizationContext authContext
  ) {

    // Each role name is converted with PersonRole.valueOf and collected into an ImmutableSet, so
    // repeated names in the request are sent to the service once.
    _profileService.savePersonRoles(profileId,
            profileRoles.getRoles().stream()
                        .map(PersonRole::valueOf)
                        .collect(ImmutableSet.toImmutableSet()), authContext);
    return getProfileData(profileId, authContext);
  }

  @Nonnull
  @RequestMapping(method = RequestMethod.PUT, path = "/{profileId}/name", produces = MediaType.APPLICATION_JSON_VALUE)
  @Operation(description = "update title and name of a profile")
  public Profile updateProfileName(
          @PathVariable("profileId") final ProfileId profileId,
          @RequestBody final ProfileName profile,
          @AuthorizedContext final AuthorizationContext authContext
  ) throws ResourceNotFoundException, ValidatableException {
    // Adapts the request body to NameSettings on the fly. Each getter reads the request object on
    // every call, mapping getLastname and getFirstname to getLastName and getFirstName, so no
    // values are copied ahead of time.
    _profileService.updateProfileNameSettings(profileId, new NameSettings() {

      @Override
      public String getLastName() {
        return profile.getLastname();
      }

      @Override
      public String getTitle() {
        return profile.getTitle();
      }

      @Override
      public String getFirstName() {
        return profile.getFirstname();
      }

      @Override
      public String getAdditionalTitle() {
        return profile.getAdditionalTitle();
      }
    }, authContext);
    return getProfileData(profileId, authContext);
  }


  /**
   * Not tied to any profile ID; combines one global setting with one check on whether the calling
   * user may start a chat.
   */
  @Nonnull
  @RequestMapping(method = RequestMethod.GET, path = "/settings",
                  produces = MediaType.APPLICATION_JSON_VALUE)
  @Operation(description = "retrieve profile related settings")
  public ProfileSettings getProfileSettings(
          @AuthorizedContext final AuthorizationContext authContext
  ) throws ResourceNotFoundException {
    return new ProfileSettings(
            _settings.isProfileImageLegalAgreementRequired(),
            _profileService.isAllowedToStartChat(authContext)
    );
  }

  /**
   * Per the operation text, reading requires permission to edit the profile; the service result
   * goes straight into the converter with no null check here.
   */
  @CheckForNull
  @RequestMapping(value = "/{profileId}/personal", method = RequestMethod.GET,
                  produces = MediaType.APPLICATION_JSON_VALUE)
  @Operation(description = "Get the personal data of the given person. "
          + "Need permission to edit the profile to read this data.")
  public ProfilePersonalData getProfilePersonalData(
          @PathVariable("profileId") final ProfileId profileId,
          @AuthorizedContext final AuthorizationContext authContext
  ) {
    return ProfilePersonalData.FROM_BUSINESS_MODEL.apply(
            _profileService.getProfilePersonalData(profileId, authContext)
    );
  }

  /**
   * Converts the request to the business model, saves it and returns the saved state converted
   * back, so values changed by the service are visible to the client. Validation failures are
   * wrapped in ServiceException.
   */
  @CheckForNull
  @RequestMapping(value = "/{profileId}/personal", method = RequestMethod.PUT,
                  produces = MediaType.APPLICATION_JSON_VALUE)
  @Operation(description = "Get the personal data of the given person. "
          + "Need permission to edit the profile to read this data.")
  public ProfilePersonalData saveProfilePersonalData(
          @PathVariable("profileId") final ProfileId profileId,
          @RequestBody final ProfilePersonalData profilePersonal,
          @AuthorizedContext final AuthorizationContext authContext
  ) {
    try {
      return ProfilePersonalData.FROM_BUSINESS_MODEL.apply(
              _profileService.saveProfilePersonalData(profileId,
                      Preconditions.checkNotNull(
                              ProfilePersonalData.TO_BUSINESS_MODEL.apply(profilePersonal)),
                      authContext));
    } catch (final ValidatableException e) {
      throw new ServiceException("Failed save the profile personal data", e);
    }

  }

  /**
   * Works on the person behind the profile: asPersonId maps the profile ID to the person ID, and
   * the person service carries out the deletion.
   */
  @RequestMapping(value = "/{profileId}/delete", method = RequestMethod.DELETE,
                  produces = MediaType.APPLICATION_JSON_VALUE)
  @Operation(description = "Deletes an existing user. Needs delete user permissions in every tenant the user is a member of.")
  public void deleteProfile(@PathVariable("profileId") final ProfileId profileId,
                            @AuthorizedContext final AuthorizationContext authCtx) {
    _personService.deleteOtherPerson(profileId.asPersonId(), authCtx);
  }

  /**
   * Activation and deactivation call the same service method and differ only in the boolean flag.
   */
  @RequestMapping(value = "/{profileId}/activate", method = RequestMethod.PUT,
                  produces = MediaType.APPLICATION_JSON_VALUE)
  @Operation(description = "Activates an existing user. Needs PERSON_ACTIVATE action")
  public void activateProfile(@PathVariable("profileId") final ProfileId profileId,
                              @AuthorizedContext final AuthorizationContext authCtx) {
    _personService.setAccountActivated(profileId.asPersonId(), true, authCtx);
  }

  @RequestMapping(value = "/{profileId}/deactivate", method = RequestMethod.PUT,
                  produces = MediaType.APPLICATION_JSON_VALUE)
  @Operation(description = "Deactivates an existing user. Needs PERSON_ACTIVATE action")
  public void deactivateProfile(@PathVariable("profileId") final ProfileId profileId,
                                @AuthorizedContext final AuthorizationContext authCtx) {
    _personService.setAccountActivated(profileId.asPersonId(), false, authCtx);
  }

  /**
   * Block and unblock share setPersonBlocked with a boolean flag; a validation failure from the
   * service is wrapped in ServiceException.
   */
  @RequestMapping(value = "/{profileId}/block", method = RequestMethod.PUT,
                  produces = MediaType.APPLICATION_JSON_VALUE)
  @Operation(description = "Blocks an existing user. Needs PERSON_BLOCK action")
  public void blockProfile(@PathVariable("profileId") final ProfileId profileId,
                           @AuthorizedContext final AuthorizationContext authCtx) {
    try {
      _personService.setPersonBlocked(profileId.asPersonId(), true, authCtx);
    } catch (final ValidatableException e) {
      throw new ServiceException("Failed to block profile", e);
    }
  }

  @RequestMapping(value = "/{profileId}/unblock", method = RequestMethod.PUT,
                  produces = MediaType.APPLICATION_JSON_VALUE)
  @Operation(description = "Unblocks an existing user. Needs PERSON_BLOCK action")
  public void unblockProfile(@PathVariable("profileId") final ProfileId profileId,
                             @AuthorizedContext final AuthorizationContext authCtx) {
    try {
      _personService.setPersonBlocked(profileId.asPersonId(), false, authCtx);
    } catch (final ValidatableException e) {
      throw new ServiceException("Failed to unblock profile", e);
    }
  }

  /**
   * Changes the language of the calling user, taken from authCtx, not of a profile in the path;
   * the code is passed on without checks here.
   */
  @RequestMapping(value = "/language/{code}", method = RequestMethod.PUT,
                  produces = MediaType.APPLICATION_JSON_VALUE)
  @Operation(description = "Change display language of user. Needs PERSON_EDIT action")
  public void setProfileLanguage(
          @PathVariable("code") final String languageCode,
          @AuthorizedContext final AuthorizationContext authCtx) {
    _personService.changeLanguageForUser(authCtx.getUserId(), languageCode);
  }

  /**
   * The endpoint returns the int that deleteAllDeactivatedPerson yields as the response body; this
   * controller does not interpret it.
   */
  @RequestMapping(value = "/deleteAllDeactivatedUsers", method = RequestMethod.DELETE,
                  produces = MediaType.APPLICATION_JSON_VALUE)
  @Operation(description = "Deletes all deactivated users of the tenant of the current user. "
          + "The user have to be tenant admin.")
  public int deleteAllDeactivatedUsers(@AuthorizedContext final AuthorizationContext authCtx) {
    return _personService.deleteAllDeactivatedPerson(authCtx);
  }

  /**
   * Although it shares the name deleteProfile, this overload only reads the number of deactivated
   * persons; Spring selects handlers by their mappings, and Java tells the two methods apart by
   * their parameter lists.
   */
  @RequestMapping(value = "/numberOfDeactivatedUsers", method = RequestMethod.GET,
                  produces = MediaType.APPLICATION_JSON_VALUE)
  @Operation(description = "Deletes an existing user. Needs delete user permissions in every tenant the user is a member of.")
  public int deleteProfile(@AuthorizedContext final AuthorizationContext authCtx) {
    return _personService.getAllDeactivatedPersonCount(authCtx);
  }

}
