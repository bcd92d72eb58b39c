/*
 * Fills in a missing "person.email" value on each imported person model, one model at a time. The
 * external id comes from a per-model-type visitor. The stored address is found by mapping that id
 * to an internal PersonId through the DAO and loading the person from PersonService. Prefix and
 * domain arrive through setters and are checked by Spring's afterPropertiesSet before any model is
 * processed.
 */
package de.braretix.onx.migration.business.impl;

import com.ellebex.toro.common.shared.util.Verification;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.migration.business.ImportPreProcessor;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.integration.persistence.PersonImportMappingDAO;
import de.braretix.onx.migration.shared.server.model.CSVPersonImportModel;
import de.braretix.onx.migration.shared.server.model.DatabasePersonImportModel;
import de.braretix.onx.migration.shared.server.model.GenericPersonImportModel;
import de.braretix.onx.migration.shared.server.model.LDAPPersonImportModel;
import de.braretix.onx.migration.shared.server.model.PersonImportModel;
import de.braretix.onx.migration.shared.server.model.PersonImportModelVisitor;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;

/**
 * This is a pre processor for imported persons. For each person without an imported email address it uses the email address
 * already stored for the person or, if there is none, generates one. A generated email address is built out of the prefix,
 * the external id of the person, "@" and the domain name.
 *
 */
@ParametersAreNonnullByDefault
public class EmailAddressImportPreProcessor implements ImportPreProcessor<PersonImportModel<?>>, InitializingBean {

  /**
   * Both texts are concatenated as-is by generateEmailAddress; only null is rejected at startup,
   * so an empty prefix or domain is accepted.
   */
  private String _emailPrefix;
  private String _emailDomain;
  private final PersonService _personService;
  private final PersonImportMappingDAO _importDAO;

  @Autowired
  public EmailAddressImportPreProcessor(final PersonService personService, final PersonImportMappingDAO importDao) {
    _personService = personService;
    _importDAO = importDao;
  }

  public void setEmailPrefix(final String emailPrefix) {
    _emailPrefix = emailPrefix;
  }

  public void setEmailDomain(final String emailDomain) {
    _emailDomain = emailDomain;
  }

  /**
   * Spring invokes this after the setters, and Assert.notNull throws IllegalArgumentException, so
   * a bean without prefix or domain fails at context startup rather than during an import.
   */
  @Override
  public void afterPropertiesSet() throws Exception {
    Assert.notNull(_emailPrefix, "Property 'emailPrefix' is required.");
    Assert.notNull(_emailDomain, "Property 'emailDomain' is required.");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void process(final List<? extends PersonImportModel<?>> importResult) {
    // Models are handled in list order and modified in place; nothing is returned to the caller.
    for (PersonImportModel<?> personImportModel : importResult) {
      processSingleModel(personImportModel);
    }
  }

  private void processSingleModel(final PersonImportModel<?> importResult) {
    // Only the first imported value counts. An absent key and an empty list both give null and
    // trigger the fallback, while any non-null first value, even an empty string, leaves the model
    // untouched.
    final List<Object> importedEmails = importResult.getImportedValues().get("person.email");
    String importedEmail = importedEmails != null ? (String) Iterables.getFirst(importedEmails, null) : null;
    if (importedEmail == null) {
      // The visitor decides which id is used: LDAP models supply their external id without domain,
      // and all other model types supply the plain external id.
      final String externalId = importResult.accept(GetIdForEmailGenerationVisitor.INSTANCE);
      // A null or empty id skips the model completely, because neither the DAO lookup nor the
      // generated address can be built without it.
      if (!Strings.isNullOrEmpty(externalId)) {
        String email = getSavedEmailAddress(externalId);
        // A stored address takes precedence, so re-importing an existing person keeps its current
        // email instead of a generated one.
        if (email == null) {
          final String generatedEmail = generateEmailAddress(externalId);
          if (Verification.verifyEmail(generatedEmail)) {
            email = generatedEmail;
          } else {
            PersonImportService.IMPORT_LOG.warn("Generated email {} for user {} is not valid. Skipping email assignment.", generatedEmail, externalId);
          }
        }
        // All prior values for the key are replaced by this single-element list, and the field is
        // then marked as pre-processed on the model.
        importResult.getImportedValues().replaceValues("person.email", Lists.newArrayList(email));
        importResult.addPreProcessedFieldName("person.email");
        PersonImportService.IMPORT_LOG.info("Assigning email address {} for user {}", email, externalId);
      } else {
        // no external id available, cannot import email at all
        PersonImportService.IMPORT_LOG.warn("The imported profile {} does not have an external id. Skipping email assignment.", importResult.getPerson().getFullName());
      }
    }

  }

  @CheckForNull
  private String getSavedEmailAddress(final String externalId) {
    // This takes two lookups: external id to internal PersonId, then PersonId to stored person. A
    // miss at either step, or a person without email, yields null.
    final PersonId personId = _importDAO.getInternalId(externalId);
    if (personId != null) {
      final DBPerson dbPerson = _personService.getPersonById(personId);
      return dbPerson != null ? dbPerson.getEmail() : null;
    }
    return null;
  }

  @Nonnull
  private String generateEmailAddress(final String externalId) {
    return _emailPrefix + externalId + "@" + _emailDomain;
  }

  /**
   * A stateless enum singleton, so one shared instance serves every call; each method returns the
   * id that email generation and lookup will use.
   */
  private static enum GetIdForEmailGenerationVisitor implements PersonImportModelVisitor<String> {
    INSTANCE;

    @Override
    public String visitCSVPersonImportModel(final CSVPersonImportModel importModel) {
      return importModel.getExternalId();
    }

    @Override
    public String visitLDAPPersonImportModel(final LDAPPersonImportModel importModel) {
      return importModel.getExternalIdWithoutDomain();
    }

    @Override
    public String visitDatabasePersonImportModel(final DatabasePersonImportModel importModel) {
      return importModel.getExternalId();
    }

    @Override
    public String visitGenericPersonImportModel(final GenericPersonImportModel importModel) {
      return importModel.getExternalId();
    }

  }
}
