/*
 * Holds the settings of one LDAP search: the template used for directory access, base DNs, scope,
 * parsed filter, the field that supplies the external id, and paging settings. Instances come only
 * from createFrom, which takes a snapshot of a configured LDAPSearchContext, or from withFilter,
 * which derives a copy that differs only in its filter. The private constructor rules out any
 * other way to build one, so every field is set once and never changes.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.migration.business.model.ExternalIdField;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.ldap.core.LdapTemplate;
import org.springframework.ldap.filter.Filter;
import org.springframework.ldap.filter.HardcodedFilter;

/**
 * Immutable copy of a configured {@link LDAPSearchContext} with its filter parsed; used for the
 * searches.
 */
@ParametersAreNonnullByDefault
public final class InternalLDAPSearchContext {

    private final LdapTemplate _ldapTemplate;
    /**
     * Copied in createFrom, so later changes to the configured list do not reach this context.
     */
    private final ImmutableList<String> _baseDNList;
    private final int _searchScope;
    /**
     * Null stands for no filter.
     */
    private final Filter _filter;
    private final ExternalIdField _externalIdField;
    private final int _pageSize;
    private final boolean _pagingEnabled;

    private InternalLDAPSearchContext(final LdapTemplate ldapTemplate, final ImmutableList<String> baseDNList,
            final int searchScope, @Nullable final Filter filter, final ExternalIdField externalIdField,
            final int pageSize, final boolean pagingEnabled) {
        _ldapTemplate = ldapTemplate;
        _baseDNList = baseDNList;
        _searchScope = searchScope;
        _filter = filter;
        _externalIdField = externalIdField;
        _pageSize = pageSize;
        _pagingEnabled = pagingEnabled;
    }

    @Nonnull
    public static InternalLDAPSearchContext createFrom(final LDAPSearchContext searchContext) {
        final String filter = searchContext.getFilter();
        // A null, empty or whitespace-only filter string becomes null. Any other string is wrapped
        // in HardcodedFilter unchanged and untrimmed, e.g. " (objectClass=person)" keeps its
        // leading space.
        return new InternalLDAPSearchContext(searchContext.getLdapTemplate(),
                ImmutableList.copyOf(searchContext.getBaseDNList()), searchContext.getSearchScope(),
                filter == null || filter.trim().isEmpty() ? null : new HardcodedFilter(filter),
                searchContext.getExternalIdField(), searchContext.getPageSize(), searchContext.isPagingEnabled());
    }

    /**
     * A copy of this context with another filter.
     */
    @Nonnull
    public InternalLDAPSearchContext withFilter(@Nullable final Filter filter) {
        // The immutable base DN list and the other settings are reused as they are, not copied
        // again.
        return new InternalLDAPSearchContext(_ldapTemplate, _baseDNList, _searchScope, filter, _externalIdField,
                _pageSize, _pagingEnabled);
    }

    @Nonnull
    public LdapTemplate getLdapTemplate() {
        return _ldapTemplate;
    }

    @Nonnull
    public ImmutableList<String> getBaseDNList() {
        return _baseDNList;
    }

    public int getSearchScope() {
        return _searchScope;
    }

    /**
     * The search filter, null if every entry matches.
     */
    @CheckForNull
    public Filter getFilter() {
        return _filter;
    }

    @Nonnull
    public ExternalIdField getExternalIdField() {
        return _externalIdField;
    }

    public int getPageSize() {
        return _pageSize;
    }

    public boolean isPagingEnabled() {
        return _pagingEnabled;
    }

    @Override
    public String toString() {
        // The LdapTemplate is left out of the string form; every other field is listed.
        return MoreObjects.toStringHelper(this).add("baseDNList", _baseDNList).add("searchScope", _searchScope)
                .add("filter", _filter).add("externalIdField", _externalIdField).add("pageSize", _pageSize)
                .add("pagingEnabled", _pagingEnabled).toString();
    }
}
