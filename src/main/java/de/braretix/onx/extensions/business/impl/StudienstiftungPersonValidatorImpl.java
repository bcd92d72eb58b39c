/*
 * Checks a self-registration against the person record held in the import source. After the
 * inherited static checks, the registered email is looked up through the import service, and the
 * first name, last name, birthday and email entered must match the imported person. A blank email,
 * an unknown account or an account flagged inactive gives an error on the email field, and a
 * failed lookup gives one error under "person.*". The import service must be set through its
 * setter before afterPropertiesSet runs, which asserts it. accountExists counts only active
 * persons found by email or new email.
 */
package de.braretix.onx.extensions.business.impl;

import com.ellebex.toro.common.shared.i18n.ExceptionMessages;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableListMultimap;

import de.braretix.gwt.i18n.dynamic.server.I18nMessagesFactory;
import de.braretix.gwt.i18n.dynamic.shared.model.I18nMessage;
import de.braretix.onx.common.shared.i18n.StudienstiftungMessages;
import de.braretix.onx.common.shared.model.ValidationError;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.shared.server.model.DatabasePersonImportModel;
import de.braretix.onx.migration.studienstiftung.business.StudienstiftungImportService;
import de.braretix.onx.person.business.impl.PersonValidatorImpl;
import de.braretix.onx.person.business.model.RegistrationModel;
import de.braretix.onx.person.model.DBPerson;

import java.util.Map;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

@ParametersAreNonnullByDefault
public class StudienstiftungPersonValidatorImpl extends PersonValidatorImpl
{
  private static final Logger LOG = LoggerFactory.getLogger(StudienstiftungPersonValidatorImpl.class);

  /**
   * Both message proxies below are built from this factory in their initializers, so it must stay
   * declared above them.
   */
  private final I18nMessagesFactory _messageFactory = new I18nMessagesFactory();
  private final ExceptionMessages _exceptionMsgs = _messageFactory.createProxy(ExceptionMessages.class);
  private final StudienstiftungMessages _sdvMessages = _messageFactory.createProxy(StudienstiftungMessages.class);

  /**
   * Maps field ids such as "person.email" to the label that is passed into the isInvalid message
   * for that field.
   */
  private final Map<String, I18nMessage> _i18nMap = createI18nMap();

  private StudienstiftungImportService _importService;

  public void setStudienstiftungImportService(final StudienstiftungImportService importService)
  {
    _importService = importService;
  }

  @Override
  public void afterPropertiesSet()
  {
    // Startup fails here if the setter was never called, before the superclass runs its own
    // checks.
    Assert.notNull(_importService,
                   "Property 'studienstiftungImportService' is required.");
    super.afterPropertiesSet();
  }

  @Override
  public ImmutableListMultimap<String, ValidationError> validateStaticRegistrationFields(final RegistrationModel registration)
  {
    if (LOG.isDebugEnabled())
    {
      LOG.debug("Starting the validation for new user " + registration.getFirstname() + " " + registration.getLastname());
    }
    final com.google.common.collect.ImmutableListMultimap.Builder<String, ValidationError> result = ImmutableListMultimap.builder();
    // Errors from the inherited checks come first, so errors from both levels are returned
    // together in one multimap.
    result.putAll(super.validateStaticRegistrationFields(registration));

    try
    {
      final String email = registration.getEmail();
      // A blank email skips the import lookup completely; only the invalid-email error is added.
      if (StringUtil.isBlank(email))
      {
        addError("person.email",
                 _messageFactory.getMessage(_exceptionMsgs.isInvalid(_messageFactory.messageAsArgument(_i18nMap.get("person.email")))),
                 result);
      }
      else
      {
        // Null means the import source has no person for this email.
        final @Nullable DatabasePersonImportModel importModel = _importService.getAndMapPersonImportModel(email);
        if (importModel == null)
        {
          addError("person.email",
                   _messageFactory.getMessage(_sdvMessages.unknownAccount()),
                   result);
        }
        else if (Boolean.FALSE.equals(importModel.isActive()))
        {
          // Only an explicit FALSE rejects the account; a null active flag falls through to the
          // field comparison.
          LOG.warn("Registration of deactivated account is not possible: {}", importModel.getPerson().getEmail());
          addError("person.email",
                   _messageFactory.getMessage(_sdvMessages.accountInactive()),
                   result);
        }
        else
        {
          final DBPerson importedPerson = importModel.getPerson();

          // Each mismatching field adds its own error, so a wrong first name and a wrong last name
          // give two entries. The comparison is exact, so "Smith" against "smith" fails.
          validateImportedField("person.firstname", importedPerson.getFirstName(), registration.getFirstname(), result);
          validateImportedField("person.lastname", importedPerson.getLastName(), registration.getLastname(), result);
          validateBirthday(importedPerson, registration, result);
          validateImportedField("person.email", importedPerson.getEmail(), registration.getEmail(), result);
        }
      }
    }
    catch (final ImportException e)
    {
      LOG.error("Exception during registration: ", e);
      // The catch-all key "person.*" attaches the load failure to the whole form rather than to
      // one field. Errors added before the exception are kept.
      addError("person.*",
               _messageFactory.getMessage(_exceptionMsgs.unableToLoadPerson(registration.getEmail())),
               result);
    }
    final ImmutableListMultimap<String, ValidationError> fullresult = result.build();
    if (!fullresult.isEmpty())
    {
      LOG.debug("Validation had errors, see stack trace.");
    }
    return fullresult;
  }

  private void validateBirthday(final DBPerson importedPerson,
                                final RegistrationModel registration,
                                final ImmutableListMultimap.Builder<String, ValidationError> result)
  {
    final DateWithoutTimezone personBirthday = importedPerson.getBirthday();
    final DateWithoutTimezone registrationBirthday = registration.getBirthday();
    // The birthday is an error when exactly one side is null, or when both are set but fall on
    // different days. Both null passes. For example, imported 1990-05-01 against registered
    // 1990-05-01 passes.
    if ((personBirthday == null && registrationBirthday != null) ||
        (personBirthday != null && registrationBirthday == null) ||
        personBirthday != null && !Dates.areOnTheSameDay(personBirthday,
                                                         registrationBirthday))
    {
      addError("person.birthday",
               _messageFactory.getMessage(_exceptionMsgs.isInvalid(_messageFactory.messageAsArgument(_i18nMap.get("person.birthday")))),
               result);
    }
  }

  private void validateImportedField(final String fieldId,
                                     final @Nullable Object importedValue,
                                     final @Nullable Object registrationValue,
                                     final ImmutableListMultimap.Builder<String, ValidationError> result)
  {
    // Objects.equal treats two nulls as equal and otherwise uses equals, so a value missing on
    // both sides is not an error.
    if (!Objects.equal(importedValue, registrationValue))
    {
      final String messageKey = _exceptionMsgs.isInvalid(_messageFactory.messageAsArgument(_i18nMap.get(fieldId)));
      addError(fieldId,
               _messageFactory.getMessage(messageKey),
               result);
    }
  }

  @Override
  public boolean accountExists(final String email)
  {
    // A null email, no person found by email or new email, or an inactive person all give false.
    if (email != null)
    {
      final DBPerson dbPerson = getPersonService().getPersonByEmailOrNewmail(email);
      if (dbPerson != null)
      {
        return dbPerson.isActive();
      }
    }
    return false;
  }
}
