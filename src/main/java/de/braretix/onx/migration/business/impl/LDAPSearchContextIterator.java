/*
 * Iterates lazily over the results of one LDAP search context, returning one list per step and
 * searching the base DNs in order. With paging, each call fetches one page of the current DN and
 * carries the server's cookie over to the next call. Null mapping results are dropped and empty
 * lists are skipped, so every returned list holds at least one entry. With paging, a dedicated
 * connection opened in the constructor is released when the data ends or a search throws.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.collect.AbstractIterator;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.PersonImportService;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.naming.directory.SearchControls;

import org.springframework.ldap.control.PagedResultsCookie;
import org.springframework.ldap.control.PagedResultsDirContextProcessor;
import org.springframework.ldap.core.ContextMapper;
import org.springframework.ldap.core.LdapTemplate;
import org.springframework.ldap.core.support.SingleContextSource;

/**
 * Reads the entries of an {@link InternalLDAPSearchContext}, base DN after base DN, and maps them.
 * With paging every element is one page of the search (entries mapped to null are left out),
 * without paging one element holds all entries of a base DN. The pages are read lazily on one
 * connection, which is closed when the last page was read.
 *
 * @param <T> type of the mapped entries
 */
@ParametersAreNonnullByDefault
public final class LDAPSearchContextIterator<T> extends AbstractIterator<List<T>> {

    private static final String MATCH_ALL_FILTER = "(objectclass=*)";

    private final InternalLDAPSearchContext _searchContext;
    private final ContextMapper<T> _mapper;
    private final SearchControls _searchControls;
    private final String _filter;
    private final SingleContextSource _singleContextSource;
    private final LdapTemplate _ldapTemplate;
    /**
     * Position in the base DN list; nextBaseDN advances it and clears the cookie, so the next DN
     * starts at its first page.
     */
    private int _baseDNIndex = 0;
    /**
     * Cookie returned with the last page of the current base DN; null requests the first page.
     */
    private PagedResultsCookie _cookie = null;

    private LDAPSearchContextIterator(final InternalLDAPSearchContext searchContext, final ContextMapper<T> mapper) {
        _searchContext = searchContext;
        _mapper = mapper;
        _searchControls = new SearchControls();
        _searchControls.setSearchScope(searchContext.getSearchScope());
        _searchControls.setReturningObjFlag(true);
        _filter = searchContext.getFilter() == null ? MATCH_ALL_FILTER : searchContext.getFilter().encode();
        if (searchContext.isPagingEnabled()) {
            // paged results need all pages to be read on the same connection
            _singleContextSource = new SingleContextSource(
                    searchContext.getLdapTemplate().getContextSource().getReadOnlyContext());
            _ldapTemplate = new LdapTemplate(_singleContextSource);
        } else {
            _singleContextSource = null;
            _ldapTemplate = searchContext.getLdapTemplate();
        }
    }

    /**
     * @throws ImportException if the LDAP server cannot be reached
     */
    @Nonnull
    public static <T> Iterator<List<T>> getImportModelsFromContext(final InternalLDAPSearchContext searchContext,
            final ContextMapper<T> mapper) throws ImportException {
        try {
            // Opening the read-only context for paging can fail here; that Spring LDAP exception
            // is reported as an ImportException naming the search context.
            return new LDAPSearchContextIterator<>(searchContext, mapper);
        } catch (final org.springframework.ldap.NamingException e) {
            throw new ImportException("Could not connect to LDAP for search context " + searchContext, e);
        }
    }

    @Override
    protected List<T> computeNext() {
        try {
            while (_baseDNIndex < _searchContext.getBaseDNList().size()) {
                final String baseDN = _searchContext.getBaseDNList().get(_baseDNIndex);
                final List<T> result;
                if (_searchContext.isPagingEnabled()) {
                    final PagedResultsDirContextProcessor processor =
                            new PagedResultsDirContextProcessor(_searchContext.getPageSize(), _cookie);
                    result = _ldapTemplate.search(baseDN, _filter, _searchControls, _mapper, processor);
                    _cookie = processor.getCookie();
                    // A missing cookie, or one without bytes, marks the last page of this base DN.
                    // Example: with a page size of 100 and 250 entries under A, the pages hold
                    // 100, 100 and 50 entries. The third page returns no cookie, so the next call
                    // starts base DN B.
                    if (_cookie == null || _cookie.getCookie() == null) {
                        nextBaseDN();
                    }
                } else {
                    result = _ldapTemplate.search(baseDN, _filter, _searchControls, _mapper);
                    nextBaseDN();
                }
                // Entries the mapper turned into null are dropped here, for both the paged and the
                // unpaged branch.
                final ImmutableList<T> page = result.stream().filter(Objects::nonNull)
                        .collect(ImmutableList.toImmutableList());
                PersonImportService.IMPORT_LOG.info("Read {} entries below {}.", page.size(), baseDN);
                // An empty page does not end iteration; the loop goes on to the next page or base
                // DN.
                if (!page.isEmpty()) {
                    return page;
                }
            }
        } catch (final RuntimeException e) {
            // Releases the connection before rethrowing, because AbstractIterator does not call
            // computeNext again after a failure.
            close();
            throw e;
        }
        // Every base DN has been read, so the connection is released and the iterator ends.
        close();
        return endOfData();
    }

    private void nextBaseDN() {
        _baseDNIndex++;
        _cookie = null;
    }

    private void close() {
        if (_singleContextSource != null) {
            _singleContextSource.destroy();
        }
    }
}
