package de.braretix.onx.person.shared.model.settings;

import de.braretix.onx.searchnew.shared.model.SearchTextBoxFilterId;

import java.io.Serializable;

/**
 * The typed personal settings of a person that the client needs.
 */
public class PersonSettings implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A new instance has not accepted the profile image terms and uses the default role and search
     * filter, because the fields start false and null.
     */
    private boolean _acceptedProfileImageLegalTerms;
    private String _roleToViewMultiWiki;
    private SearchTextBoxFilterId _defaultSearchFilter;

    public PersonSettings() {
    }

    /**
     * @return true if the person accepted the legal terms for profile images
     */
    public boolean isAcceptedProfileImageLegalTerms() {
        return _acceptedProfileImageLegalTerms;
    }

    public void setAcceptedProfileImageLegalTerms(final boolean acceptedProfileImageLegalTerms) {
        _acceptedProfileImageLegalTerms = acceptedProfileImageLegalTerms;
    }

    /**
     * @return the role as which the person views multi wikis by default; null for his own roles
     */
    public String getRoleToViewMultiWiki() {
        return _roleToViewMultiWiki;
    }

    /**
     * Passing null returns to viewing as the person's own roles.
     */
    public void setRoleToViewMultiWiki(final String roleToViewMultiWiki) {
        _roleToViewMultiWiki = roleToViewMultiWiki;
    }

    /**
     * @return the search filter the search box starts with; null for the default
     */
    public SearchTextBoxFilterId getDefaultSearchFilter() {
        return _defaultSearchFilter;
    }

    /**
     * Passing null returns to the default filter.
     */
    public void setDefaultSearchFilter(final SearchTextBoxFilterId defaultSearchFilter) {
        _defaultSearchFilter = defaultSearchFilter;
    }
}
