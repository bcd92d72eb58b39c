/*
 * Holds the settings of one LDAP search: the template to query through, the base DNs, the search
 * scope, the filter, the field used as external id, and the paging options. Template, base DN list
 * and filter must be set, as afterPropertiesSet checks; the rest have defaults. The data providers
 * turn it into an InternalLDAPSearchContext through createFrom.
 */
package de.braretix.onx.migration.business.impl;

import de.braretix.onx.migration.business.model.ExternalIdField;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.naming.directory.SearchControls;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.ldap.core.LdapTemplate;
import org.springframework.util.Assert;

@ParametersAreNonnullByDefault
public class LDAPSearchContext implements InitializingBean {

  /**
   * Used as the page size unless setPageSize is called.
   */
  public static final int DEFAULT_PAGE_SIZE = 1_000;

  private LdapTemplate _ldapTemplate;
  private List<String> _baseDNList;
  /**
   * Searches the whole subtree below each base DN by default; it takes a SearchControls scope
   * constant.
   */
  private int _searchScope = SearchControls.SUBTREE_SCOPE;
  private String _filter;
  /**
   * Persons are identified by their "uid" attribute unless another field is configured.
   */
  private ExternalIdField _externalIdField = new ExternalIdField("uid");
  /**
   * Paging is on by default with 1,000 entries per page; neither this value nor the flag is
   * validated here.
   */
  private int _pageSize = DEFAULT_PAGE_SIZE;
  private boolean _pagingEnabled = true;

  public void setLdapTemplate(final LdapTemplate ldapTemplate) {
    this._ldapTemplate = ldapTemplate;
  }

  public void setBaseDNList(final List<String> baseDNList) {
    this._baseDNList = baseDNList;
  }

  public void setFilter(final String filter) {
    this._filter = filter;
  }

  @Override
  public void afterPropertiesSet() throws Exception {
    Assert.notNull(_ldapTemplate, "Property 'ldapTemplate' is required.");
    Assert.notNull(_baseDNList, "Property 'baseDNList' is required.");
    Assert.notNull(_filter, "Property 'filter' is required.");
  }

  public void setSearchScope(final int searchScope) {
    this._searchScope = searchScope;
  }

  public void setExternalIdField(final ExternalIdField externalIdField) {
    this._externalIdField = externalIdField;
  }

  @Nonnull
  public LdapTemplate getLdapTemplate() {
    return _ldapTemplate;
  }

  @Nonnull
  public List<String> getBaseDNList() {
    return _baseDNList;
  }

  public int getSearchScope() {
    return _searchScope;
  }

  @Nonnull
  public String getFilter() {
    return _filter;
  }

  @Nonnull
  public ExternalIdField getExternalIdField() {
    return _externalIdField;
  }

  public int getPageSize() {
    return _pageSize;
  }

  public void setPageSize(final int pageSize) {
    this._pageSize = pageSize;
  }

  public boolean isPagingEnabled() {
    return _pagingEnabled;
  }

  public void setPagingEnabled(final boolean pagingEnabled) {
    this._pagingEnabled = pagingEnabled;
  }

}
