/*
 * Builds external ids for CSV persons from an LDAP-style identifier. It combines the configured
 * column name, the raw column value and a domain that the domain resolver derives from that value,
 * and renders the result with toExternalIdString. Both properties are checked when Spring finishes
 * configuring the bean.
 */
package de.braretix.onx.migration.business.impl;

import de.braretix.onx.migration.shared.server.model.LDAPPersonIdentifier;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

@ParametersAreNonnullByDefault
class DomainAwareExternalIdResolver implements ExternalIdResolver, InitializingBean {
    private DomainResolver _domainResolver;

    private String _externalIdColName;

    public void setExternalIdColName(String externalIdColName) {
        _externalIdColName = externalIdColName;
    }

    public void setDomainResolver(DomainResolver domainResolver) {
        _domainResolver = domainResolver;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        Assert.notNull(_externalIdColName, "Property 'externalIdColName' is required.");
        Assert.notNull(_domainResolver, "Property 'domainResolver' is required.");
    }

    @Override
    public String resolveExternalId(@Nullable final String csvExternalId) {
        // A null value stays null, which the CSV person provider treats as a missing external id,
        // so the row is skipped.
        if (csvExternalId == null) {
            return null;
        }

        return LDAPPersonIdentifier.fromName(
                _externalIdColName,
                csvExternalId,
                _domainResolver.getDomain(csvExternalId)).toExternalIdString();
    }

}
