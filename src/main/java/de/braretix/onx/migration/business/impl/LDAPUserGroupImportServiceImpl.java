/*
 * Imports directory groups as user groups of the tenant supplied at import time, then syncs each
 * group's members. All group entries are first read into memory through LDAPSearchContextIterator
 * with GroupMapper. Each group gets a name-based UUID from its external id and is saved through
 * the user group service. Its member DNs are resolved to persons via the person search context and
 * the import mapping. Comparing those persons with the stored members yields the added and removed
 * events for the publisher.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.braretix.common.clock.Clock;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.business.UserGroupImportService;
import de.braretix.onx.migration.business.UserGroupMembershipsImportPublisher;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.migration.integration.persistence.PersonImportMappingDAO;
import de.braretix.onx.migration.shared.server.model.LDAPPersonIdentifier;
import de.braretix.onx.usergroup.UserGroupService;
import de.braretix.onx.usergroup.integration.persistence.UserGroupDAO;
import de.braretix.onx.usergroup.model.UserGroup;
import de.braretix.onx.usergroup.model.UserGroupId;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.ldap.NameNotFoundException;
import org.springframework.ldap.core.DirContextOperations;
import org.springframework.ldap.core.support.AbstractContextMapper;
import org.springframework.util.Assert;

/**
 * Imports the groups of an LDAP directory as user groups of the import tenant. A group's id is derived from its
 * external id, which is also its name. The memberships of its imported members are published
 * ({@link UserGroupMembershipsImportPublisher}); members that left the group are published as removed.
 */
@ParametersAreNonnullByDefault
public class LDAPUserGroupImportServiceImpl implements UserGroupImportService, InitializingBean {

    private final UserGroupService _userGroupService;
    private final UserGroupDAO _userGroupDAO;
    private final UserGroupMembershipsImportPublisher _membershipsPublisher;
    private final PersonImportMappingDAO _personImportMappingDAO;
    private final DomainResolver _domainResolver;
    private final Supplier<TenantId> _importTenantIdSupplier;
    private final Clock _clock;

    /**
     * Set only through the setters below, which wrap the configured search context; if a setter is
     * never called the field stays null, which afterPropertiesSet rejects.
     */
    private InternalLDAPSearchContext _groupSearchContext;
    private InternalLDAPSearchContext _personSearchContext;
    private LDAPValueExtractor<String> _memberValueExtractor;

    @Autowired
    public LDAPUserGroupImportServiceImpl(final UserGroupService userGroupService, final UserGroupDAO userGroupDAO,
            final UserGroupMembershipsImportPublisher membershipsPublisher,
            final PersonImportMappingDAO personImportMappingDAO, final DomainResolver domainResolver,
            @Qualifier("importTenantIdSupplier") final Supplier<TenantId> importTenantIdSupplier, final Clock clock) {
        _userGroupService = userGroupService;
        _userGroupDAO = userGroupDAO;
        _membershipsPublisher = membershipsPublisher;
        _personImportMappingDAO = personImportMappingDAO;
        _domainResolver = domainResolver;
        _importTenantIdSupplier = importTenantIdSupplier;
        _clock = clock;
    }

    public void setGroupSearchContext(final LDAPSearchContext groupSearchContext) {
        _groupSearchContext = InternalLDAPSearchContext.createFrom(groupSearchContext);
    }

    public void setPersonSearchContext(final LDAPSearchContext personSearchContext) {
        _personSearchContext = InternalLDAPSearchContext.createFrom(personSearchContext);
    }

    public void setMemberValueExtractor(final LDAPValueExtractor<String> memberValueExtractor) {
        _memberValueExtractor = memberValueExtractor;
    }

    /**
     * Spring calls this after the setters, so a missing property fails at startup instead of
     * during an import.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        Assert.notNull(_groupSearchContext, "Property 'groupSearchContext' is required.");
        Assert.notNull(_personSearchContext, "Property 'personSearchContext' is required.");
        Assert.notNull(_memberValueExtractor, "Property 'memberValueExtractor' is required.");
    }

    @Override
    public ImportStatistics importUserGroups() throws ImportException {
        final ImportStatistics statistics = new ImportStatistics(_clock.now());
        final TenantId tenantId = _importTenantIdSupplier.get();
        PersonImportService.IMPORT_LOG.info("Loading import models: {}", getClass().getName());
        final List<ImportedGroup> groups = new ArrayList<>();
        // Drains the iterator before writing anything, so a failing LDAP read aborts the import
        // before any group is saved; groups without an external id never reach the list.
        LDAPSearchContextIterator.getImportModelsFromContext(_groupSearchContext, new GroupMapper())
                .forEachRemaining(groups::addAll);
        // Counts only the groups that had an external id.
        statistics.incProcessed(groups.size());
        for (final ImportedGroup group : groups) {
            // Name-based UUID of the UTF-8 bytes: the same external id yields the same group id on
            // every run, so a re-import reaches the existing group.
            final UserGroupId groupId =
                    new UserGroupId(UUID.nameUUIDFromBytes(group._externalId.getBytes(Charsets.UTF_8)));
            // Checked before saving, because after addOrUpdateUserGroup the group would always be
            // found.
            if (_userGroupDAO.findUserGroup(groupId) == null) {
                statistics.incInserted();
            } else {
                statistics.incUpdated();
            }
            _userGroupService.addOrUpdateUserGroup(new UserGroup(groupId, group._externalId, tenantId, false));

            final Set<PersonId> members = getImportedPersons(group._memberDNs);
            // Members stored for the group now. Example: imported {p1, p2} against stored {p2, p3}
            // publishes p1 as added and p3 as removed, with no event for p2.
            final Set<PersonId> formerMembers = _userGroupDAO.getUserGroupMembers(ImmutableSet.of(groupId));
            for (final PersonId added : Sets.difference(members, formerMembers)) {
                // One publish call per person, each carrying only this group.
                _membershipsPublisher.publishMemberships(added, ImmutableSet.of(groupId), ImmutableSet.of());
            }
            for (final PersonId removed : Sets.difference(formerMembers, members)) {
                _membershipsPublisher.publishMemberships(removed, ImmutableSet.of(), ImmutableSet.of(groupId));
            }
            PersonImportService.IMPORT_LOG.info("Imported user group {} ({}) with {} imported members", group._externalId,
                    groupId, members.size());
        }
        // Counted once for the whole run, after every group is processed; an exception ends the
        // method before this line.
        statistics.incSuccessfulImports();
        statistics.setEndTime(_clock.now());
        return statistics;
    }

    /**
     * The persons of the member DNs that were imported; members not (yet) imported are left out.
     */
    @Nonnull
    private Set<PersonId> getImportedPersons(final Set<String> memberDNs) {
        // Looks up each DN with the person search template, maps it to an identifier, then maps
        // that to the internal person id saved by the person import. A DN without an external id
        // or without a mapping is dropped silently, and duplicate persons collapse in the set.
        final ImmutableSet.Builder<PersonId> result = ImmutableSet.builder();
        for (final String memberDN : memberDNs) {
            try {
                final LDAPPersonIdentifier identifier = _personSearchContext.getLdapTemplate()
                        .lookup(memberDN, new LDAPExternalIdMapper(_personSearchContext.getExternalIdField(),
                                _domainResolver));
                final PersonId personId =
                        identifier == null ? null : _personImportMappingDAO.getInternalId(identifier.toExternalIdString());
                if (personId != null) {
                    result.add(personId);
                }
            } catch (final NameNotFoundException e) {
                PersonImportService.IMPORT_LOG.warn("Could not find member with DN " + memberDN + ". Skipping this DN.");
            }
        }
        return result.build();
    }

    /**
     * Holds one group entry between the LDAP read and the import: its external id and the member
     * values extracted from it.
     */
    private static final class ImportedGroup {
        private final String _externalId;
        private final Set<String> _memberDNs;

        private ImportedGroup(final String externalId, final Set<String> memberDNs) {
            _externalId = externalId;
            _memberDNs = memberDNs;
        }
    }

    /**
     * Inner (non-static) so it can read the service's group search context and member extractor;
     * it runs inside the iterator while the groups are read.
     */
    private final class GroupMapper extends AbstractContextMapper<ImportedGroup> {
        @Override
        protected ImportedGroup doMapFromContext(final DirContextOperations context) {
            final String externalId =
                    LDAPExternalIdUtil.getExternalIdAsString(context, _groupSearchContext.getExternalIdField());
            // groups without an external id are left out
            return externalId == null ? null
                    : new ImportedGroup(externalId, _memberValueExtractor.getValues(context.getAttributes()));
        }
    }
}
