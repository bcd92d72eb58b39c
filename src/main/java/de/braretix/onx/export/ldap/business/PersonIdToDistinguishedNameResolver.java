package de.braretix.onx.export.ldap.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.migration.business.impl.DomainResolver;
import de.braretix.onx.migration.business.impl.InternalLDAPSearchContext;
import de.braretix.onx.migration.business.impl.LDAPExternalIdUtil;
import de.braretix.onx.migration.business.model.ExternalIdField;
import de.braretix.onx.migration.integration.persistence.PersonImportMappingDAO;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.naming.NamingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.ldap.core.DirContextOperations;
import org.springframework.ldap.core.support.AbstractContextMapper;
import org.springframework.ldap.filter.AndFilter;
import org.springframework.ldap.filter.EqualsFilter;
import org.springframework.ldap.filter.Filter;
import org.springframework.ldap.filter.HardcodedFilter;
import org.springframework.ldap.filter.OrFilter;

/**
 * Finds the LDAP entry of an imported person: the external id the person was imported with (see
 * {@link PersonImportMappingDAO}) is looked up in the external id attribute of the person search
 * context. An external id "value@domain" is searched as a whole and as "value" below the base DNs
 * of that domain; an entry matches when the external id built from it equals the imported one.
 */
@ParametersAreNonnullByDefault
public class PersonIdToDistinguishedNameResolver {

    private static final Logger LOG = LoggerFactory.getLogger(PersonIdToDistinguishedNameResolver.class);

    /**
     * Byte index of each hex pair of the GUID string form (see LDAPExternalIdUtil): the first three
     * groups are stored with their bytes reversed.
     */
    private static final int[] GUID_BYTE_INDEX = {3, 2, 1, 0, 5, 4, 7, 6, 8, 9, 10, 11, 12, 13, 14, 15};

    private final InternalLDAPSearchContext _personSearchContext;
    private final PersonImportMappingDAO _personImportMappingDAO;
    private final DomainResolver _domainResolver;

    public PersonIdToDistinguishedNameResolver(final InternalLDAPSearchContext personSearchContext,
            final PersonImportMappingDAO personImportMappingDAO, final DomainResolver domainResolver) {
        _personSearchContext = personSearchContext;
        _personImportMappingDAO = personImportMappingDAO;
        _domainResolver = domainResolver;
    }

    /**
     * @return the full DN of the person's entry; null if the person was not imported or no entry
     *         (or more than one) has its external id
     */
    @CheckForNull
    public String resolveToPersonDn(final PersonId personId) {
        final String externalId = _personImportMappingDAO.getExternalId(personId);
        if (externalId == null) {
            return null;
        }
        // When a domain is known, the external id is expected to end with "@" plus that domain.
        final String domain = _domainResolver.getDomain(externalId);
        // Insertion order keeps the full external id first; the set drops the short form if it
        // equals the full one.
        final Set<String> values = new LinkedHashSet<>();
        values.add(externalId);
        if (domain != null) {
            values.add(externalId.substring(0, externalId.length() - domain.length() - 1));
        }
        final Filter filter = createFilter(values);
        // Null only for a GUID field when no value parses as a GUID; no search is made then.
        if (filter == null) {
            return null;
        }
        // A set, so the same DN found below overlapping base DNs counts once.
        final Set<String> found = new LinkedHashSet<>();
        for (final String baseDn : _personSearchContext.getBaseDNList()) {
            // With a known domain, base DNs of other domains are skipped; without one, every base
            // DN is searched.
            if (domain != null && !isInDomain(baseDn, domain)) {
                continue;
            }
            // The short value may also match entries of other domains, so DnMapper checks the
            // rebuilt external id of every hit.
            final List<String> dns = _personSearchContext.getLdapTemplate().search(baseDn, filter.encode(),
                    _personSearchContext.getSearchScope(), new DnMapper(externalId));
            for (final String dn : dns) {
                // DnMapper yields null for entries whose external id differs; those are dropped
                // here.
                if (dn != null) {
                    found.add(dn);
                }
            }
        }
        // An ambiguous external id is treated like a missing one rather than picking one of the
        // entries.
        if (found.size() > 1) {
            LOG.warn("External id " + externalId + " of person " + personId + " is not unique: " + found);
            return null;
        }
        return found.isEmpty() ? null : found.iterator().next();
    }

    @CheckForNull
    private Filter createFilter(final Set<String> values) {
        final ExternalIdField field = _personSearchContext.getExternalIdField();
        final OrFilter idFilter = new OrFilter();
        int count = 0;
        for (final String value : values) {
            if (field.isGuid()) {
                final String escaped = escapeGuid(value);
                if (escaped != null) {
                    // EqualsFilter would escape the backslashes of the escaped GUID again, so the
                    // filter text is built by hand.
                    idFilter.or(new HardcodedFilter("(" + field.getFieldName() + "=" + escaped + ")"));
                    count++;
                }
            } else {
                idFilter.or(new EqualsFilter(field.getFieldName(), value));
                count++;
            }
        }
        if (count == 0) {
            return null;
        }
        final Filter contextFilter = _personSearchContext.getFilter();
        // The id filter is ANDed with the context filter so only entries of the person search
        // context match.
        return contextFilter == null ? idFilter : new AndFilter().and(contextFilter).and(idFilter);
    }

    private boolean isInDomain(final String baseDn, final String domain) {
        try {
            final String baseDomain = _domainResolver.getDomain(new javax.naming.ldap.LdapName(baseDn));
            // a base DN without domain components may hold entries of any domain
            return baseDomain == null || baseDomain.equalsIgnoreCase(domain);
        } catch (final NamingException e) {
            // A base DN that cannot be parsed is searched anyway.
            return true;
        }
    }

    /**
     * "03020100-0504-0706-0809-0a0b0c0d0e0f" becomes "\00\01\02...\0f"; null if the value is no GUID.
     */
    @CheckForNull
    private static String escapeGuid(final String guid) {
        final String hex = guid.replace("-", "").toLowerCase(Locale.ROOT);
        // Dashes are removed and the case is lowered first; any other length or character means
        // the value is no GUID and is skipped.
        if (hex.length() != 32 || !hex.matches("[0-9a-f]{32}")) {
            return null;
        }
        final String[] bytes = new String[16];
        for (int i = 0; i < 16; i++) {
            // Hex pair i of the string is stored at the byte position the table gives for i.
            bytes[GUID_BYTE_INDEX[i]] = hex.substring(2 * i, 2 * i + 2);
        }
        final StringBuilder result = new StringBuilder();
        for (final String b : bytes) {
            // Each byte becomes a backslash plus two hex digits, the form an LDAP filter uses for
            // binary values.
            result.append('\\').append(b);
        }
        return result.toString();
    }

    /**
     * The full DN of an entry whose external id equals the imported one, else null.
     */
    private final class DnMapper extends AbstractContextMapper<String> {

        private final String _externalId;

        DnMapper(final String externalId) {
            _externalId = externalId;
        }

        @Override
        @Nullable
        protected String doMapFromContext(final DirContextOperations context) {
            final String value = LDAPExternalIdUtil.getExternalIdAsString(context,
                    _personSearchContext.getExternalIdField());
            if (value == null) {
                return null;
            }
            final String entryExternalId;
            try {
                final String entryDomain = _domainResolver.getDomain(context.getDn());
                // A value already ending in "@" plus the entry's domain is kept as is; otherwise
                // that domain is appended so it can be compared with the imported id.
                entryExternalId = entryDomain == null || value.toLowerCase(Locale.ROOT).endsWith("@" + entryDomain)
                        ? value : value + "@" + entryDomain;
            } catch (final NamingException e) {
                // An entry whose DN cannot be parsed counts as no match.
                return null;
            }
            // The comparison ignores case; getNameInNamespace gives the full DN rather than one
            // relative to the base DN.
            return entryExternalId.equalsIgnoreCase(_externalId) ? context.getNameInNamespace() : null;
        }
    }

    @Nonnull
    @Override
    public String toString() {
        return "PersonIdToDistinguishedNameResolver(" + _personSearchContext + ")";
    }
}
