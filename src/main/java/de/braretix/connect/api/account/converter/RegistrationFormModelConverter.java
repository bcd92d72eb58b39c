/*
 * Converts a submitted Registration form into a RegistrationModel. Base data and terms flags are
 * copied as they are, and each dynamic profile attribute is checked against the attribute
 * configuration visible to a not-logged-in user. transform fills one fresh model in three steps.
 * The profile-attribute step collects every unknown attribute name before it throws, so a failed
 * conversion returns no model and the exception lists all such names at once.
 */
package de.braretix.connect.api.account.converter;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;

import de.braretix.connect.api.account.model.Registration;
import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.person.business.model.RegistrationModel;
import de.braretix.onx.person.business.model.RegistrationValidationException;
import de.braretix.onx.profile.business.ProfileService;
import de.braretix.onx.profile.model.ProfileAttributeBlock;
import de.braretix.onx.profile.model.ProfileAttributeConfiguration;
import de.braretix.onx.profile.model.ProfileAttributesConfiguration;
import de.braretix.onx.profile.model.ProfileValidationErrorCode;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@ParametersAreNonnullByDefault
public class RegistrationFormModelConverter {
    private final AuthorizationContextProvider _authorizationContextProvider;
    private final ProfileService _profileService;

    @Autowired
    public RegistrationFormModelConverter(AuthorizationContextProvider authorizationContextProvider,
                                          ProfileService profileService) {
        _authorizationContextProvider = authorizationContextProvider;
        _profileService = profileService;
    }

    @Nonnull
    public RegistrationModel transform(Registration model) throws RegistrationValidationException {
        RegistrationModel registration = new RegistrationModel();

        // Profile attributes run between the static fields and the terms; if that step throws,
        // transformTerms is never reached and the partly filled model is discarded.
        transformStaticFields(model, registration);
        transformProfileAttributes(model, registration);
        transformTerms(model, registration);

        return registration;
    }

    private void transformProfileAttributes(Registration model, RegistrationModel registration)
            throws RegistrationValidationException {
        // Only the tab stored under PROFILE_ATTRIBUTES_TAB is read, and any other dynamic tab in
        // the form is ignored; without this tab, no profile attributes are set at all.
        Registration.RegistrationDynamicAttributeTabModel tab = model.getTabs().get(Registration.PROFILE_ATTRIBUTES_TAB);
        if(tab == null) {
            return;
        }

        // Names are looked up in the configuration visible under the not-logged-in authorization
        // context, so an attribute outside that configuration counts as unknown.
        AuthorizationCheckContext authContext = _authorizationContextProvider.getAuthorizationContextForNotLoggedInUser();
        ProfileAttributesConfiguration attributesConfig = _profileService.getVisibleAttributesConfiguration(null, authContext);

        ImmutableMap.Builder<String, ProfileAttributeBlock> result = ImmutableMap.builder();
        // A list multimap keeps duplicates: an unknown name that appears in two sections yields
        // two ATTRIBUTE_NOT_EXISTS entries under that name.
        ImmutableListMultimap.Builder<String, String> errorsBuilder = ImmutableListMultimap.builder();

        for(Map.Entry<String, Registration.RegistrationDynamicAttributeSectionModel> section : tab.getSections().entrySet()) {
            String sectionName = section.getKey();
            ProfileAttributeBlock.Builder blockBuilder = ProfileAttributeBlock.builder(null);

            for(Map.Entry<String, JsonNode> field : section.getValue().getFields().entrySet()) {
                String attributeName = field.getKey();
                ProfileAttributeConfiguration attributeConfig = attributesConfig.getAttributeByName(attributeName);
                // An unknown name is recorded and skipped rather than thrown at once, so the
                // remaining fields and sections are still checked.
                if(attributeConfig == null) {
                    errorsBuilder.put(attributeName, ProfileValidationErrorCode.ATTRIBUTE_NOT_EXISTS.getCode());
                    continue;
                }
                final ImmutableList<String> attributeValues = value(field.getValue());
                // A field that yields no values, such as an empty JSON array or a null value, adds
                // nothing to the block.
                if(!attributeValues.isEmpty()) {
                    blockBuilder.addAttributeValues(attributeConfig, attributeValues);
                }
            }

            ProfileAttributeBlock block = blockBuilder.build();
            // A section left without any attribute values is omitted from the result map entirely.
            if(!block.getAttributes().isEmpty()) {
                result.put(sectionName, block);
            }
        }

        ImmutableListMultimap<String, String> errors = errorsBuilder.build();
        // Throwing here comes before setProfileAttributes, so a registration with any unknown
        // attribute never receives a partial attribute map.
        if(!errors.isEmpty()) {
            throw new RegistrationValidationException(errors);
        }

        registration.setProfileAttributes(result.build());
    }

    private void transformStaticFields(Registration model, RegistrationModel registration) {
        Registration.BaseDataSection basedataSection = model.getBaseDataSection();
        if (basedataSection != null) {
            registration.setTitle(basedataSection.getTitle());
            registration.setAdditionalTitle(basedataSection.getAdditionalTitle());
            registration.setFirstname(basedataSection.getFirstname());
            registration.setLastname(basedataSection.getLastname());
            registration.setEmail(basedataSection.getEmail());
            registration.setPassword(basedataSection.getPassword());
            registration.setBirthday(basedataSection.getBirthday());
        }
    }

    private void transformTerms(Registration model, RegistrationModel registration) {
        Registration.TermsSection termsSection = model.getTermsSection();

        if (termsSection != null) {
            registration.setAdditionalTermsAccepted(termsSection.isAdditionalTermsAccepted());
            registration.setTermsAccepted(termsSection.isTermsAccepted());
        }
    }

    @Nonnull
    private ImmutableList<String> value(@Nullable JsonNode value) {
        if(value == null) {
            return ImmutableList.of();
        }
        if(value.isArray()) {
            return FluentIterable.from(value)
                    .filter(jsonNode -> jsonNode != null)
                    .transform(jsonNode -> jsonNode.asText())
                    .toList();
        }
        return ImmutableList.of(value.asText());
    }
}
