/*
 * Reads entity role memberships from LDAP. getImportModels narrows the membership search to
 * entries whose cn contains the configured suffix and maps each entry to a MembershipImportModel.
 * It loads all batches before returning them, so the processed count can be recorded. For each
 * entry, the mapper takes entity ids and member DNs from the entry's attributes. It looks each
 * member DN up through the person search context's template and turns the result into an external
 * id, which the mapping DAO translates to an internal person id. The DAO and domain resolver are
 * injected; the other properties are checked in afterPropertiesSet.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.MembershipImportService;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.migration.integration.persistence.PersonImportMappingDAO;
import de.braretix.onx.migration.shared.server.model.LDAPPersonIdentifier;

import java.util.Iterator;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.naming.directory.Attributes;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.ldap.NameNotFoundException;
import org.springframework.ldap.core.DirContextOperations;
import org.springframework.ldap.core.support.AbstractContextMapper;
import org.springframework.ldap.filter.AndFilter;
import org.springframework.ldap.filter.Filter;
import org.springframework.ldap.filter.WhitespaceWildcardsFilter;
import org.springframework.util.Assert;

public class LDAPSearchEntityRoleMembershipImportDataProvider
    implements MembershipImportService.MembershipImportDataProvider, InitializingBean {
  private InternalLDAPSearchContext _membershipSearchContext;
  /**
   * Only the template and external id field of this context are used; its base DNs and filter play
   * no part in member lookups.
   */
  private InternalLDAPSearchContext _personSearchContext;

  private String _entityIdDNSuffix;

  @Autowired
  private PersonImportMappingDAO _personImportMappingDAO;

  private LDAPValueExtractor<EntityId> _entityIdExtractor;

  private LDAPValueExtractor<String> _memberValueExtractor;

  @Autowired
  private DomainResolver _domainResolver;
  /**
   * Member value that marks a group without members; it is compared exactly and case-sensitively,
   * and never treated as a person.
   */
  private String _noMemberDN = "cn=no-member";

  public void setMembershipSearchContext(@Nonnull final LDAPSearchContext searchContext) {
    this._membershipSearchContext = InternalLDAPSearchContext.createFrom(searchContext);
  }

  public void setPersonSearchContext(@Nonnull final LDAPSearchContext personSearchContext) {
    this._personSearchContext = InternalLDAPSearchContext.createFrom(personSearchContext);
  }

  public void setMemberValueExtractor(@Nonnull final LDAPValueExtractor<String> memberValueExtractor) {
    this._memberValueExtractor = memberValueExtractor;
  }

  public void setEntityIdDNSuffix(@Nonnull final String entityIdDNSuffix) {
    this._entityIdDNSuffix = entityIdDNSuffix;
  }

  public void setEntityIdExtractor(@Nonnull final LDAPValueExtractor<EntityId> entityIdExtractor) {
    this._entityIdExtractor = entityIdExtractor;
  }

  @Override
  public void afterPropertiesSet() throws Exception {
    Assert.notNull(_membershipSearchContext, "Property 'searchContext' is required.");
    Assert.notNull(_personSearchContext, "Property 'personSearchContext' is required.");
    Assert.notNull(_memberValueExtractor, "Property 'memberValueExtractor' is required.");
    Assert.notNull(_entityIdDNSuffix, "Property 'entityIdDNSuffix' is required.");
    Assert.notNull(_entityIdExtractor, "Property 'entityIdExtractor' is required.");
  }

  public void setPersonImportDAO(@Nonnull PersonImportMappingDAO personImportMappingDAO) {
    this._personImportMappingDAO = personImportMappingDAO;
  }

  public void setNoMemberDN(@Nonnull final String noMemberDN) {
    this._noMemberDN = noMemberDN;
  }

  @Override
  public Iterable<List<MembershipImportModel>> getImportModels(final ImportStatistics statistics)
      throws ImportException {
    // The configured filter is combined with the cn condition, not replaced by it.
    final InternalLDAPSearchContext searchContextWithFilter = _membershipSearchContext
        .withFilter(createEntityRoleFilter(_membershipSearchContext.getFilter()));

    PersonImportService.IMPORT_LOG.info("Loading import models: {}", LDAPSearchEntityRoleMembershipImportDataProvider.this.getClass()
        .getName());
    final Iterator<List<MembershipImportModel>> importModelsIterator = LDAPSearchContextIterator
        .getImportModelsFromContext(searchContextWithFilter, new MembershipAttributeMapper());
    // Copying drains the whole search into memory, so every entry is mapped before the caller sees
    // the first batch.
    final ImmutableList<List<MembershipImportModel>> batches = ImmutableList.copyOf(importModelsIterator);
    final Iterable<MembershipImportModel> models = Iterables.concat(batches);
    // Counts the models across all batches; this provider records no skipped or failed entries.
    statistics.incProcessed(Iterables.size(models));
    return batches;
  }

  @Nonnull
  private Filter createEntityRoleFilter(@Nullable final Filter configuredFilter) {
    // WhitespaceWildcardsFilter wraps the value in wildcards and turns inner whitespace into
    // wildcards, so the suffix "role" gives "(cn=*role*)" and matches "sales-role-x".
    final Filter cnRoleFilter = new WhitespaceWildcardsFilter("cn", _entityIdDNSuffix);
    final AndFilter andFilter = new AndFilter();
    andFilter.and(cnRoleFilter);
    // Without a configured filter, the AND holds only the cn condition.
    if (configuredFilter != null) {
      andFilter.and(configuredFilter);
    }
    return andFilter;
  }

  private final class MembershipAttributeMapper extends AbstractContextMapper<MembershipImportModel> {
    @Override
    public MembershipImportModel doMapFromContext(final DirContextOperations adapter) {
      final Attributes attrs = adapter.getAttributes();
      // Both extractors read the same attribute set of the membership entry, and ids from several
      // values are merged.
      final ImmutableSet<EntityId> entityIds = _entityIdExtractor.getValues(attrs);
      final ImmutableSet<String> memberIds = _memberValueExtractor.getValues(attrs);
      final ImmutableSet.Builder<PersonId> memberAsPersonIds = ImmutableSet.builder();
      for (final String memberDN : memberIds) {
        // Don't add the "no member" placeholder value as a member of the role.
        if (memberDN.equals(_noMemberDN)) {
          continue;
        }
        try {
          // One LDAP lookup per member DN, resolved through the person context's template and
          // mapped to an identifier built from that context's external id field and the domain
          // resolver.
          final LDAPPersonIdentifier identifier = _personSearchContext.getLdapTemplate()
              .lookup(memberDN, new LDAPExternalIdMapper(_personSearchContext.getExternalIdField(), _domainResolver));

          if (identifier != null) {
            final String externalId = identifier.toExternalIdString();
            // A person without an import mapping is left out of the membership, with a warning.
            final PersonId internalId = _personImportMappingDAO.getInternalId(externalId);
            if (internalId != null) {
              memberAsPersonIds.add(internalId);
            } else {
              PersonImportService.IMPORT_LOG.warn("Could not find internal person with external id " + externalId);
            }
          }
        } catch (NameNotFoundException nnfe) {
          // Only NameNotFoundException is caught, so any other lookup failure aborts mapping of
          // this entry and propagates.
          PersonImportService.IMPORT_LOG.warn("Could not find member with DN " + memberDN + ". Skipping this DN.");
        }
      }
      // The member set can be empty, for example for a group that holds only the placeholder; the
      // set builder collapses duplicate person ids.
      final MembershipImportModel result = new MembershipImportModel(entityIds, memberAsPersonIds.build());
      return result;
    }
  }

}
