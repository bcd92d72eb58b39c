/*
 * Supplies static role import data from LDAP entries: the role extractor reads role names from
 * each entry's attributes, and these are paired with the entry's member person ids into one
 * StaticRoleImportModel.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.migration.shared.server.model.LDAPPersonImportModel;

import javax.annotation.Nonnull;
import javax.naming.directory.Attributes;

import org.springframework.util.Assert;

/**
 * An {@link StaticRoleImportPostProcessor.StaticRoleImportDataProvider} that imports data
 * from an LDAPQuery via Spring-queries.
 */
public class LDAPSearchStaticRoleImportDataProvider
        extends AbstractLDAPMemberGroupImportDataProvider<StaticRoleImportPostProcessor.StaticRoleImportModel>
        implements StaticRoleImportPostProcessor.StaticRoleImportDataProvider<LDAPPersonImportModel> {

    private LDAPValueExtractor<String> _roleExtractor;

    public void setRoleExtractor(@Nonnull LDAPValueExtractor<String> roleExtractor) {
        _roleExtractor = roleExtractor;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Spring calls afterPropertiesSet once all setters have run; the role extractor is checked
        // before the base-class checks.
        Assert.notNull(_roleExtractor, "Property 'ldapTemplate' is required.");
        super.afterPropertiesSet();
    }

    @Override
    protected StaticRoleImportPostProcessor.StaticRoleImportModel mapMembersFromAttributes(ImmutableSet<PersonId> memberAsPersonIds,
            Attributes attrs) {
        ImmutableSet<String> roleNames = _roleExtractor.getValues(attrs);
        // The argument order differs from the membership and subscription models: person ids come
        // first and role names second.
        return new StaticRoleImportPostProcessor.StaticRoleImportModel(memberAsPersonIds, roleNames);
    }

}
