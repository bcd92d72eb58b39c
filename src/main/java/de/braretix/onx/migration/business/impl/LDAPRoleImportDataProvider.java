/*
 * Supplies role assignments for imported LDAP persons. For each imported person, in input order,
 * getAdditionalImportDataFor builds one StaticRoleImportModel. Each model pairs that person's id
 * with the role names the configured value extractor finds in the person's stored LDAP attributes.
 * The extractor must be set, as afterPropertiesSet checks.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.migration.shared.server.model.LDAPPersonImportModel;

import java.util.List;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

public class LDAPRoleImportDataProvider
    implements StaticRoleImportPostProcessor.StaticRoleImportDataProvider<LDAPPersonImportModel>, InitializingBean {

  private LDAPValueExtractor<String> _valueExtractor;

  public LDAPRoleImportDataProvider() {
    super();
  }

  public void setLdapValueExtractor(@Nonnull final LDAPValueExtractor<String> valueExtractor) {
    this._valueExtractor = valueExtractor;
  }

  @Override
  public void afterPropertiesSet() throws Exception {
    Assert.notNull(_valueExtractor, "Property 'valueExtractor' is required.");
  }

  @Override
  public Iterable<StaticRoleImportPostProcessor.StaticRoleImportModel> getAdditionalImportDataFor(
      final List<? extends LDAPPersonImportModel> importedPersons) {
    final ImmutableList.Builder<StaticRoleImportPostProcessor.StaticRoleImportModel> result = ImmutableList.builder();
    // A person with no role names still gets a model, with an empty role set.
    for (LDAPPersonImportModel personImportModel : importedPersons) {
      result.add(getImportedRoleNames(personImportModel));
    }
    return result.build();
  }

  @Nonnull
  private StaticRoleImportPostProcessor.StaticRoleImportModel getImportedRoleNames(
      @Nonnull LDAPPersonImportModel importedPerson) {
    final ImmutableSet<String> roleNames = _valueExtractor.getValues(importedPerson.getAttributes());
    // Each model covers exactly one person id, taken from the DBPerson held by the import model.
    return new StaticRoleImportPostProcessor.StaticRoleImportModel(ImmutableSet.of(importedPerson.getPerson().getId()),
        roleNames);
  }

}
