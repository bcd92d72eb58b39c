package de.braretix.onx.migration.business.impl;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Locale;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import org.springframework.stereotype.Component;

/**
 * Takes the domain of an LDAP entry from the domain components of its distinguished name
 * ("uid=jdoe,ou=people,dc=example,dc=com" is in "example.com"), and the domain of another external id
 * from the part after its last '@' ("jdoe@example.com").
 */
@Component
@ParametersAreNonnullByDefault
public class DistinguishedNameDomainResolver implements DomainResolver {

    private static final String DOMAIN_COMPONENT = "dc";

    @Override
    @CheckForNull
    public String getDomain(final Name distinguishedName) throws NamingException {
        // Other Name implementations are parsed again from their string form. An invalid
        // distinguished name throws InvalidNameException, which is a NamingException.
        final LdapName ldapName = distinguishedName instanceof LdapName ? (LdapName) distinguishedName
                : new LdapName(distinguishedName.toString());
        // The rdns are ordered from the right, so the top level domain comes first.
        final List<String> components = Lists.newArrayList();
        for (final Rdn rdn : ldapName.getRdns()) {
            if (DOMAIN_COMPONENT.equalsIgnoreCase(rdn.getType())) {
                // Inserting at the front reverses that order. For "dc=example,dc=com" the rdns are
                // read as com, then example, which gives [example, com]. Locale.ROOT keeps the
                // lower-casing independent of the server locale.
                components.add(0, rdn.getValue().toString().toLowerCase(Locale.ROOT));
            }
        }
        // A name without any dc component has no domain.
        return components.isEmpty() ? null : String.join(".", components);
    }

    @Override
    @CheckForNull
    public String getDomain(final String externalId) {
        final int separator = externalId.lastIndexOf('@');
        if (separator < 0 || separator == externalId.length() - 1) {
            return null;
        }
        return externalId.substring(separator + 1).toLowerCase(Locale.ROOT);
    }
}
