/*
 * Probes each configured LDAP search context with a small subtree search and collects one
 * LdapConnectionError for each context that fails. Contexts are checked in list order and
 * independently, so a failure in one does not stop the rest. The list is immutable and empty when
 * all searches succeed; an empty context list raises LdapNotConfiguredException instead.
 */
package de.braretix.onx.monitoring.business;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.migration.business.impl.LDAPSearchContext;
import de.braretix.onx.monitoring.business.model.LdapConnectionError;
import de.braretix.onx.monitoring.business.model.LdapNotConfiguredException;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.ldap.core.LdapTemplate;
import org.springframework.ldap.core.support.LdapContextSource;
import org.springframework.ldap.support.LdapUtils;

@ParametersAreNonnullByDefault
public class LdapMonitoringService {

    private static final Logger LOG = LoggerFactory.getLogger(LdapMonitoringService.class);

    /**
     * Used as the JNDI search time limit, which is in milliseconds, so each probe may run up to 2
     * seconds.
     */
    private static final int CONNECTION_TIMEOUT_IN_MS = 2000;

    private final List<LDAPSearchContext> _ldapSearchContexts;

    public LdapMonitoringService(final List<LDAPSearchContext> searchContexts) {
        _ldapSearchContexts = searchContexts;
    }

    @Nonnull
    public ImmutableList<LdapConnectionError> checkLdapConnection() throws LdapNotConfiguredException {
        if (_ldapSearchContexts.isEmpty()) {
            throw new LdapNotConfiguredException();
        }

        ImmutableList.Builder<LdapConnectionError> errors = ImmutableList.builder();
        _ldapSearchContexts.forEach(ldapSearchContext -> {
            LdapTemplate ldapTemplate = ldapSearchContext.getLdapTemplate();
            LdapContextSource contextSource = (LdapContextSource) ldapTemplate.getContextSource();
            // Only the first base DN is probed, so each context needs at least one.
            String baseDN = ldapSearchContext.getBaseDNList().get(0);
            SearchControls searchControls = new SearchControls();
            searchControls.setTimeLimit(CONNECTION_TIMEOUT_IN_MS);
            searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            // One matching entry is enough to show the server answers, so the search stops after a
            // single result.
            searchControls.setCountLimit(1L);
            try {
                DirContext ctx = contextSource.getReadOnlyContext();
                try {
                    NamingEnumeration<SearchResult> results = ctx.search(baseDN, ldapSearchContext.getFilter(), searchControls);
                    results.close();
                } finally {
                    // Runs even when the search fails, so the read-only context is released before
                    // the error is recorded.
                    LdapUtils.closeContext(ctx);
                }
            } catch (NamingException | org.springframework.ldap.NamingException e) {
                // Both the checked JNDI exception and Spring's runtime exception from
                // getReadOnlyContext end here, each becoming an error with the server URLs and
                // message.
                LdapConnectionError error = new LdapConnectionError(contextSource.getUrls(), e.getMessage());
                LOG.error("LDAP health check failed! For more details check debug log. {}", error);
                LOG.debug("LDAP health check failed!", e);
                errors.add(error);
            }
        });

        return errors.build();
    }
}
