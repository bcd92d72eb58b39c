/*
 * Supplies membership import data from LDAP entries. For each entry it pairs the entry's member
 * person ids, which arrive already resolved, with entity ids that a configurable extractor reads
 * from the entry's attributes. The result is one MembershipImportModel per entry, which the
 * membership post-processor reads as memberships per entity.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.migration.shared.server.model.LDAPPersonImportModel;

import javax.annotation.Nonnull;
import javax.naming.directory.Attributes;

import org.springframework.util.Assert;

/**
 * An {@link MembershipImportPostProcessor.MembershipImportDataProvider} that imports data
 * from an LDAPQuery via Spring-queries.
 */
public class LDAPSearchMembershipImportDataProvider
        extends AbstractLDAPMemberGroupImportDataProvider<MembershipImportModel>
        implements MembershipImportPostProcessor.MembershipImportDataProvider<LDAPPersonImportModel> {
    private LDAPValueExtractor<EntityId> _entityIdExtractor;

    public void setEntityIdExtractor(@Nonnull LDAPValueExtractor<EntityId> entityIdExtractor) {
        _entityIdExtractor = entityIdExtractor;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Checks the extractor before running the base-class checks, so a missing extractor fails
        // bean initialization with its own message.
        Assert.notNull(_entityIdExtractor, "Property 'entityIdExtractor' is required.");

        super.afterPropertiesSet();
    }

    @Override
    protected MembershipImportModel mapMembersFromAttributes(ImmutableSet<PersonId> memberAsPersonIds,
            Attributes attrs) {
        ImmutableSet<EntityId> entityIds = _entityIdExtractor.getValues(attrs);
        return new MembershipImportModel(entityIds, memberAsPersonIds);
    }

}
