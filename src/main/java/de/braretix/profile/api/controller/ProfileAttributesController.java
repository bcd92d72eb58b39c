/*
 * REST endpoints under /profile/api/v1/attributes read and replace the profile attributes
 * configuration and serve its default translations. They convert between this API model and a
 * business model with the same simple name, so the business types are written fully qualified.
 * Sections are mapped one by one with the conversion functions on ProfileSectionConfiguration.
 * Both read endpoints add the hidden and modification-restricted person field names from Settings.
 * The general read leaves editable roles null, while the per-profile read fills in role names and
 * builds sections according to whether the caller manages the tenant.
 */
package de.braretix.profile.api.controller;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.action.StaticPermissionAction;
import de.braretix.onx.profile.business.ProfileService;
import de.braretix.profile.api.model.ProfileAttributesConfiguration;
import de.braretix.profile.api.model.ProfileSectionConfiguration;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@ParametersAreNonnullByDefault
@RequestMapping(path = "/profile/api/v1/attributes")
@Tag(name = "Profile Attributes")
public class ProfileAttributesController {

    private final ProfileService _profileService;
    private final Settings       _settings;

    @Autowired
    public ProfileAttributesController(final ProfileService profileService, final Settings settings) {
        _profileService = profileService;
        _settings = settings;
    }

    @Nonnull
    @RequestMapping(method = RequestMethod.GET, path = "/configuration", produces = MediaType.APPLICATION_JSON_VALUE)
    @Operation(description = "get the general profile attributes configuration")
    public ProfileAttributesConfiguration getConfiguration(@AuthorizedContext AuthorizationContext authContext) {
        final de.braretix.onx.profile.model.ProfileAttributesConfiguration configBM = _profileService.getAttributesConfiguration(authContext);

        final ImmutableList<ProfileSectionConfiguration> sectionsBM = FluentIterable.from(configBM.getSections())
                .transform(ProfileSectionConfiguration.FROM_BUSINESS_MODEL)
                .toList();
        // Hidden and restricted field names come from Settings, not from the stored configuration,
        // so they change only with the settings.
        final ImmutableSet<String> hiddenPersonFields = _settings.getHiddenPersonFields();
        // copyOf makes the response hold an ImmutableSet whatever collection type the setting
        // returns.
        final ImmutableSet<String> restrictedPersonFields = ImmutableSet.copyOf(_settings.getModificationRestrictedPersonFields());
        // Editable roles are null here because this configuration is not tied to any profile.
        return new ProfileAttributesConfiguration(configBM.getModules(), null, sectionsBM, hiddenPersonFields, restrictedPersonFields);
    }

    @Nonnull
    @RequestMapping(method = RequestMethod.PUT, path = "/configuration", produces = MediaType.APPLICATION_JSON_VALUE)
    @Operation(description = "updates the general profile attributes configuration")
    public ProfileAttributesConfiguration updateConfiguration(@RequestBody final ProfileAttributesConfiguration configuration,
            @AuthorizedContext AuthorizationContext authContext) {
        // Only modules and sections are passed to the business model. Editable roles and the
        // hidden or restricted field sets in the request body are not stored.
        final ImmutableList<de.braretix.onx.profile.model.ProfileSectionConfiguration> sectionsBM = FluentIterable.from(configuration.getSections())
                .transform(ProfileSectionConfiguration.TO_BUSINESS_MODEL)
                .toList();
        final de.braretix.onx.profile.model.ProfileAttributesConfiguration configBM = new de.braretix.onx.profile.model.ProfileAttributesConfiguration(
                configuration.getModules(), sectionsBM);

        _profileService.setAttributesConfiguration(configBM, authContext);

        // The request body is returned as received, so anything the service changes while saving
        // does not appear in the response.
        return configuration;
    }

    @Nonnull
    @RequestMapping(method = RequestMethod.GET, path = "/translation/default", produces = MediaType.APPLICATION_JSON_VALUE)
    @Operation(description = "get the translations of the configured profile attributes")
    public ImmutableMap<String, Object> getTranslation() {
        return _profileService.getProfileAttributesDefaultTranslations();
    }

    @Nonnull
    @RequestMapping(method = RequestMethod.GET, path = "/configuration/{profileId}", produces = MediaType.APPLICATION_JSON_VALUE)
    @Operation(description = "get the visible profile attributes configuration for the current user")
    public ProfileAttributesConfiguration getProfileConfiguration(@PathVariable("profileId") final ProfileId profileId,
            @AuthorizedContext AuthorizationContext authContext) {
        // The manager check runs once against the caller's tenant, and its result is passed into
        // the conversion of every section.
        final Boolean isManager = authContext.may(authContext.getTenantId(), StaticPermissionAction.MANAGE);

        final de.braretix.onx.profile.model.ProfileAttributesConfiguration configBM = _profileService.getVisibleAttributesConfiguration(profileId,
                authContext);

        final ImmutableList<ProfileSectionConfiguration> sectionsBM = FluentIterable.from(configBM.getSections())
                .transform(section -> ProfileSectionConfiguration.FROM_BUSINESS_MODEL_FOR_PROFILE.apply(section, isManager))
                .toList();

        // Role.TO_NAME turns each editable role into its name. toSet collapses duplicates, so two
        // roles with the same name yield one entry.
        final ImmutableSet<String> editableRoles = FluentIterable.from(_profileService.getEditableRolesForProfile(profileId, authContext))
                .transform(Role.TO_NAME)
                .toSet();
        final ImmutableSet<String> hiddenPersonFields = _settings.getHiddenPersonFields();
        final ImmutableSet<String> restrictedPersonFields = ImmutableSet.copyOf(_settings.getModificationRestrictedPersonFields());
        return new ProfileAttributesConfiguration(configBM.getModules(), editableRoles, sectionsBM, hiddenPersonFields, restrictedPersonFields);
    }

}
