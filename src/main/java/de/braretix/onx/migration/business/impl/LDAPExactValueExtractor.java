/*
 * Reads every value of one configured LDAP attribute as a string and returns them as an immutable
 * set. The attribute name must be set through setAttributeFieldName, which afterPropertiesSet
 * checks, and an LDAP error produces an empty set rather than an exception.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.braretix.onx.migration.business.PersonImportService;

import java.util.HashSet;

import javax.annotation.Nonnull;
import javax.naming.directory.Attributes;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.ldap.NamingException;
import org.springframework.ldap.support.LdapUtils;
import org.springframework.util.Assert;

public class LDAPExactValueExtractor implements LDAPValueExtractor<String>, InitializingBean
{
    /**
     * Name of the LDAP attribute whose values are returned verbatim.
     */
    private String _attributeFieldName;

    public void setAttributeFieldName(@Nonnull String ldapFieldName)
    {
        _attributeFieldName = ldapFieldName;
    }

    @Override
    public void afterPropertiesSet() throws Exception
    {
        Assert.notNull(_attributeFieldName, "Property 'attributeFieldName' is required.");
    }

    @Override
    public String getAttributeFieldName()
    {
        return _attributeFieldName;
    }

    @Override
    public ImmutableSet<String> getValues(Attributes attributes)
    {
        // Values collect into a hash set, so duplicate values collapse and the directory order is
        // lost.
        HashSet<String> result = Sets.newHashSet();

        try
        {
            // Spring's collectAttributeValues converts each value to String before adding it.
            LdapUtils.collectAttributeValues(attributes, _attributeFieldName, result, String.class);
            return ImmutableSet.copyOf(result);
        }
        catch (NamingException e)
        {
            // Extraction failures are only logged, so a caller cannot tell an error from an
            // attribute without values.
            PersonImportService.IMPORT_LOG.error("Failed to extract attribute value", e);
            return ImmutableSet.of();
        }

    }
}
