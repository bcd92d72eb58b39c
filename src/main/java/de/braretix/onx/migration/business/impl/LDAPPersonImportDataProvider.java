/*
 * Produces person import models from one or more LDAP searches. For each configured search
 * context, getImportModels builds a batched iterator from LDAPSearchContextIterator. That iterator
 * maps each found entry with a PersonAttributesMapper tied to the context's external id field and
 * to the shared statistics. The returned Iterable chains those iterators in list order. The mapper
 * copies each mapped source attribute into the model under every target field name, along with the
 * attribute's parameters. The search context list must be set, as afterPropertiesSet checks before
 * running the superclass checks.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;

import de.braretix.onx.migration.business.FieldMapping;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.business.model.ExternalIdField;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.migration.shared.server.model.LDAPPersonImportModel;
import de.braretix.onx.person.model.DBPerson;

import java.util.Iterator;
import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;
import javax.naming.NamingException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.ldap.core.DirContextOperations;
import org.springframework.ldap.core.support.AbstractContextMapper;
import org.springframework.util.Assert;

@ParametersAreNonnullByDefault
public class LDAPPersonImportDataProvider extends MappingBasedPersonImportDataProvider<LDAPPersonImportModel> {
  private List<LDAPSearchContext> _ldapSearchContextList;
  @Autowired
  private DomainResolver _domainResolver;

  public LDAPPersonImportDataProvider() throws ImportException {
    super();
  }

  public void setLdapSearchContextList(final List<LDAPSearchContext> ldapSearchContextList) {
    this._ldapSearchContextList = ldapSearchContextList;
  }

  @Override
  public void afterPropertiesSet() throws Exception {
    Assert.notNull(_ldapSearchContextList, "Property 'ldapSearchContextList' is required.");
    super.afterPropertiesSet();
  }

  @Override
  public Iterable<List<LDAPPersonImportModel>> getImportModels(final ImportStatistics statistics)
      throws ImportException {
    // The per-context iterators are built once here, and every iterator the returned Iterable
    // hands out draws on this same list, since the lambda only wraps it.
    final List<Iterator<List<LDAPPersonImportModel>>> sources = Lists.newArrayList();
    for (LDAPSearchContext searchContext : _ldapSearchContextList) {
      // Logged once per search context, each time with the runtime class name of this provider.
      PersonImportService.IMPORT_LOG.info("Loading import models: {}", LDAPPersonImportDataProvider.this.getClass()
          .getName());
      sources.add(LDAPSearchContextIterator.getImportModelsFromContext(
          InternalLDAPSearchContext.createFrom(searchContext), new PersonAttributesMapper(searchContext
              .getExternalIdField(), statistics)));
    }
    return () -> Iterators.concat(sources.iterator());
  }

  @ParametersAreNonnullByDefault
  private class PersonAttributesMapper extends AbstractContextMapper<LDAPPersonImportModel> {
    private final ExternalIdField _externalIdField;
    private final ImportStatistics _statistics;

    PersonAttributesMapper(final ExternalIdField externalIdField, final ImportStatistics statistics) {
      this._externalIdField = externalIdField;
      this._statistics = statistics;
    }

    @Override
    protected LDAPPersonImportModel doMapFromContext(final DirContextOperations adapter) {
      try {
        // The field mapping is loaded before incProcessed, so an entry whose mapping fails to load
        // is counted as failed without being counted as processed.
        final FieldMapping fieldMapping = getFieldMapping();
        _statistics.incProcessed(1);
        final String externalId = LDAPExternalIdUtil.getExternalIdAsString(adapter, _externalIdField);
        // An entry with no value in the external id field is counted as skipped under
        // MISSING_EXTERNAL_ID with its DN, and it yields null instead of a model.
        if (externalId == null) {
          PersonImportService.IMPORT_LOG.error("Failed to create import model for entry with dn "
              + adapter.getDn().toString() + ". No external id found for field " + _externalIdField);
          _statistics.incSkipped(ImportStatistics.ImportErrorType.MISSING_EXTERNAL_ID, adapter.getDn().toString());
          return null;
        }
        // The model keeps the entry's full attribute set and DN, and the domain is resolved from
        // that same DN.
        final LDAPPersonImportModel result = new LDAPPersonImportModel(new DBPerson(), _externalIdField.getFieldName(),
            externalId, adapter.getAttributes(), adapter.getDn(), _domainResolver.getDomain(adapter.getDn()));
        for (final String attributeName : fieldMapping.getSourceAttributeNames()) {
          try {
            final Object[] values = adapter.getObjectAttributes(attributeName);
            // One source attribute can feed several target fields; each receives the same values
            // and the attribute's parameters.
            for (final String juCoFieldName : fieldMapping.getJuCoField(attributeName)) {
              // A null result from getObjectAttributes becomes an empty list, so the field is
              // still recorded.
              result.getImportedValues().putAll(juCoFieldName,
                  values != null ? ImmutableList.copyOf(values) : ImmutableList.of());
              result.addFieldParameters(juCoFieldName, fieldMapping.getAttributeParameters(attributeName));
            }
          } catch (RuntimeException ex) {
            // A runtime failure on one attribute drops only that attribute; the rest of the entry
            // is still mapped and returned.
            PersonImportService.IMPORT_LOG.warn("Could not get attribute with name " + attributeName
                + ". Skipping this attribute.", ex);
          }
        }
        PersonImportService.IMPORT_LOG.info("Retrieved person from LDAP with external id " + result.getExternalId());
        return result;
      } catch (NamingException e) {
        // A NamingException anywhere in the mapping marks this entry as failed under its DN, and
        // the method then returns null.
        _statistics.incFailed(ImportStatistics.ImportErrorType.EXCEPTION, adapter.getDn().toString());
        PersonImportService.IMPORT_LOG.error("Failed to create import model for entry with dn "
            + adapter.getDn().toString(), e);
      } catch (ImportException e) {
        // A field mapping failure is recorded with a fixed message instead of a DN, once for every
        // entry whose mapping fails to load.
        _statistics.incFailed(ImportStatistics.ImportErrorType.EXCEPTION, "Failed to load field mapping.");
        PersonImportService.IMPORT_LOG.error("Failed to load field mapping.", e);
      }
      return null;
    }
  }
}
