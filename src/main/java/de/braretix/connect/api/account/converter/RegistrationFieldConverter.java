/*
 * Builds the ordered list of tabs a registration form shows for one language: a base-data tab from
 * the static attributes, a profile-attributes tab from configured sections, and a terms tab from
 * two Settings flags. Each tab is produced as an Optional and left out when it would be empty, so
 * the result has between zero and three tabs, always in that order. Static attribute labels come
 * from LocalizedMessages, while profile section and attribute labels come from a translation map
 * that falls back to the raw key. Two nested NullPermeableFunction subclasses do the per-section
 * and per-field mapping and share that one map.
 */
package de.braretix.connect.api.account.converter;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import de.braretix.connect.api.account.model.register.AbstractSelectRegisterPersonField.RegisterPersonChoice;
import de.braretix.connect.api.account.model.register.CheckboxRegisterPersonField;
import de.braretix.connect.api.account.model.register.DateRegisterPersonField;
import de.braretix.connect.api.account.model.register.EmailRegisterPersonField;
import de.braretix.connect.api.account.model.register.PasswordRegisterPersonField;
import de.braretix.connect.api.account.model.register.RegisterPersonField;
import de.braretix.connect.api.account.model.register.RegisterPersonSection;
import de.braretix.connect.api.account.model.register.RegisterPersonTab;
import de.braretix.connect.api.account.model.register.SingleSelectRegisterPersonField;
import de.braretix.connect.api.account.model.register.TextRegisterPersonField;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.shared.i18n.LocalizedMessages;
import de.braretix.onx.person.business.model.RegistrationFields;
import de.braretix.onx.person.presentation.shared.model.StaticRegistrationAttribute;
import de.braretix.onx.profile.business.ProfileAttributeTranslationService;
import de.braretix.onx.profile.model.ProfileAttributeConfiguration;
import de.braretix.onx.profile.model.ProfileAttributeType;
import de.braretix.onx.profile.model.ProfileSectionConfiguration;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@ParametersAreNonnullByDefault
public class RegistrationFieldConverter {
  private static final Logger LOG = LoggerFactory.getLogger(RegistrationFieldConverter.class);

  /**
   * Read only in transformTermsTab, for the two terms-acceptance flags.
   */
  private final Settings _settings;

  /**
   * Maps one profile attribute to a form field: SELECT and CHECKRADIO become single-select fields
   * with translated choices, and every other type becomes a text field limited to the attribute's
   * maximum length.
   */
  @ParametersAreNonnullByDefault
  private static final class ToRegisterFieldTransformer
      extends NullPermeableFunction<ProfileAttributeConfiguration, RegisterPersonField> {
    /**
     * Name-to-label map for the requested language; keys without an entry are shown as the key
     * itself.
     */
    private final ImmutableMap<String, String> _profileAttributeTranslations;

    /**
     * Built once per transformer; the anonymous function calls the enclosing translate, so choice
     * labels use the same map as field labels while each choice keeps its raw value.
     */
    private final Function<String, RegisterPersonChoice> _toRegisterChoiceTransformer;

    public ToRegisterFieldTransformer(final ImmutableMap<String, String> profileAttributeTranslations) {
      _profileAttributeTranslations = profileAttributeTranslations;

      _toRegisterChoiceTransformer = new NullPermeableFunction<String, RegisterPersonChoice>() {

        @Override
        protected RegisterPersonChoice applySafe(final String value) {
          return new RegisterPersonChoice(value, translate(value));
        }
      };
    }

    @Nonnull
    private String translate(final String key) {
      final String translation = _profileAttributeTranslations.get(key);
      // Example: with the map holding "color" mapped to "Farbe", translate("color") gives "Farbe"
      // and translate("size") gives "size".
      return translation != null ? translation : key;
    }

    @Override
    protected RegisterPersonField applySafe(final ProfileAttributeConfiguration attribute) {
      final ProfileAttributeType attributeType = attribute.getType();
      if ((attributeType == ProfileAttributeType.SELECT) || (attributeType == ProfileAttributeType.CHECKRADIO)) {
        // BooleanUtils.isTrue treats a null required flag as not required.
        return new SingleSelectRegisterPersonField(attribute.getName(), translate(attribute.getName()),
                                                   BooleanUtils.isTrue(attribute.isRequired()), transformChoices(attribute), true);
      } else {
        return new TextRegisterPersonField(
            attribute.getName(),
            translate(attribute.getName()),
            BooleanUtils.isTrue(attribute.isRequired()),
            attribute.getMaxLength(),
            null
        );
      }
    }

    @Nonnull
    private ImmutableList<RegisterPersonChoice> transformChoices(final ProfileAttributeConfiguration attribute) {
      final ImmutableList<String> values = attribute.getValues();
      // A select attribute with null or no values still becomes a select field, just with an empty
      // choice list.
      if ((values == null) || values.isEmpty()) {
        return ImmutableList.of();
      }

      // toList builds the list right away, so every value is translated during this call rather
      // than later.
      return FluentIterable.from(values).transform(_toRegisterChoiceTransformer).toList();
    }
  }


  /**
   * Maps one profile section to a form section; a single field transformer built in the
   * constructor handles all of the section's attributes, and the section title is looked up in the
   * same map as the attribute labels.
   */
  @ParametersAreNonnullByDefault
  private static final class ToRegisterSectionTransformer
      extends NullPermeableFunction<ProfileSectionConfiguration, RegisterPersonSection> {
    private final ImmutableMap<String, String> _profileAttributeTranslations;

    private final ToRegisterFieldTransformer _toRegisterFieldTransformer;

    public ToRegisterSectionTransformer(final ImmutableMap<String, String> profileAttributeTranslations) {
      _profileAttributeTranslations = profileAttributeTranslations;

      _toRegisterFieldTransformer = new ToRegisterFieldTransformer(profileAttributeTranslations);
    }

    @Override
    protected RegisterPersonSection applySafe(final ProfileSectionConfiguration section) {
      // Keeps the attributes in the order the section configuration lists them.
      final ImmutableList<RegisterPersonField> fields =
          FluentIterable.from(section.getAttributes()).transform(_toRegisterFieldTransformer).toList();

      return new RegisterPersonSection(section.getName(), translate(section.getName()), fields);
    }

    @Nonnull
    private String translate(final String key) {
      final String translation = _profileAttributeTranslations.get(key);
      // Same fallback as in ToRegisterFieldTransformer: a missing translation leaves the section
      // name as its title.
      return translation != null ? translation : key;
    }
  }

  private final ProfileAttributeTranslationService _profileAttributeTranslationService;

  private final I18nService _i18nService;

  @Autowired
  @ParametersAreNonnullByDefault
  public RegistrationFieldConverter(final Settings settings,
                                    final ProfileAttributeTranslationService profileAttributeTranslationService,
                                    final I18nService i18nService) {
    _settings = settings;
    _profileAttributeTranslationService = profileAttributeTranslationService;
    _i18nService = i18nService;
  }

  @Nonnull
  public ImmutableList<RegisterPersonTab> transform(final RegistrationFields fields, final String language) {
    // Both lookups run once per call with the same language and are then shared by all three tabs.
    final LocalizedMessages localizedMessages = _i18nService.getLocalizedMessages(language);

    final ImmutableMap<String, String> profileAttributeTranslations =
        _profileAttributeTranslationService.getProfileAttributeTranslations(language);

    final ImmutableList.Builder<RegisterPersonTab> tabs = ImmutableList.builder();

    // asSet turns each Optional into a set of zero or one tab, so an absent tab adds nothing and
    // the order base, profile, terms is kept.
    tabs.addAll(transformStaticTab(fields.getStaticAttributes(), fields.getInvitedEmailAddress(), localizedMessages)
                    .asSet());

    tabs.addAll(transformProfileAttributes(fields.getProfileAttributeSections(), profileAttributeTranslations)
                    .asSet());

    tabs.addAll(transformTermsTab(localizedMessages).asSet());

    return tabs.build();
  }

  @Nonnull
  private Optional<RegisterPersonTab> transformProfileAttributes(
      final ImmutableList<ProfileSectionConfiguration> sections,
      final ImmutableMap<String, String> profileAttributeTranslations) {
    // Only an empty section list suppresses the tab; sections that have no attributes still
    // produce a tab containing empty sections.
    if (sections.isEmpty()) {
      return Optional.absent();
    }

    final ImmutableList<RegisterPersonSection> registerSections = FluentIterable.from(sections)
        .transform(new ToRegisterSectionTransformer(profileAttributeTranslations)).toList();

    // Tab id and title are the same fixed literal and are not localized, unlike the other two
    // tabs.
    return Optional.of(new RegisterPersonTab("profileAttributesTab", "profileAttributesTab", registerSections));
  }

  @Nonnull
  private Optional<RegisterPersonTab> transformStaticTab(final ImmutableList<StaticRegistrationAttribute> staticAttributes,
                                                         final String invitedEmailAddress,
                                                         final LocalizedMessages localizedMessages) {
    final ImmutableList.Builder<RegisterPersonField> builder = ImmutableList.builder();

    // Attributes are handled in the given order; each one contributes zero or one field.
    for (final StaticRegistrationAttribute attribute : staticAttributes) {
      builder.addAll(transformStaticAttribute(attribute, invitedEmailAddress, localizedMessages).asSet());
    }

    final ImmutableList<RegisterPersonField> result = builder.build();
    // If every static attribute maps to nothing, for instance when only terms attributes are
    // present, no base-data tab is produced.
    if (result.isEmpty()) {
      return Optional.absent();
    }

    // The localized title is shared by the tab and its single section.
    final String title = localizedMessages.profileConstants().basicData();
    final RegisterPersonSection section = new RegisterPersonSection("baseDataSection", title, result);
    return Optional.of(new RegisterPersonTab("baseDataTab", title, ImmutableList.of(section)));
  }

  @Nonnull
  private Optional<RegisterPersonTab> transformTermsTab(final LocalizedMessages localizedMessages) {
    final ImmutableList.Builder<RegisterPersonField> builder = ImmutableList.builder();
    // The two flags are independent, giving zero, one or two checkboxes; e.g. with only the
    // additional flag on, the tab holds the single field "person.additionalTerms".
    if (_settings.isTermsAcceptanceRequired()) {
      builder.add(new CheckboxRegisterPersonField("person.terms",
                                                  localizedMessages.profileConstants().readedAndAcceptTerms(), true,
                                                  true));
    }

    if (_settings.isAdditionalTermsAcceptanceRequired()) {
      builder.add(new CheckboxRegisterPersonField("person.additionalTerms",
                                                  localizedMessages.profileConstants().additionalTermsAccepted(),
                                                  true, true));
    }

    final ImmutableList<RegisterPersonField> fields = builder.build();

    // With neither flag on there is no terms tab at all.
    if (fields.isEmpty()) {
      return Optional.absent();
    }

    // As with the base-data tab, one title serves both the tab and its only section.
    final String title = localizedMessages.profileConstants().termsTabAndSectionTitle();
    final RegisterPersonSection section = new RegisterPersonSection("termsSection",
                                                                    title,
                                                                    fields);
    return Optional.of(new RegisterPersonTab("termsTab", title, ImmutableList.of(section)));
  }

  @Nonnull
  private Optional<? extends RegisterPersonField> transformStaticAttribute(final StaticRegistrationAttribute attribute,
                                                                           final String invitedEmailAddress,
                                                                           final LocalizedMessages localizedMessages) {
    final String attributeName = attribute.getName();

    // Attributes are matched by their exact name string, and each known name picks its own field
    // type and label.
    if (attributeName.equals("person.title")) {
      return textField(attribute, localizedMessages.profileConstants().title());
    } else if (attributeName.equals("person.additionalTitle")) {
      return textField(attribute, localizedMessages.profileConstants().additionalTitle());
    } else if (attributeName.equals("person.firstname")) {
      return textField(attribute, localizedMessages.profileConstants().firstName());
    } else if (attributeName.equals("person.lastname")) {
      return textField(attribute, localizedMessages.profileConstants().lastName());
    } else if (attributeName.equals("person.birthday")) {
      // The explicit type argument widens the Optional to the declared element type of this
      // method's return.
      return Optional.<RegisterPersonField>of(
          new DateRegisterPersonField(attributeName, localizedMessages.profileConstants().birthday(),
                                      attribute.isRequired())
      );
    } else if (attributeName.equals("person.email")) {
      // The email field is the only one that receives the invited email address.
      return Optional.<RegisterPersonField>of(
          new EmailRegisterPersonField(attributeName, localizedMessages.profileConstants().email(),
                                       attribute.isRequired(),
                                       attribute.getMaxLength(), invitedEmailAddress)
      );
    } else if (attributeName.equals("person.password")) {
      // The password label comes from basicConstants, whereas every other label here comes from
      // profileConstants.
      return Optional.<RegisterPersonField>of(
          new PasswordRegisterPersonField(attributeName, localizedMessages.basicConstants().password(),
                                          attribute.isRequired(),
                                          attribute.getMaxLength())
      );
    } else if (attributeName.equals("person.terms") || attributeName.equals("person.additionalTerms")) {
      // terms fields are built by the terms tab
      return Optional.absent();
    } else {
      // An unknown name is logged and left out, so the rest of the form is still built.
      LOG.error("type {} of static field is not implemented, omitting the field.", attribute);
      return Optional.absent();
    }
  }

  @Nonnull
  private static Optional<TextRegisterPersonField> textField(final StaticRegistrationAttribute attribute,
                                                             final String label) {
    // Unlike profile attributes, the static attribute's required flag is passed on as is, without
    // BooleanUtils.
    return Optional.<TextRegisterPersonField>of(
        new TextRegisterPersonField(attribute.getName(), label, attribute.isRequired(), attribute.getMaxLength(),
                                    null)
    );
  }

}
