/*
 * Carries one multi wiki to the client as a mutable bean. It holds the ids of the wiki, its entity
 * and its shown version, the visible sections, the user's permitted actions, a maximum section
 * count, the table-of-contents type, role lists for section reading and for viewing as another
 * role, and the role currently viewed as. The fields are set only through setters and are not
 * checked, so readers must allow for unset values. hasData decides from the sections and
 * permissions whether the module has anything to offer.
 */
package de.braretix.onx.multiwiki.shared.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.AuthorityModel;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.ModuleData;

/**
 * A multi wiki (the wiki module of an entity) as the current user sees it: the sections of its current version that the user (or the role viewed as) may read.
 */
public class MultiWikiClientModel implements ModuleData {

    private static final long serialVersionUID = 1L;

    private MultiWikiId _id;

    private EntityId _parentId;

    /**
     * The version whose sections are listed; null while no version has been set.
     */
    private MultiWikiVersionId _versionId;

    private ImmutableList<MultiWikiSectionClientModel> _sections;

    private ImmutableSet<Action> _permissions;

    /**
     * Stored as given; it is 0 when the setter is never called.
     */
    private int _maxSections;

    private MultiWikiTocType _tocType;

    /**
     * Roles offered as read restrictions for sections, as authority models rather than plain
     * strings.
     */
    private ImmutableList<AuthorityModel> _rolesForSectionRead;

    /**
     * Plain role names, unlike the authority models above.
     */
    private ImmutableList<String> _defaultRolesForSectionRead;

    private ImmutableList<AuthorityModel> _rolesForViewAs;

    /**
     * A role name; null when the setter is never called.
     */
    private String _viewedAsRole;

    /**
     * Leaves every reference field null and _maxSections 0 until the setters run, which is why
     * hasData checks for null.
     */
    public MultiWikiClientModel() {
    }

    public MultiWikiId getId() {
        return _id;
    }

    public void setId(final MultiWikiId id) {
        _id = id;
    }

    public EntityId getParentId() {
        return _parentId;
    }

    public void setParentId(final EntityId parentId) {
        _parentId = parentId;
    }

    public MultiWikiVersionId getVersionId() {
        return _versionId;
    }

    public void setVersionId(final MultiWikiVersionId versionId) {
        _versionId = versionId;
    }

    public ImmutableList<MultiWikiSectionClientModel> getSections() {
        return _sections;
    }

    public void setSections(final ImmutableList<MultiWikiSectionClientModel> sections) {
        _sections = sections;
    }

    public ImmutableSet<Action> getPermissions() {
        return _permissions;
    }

    public void setPermissions(final ImmutableSet<Action> permissions) {
        _permissions = permissions;
    }

    public int getMaxSections() {
        return _maxSections;
    }

    public void setMaxSections(final int maxSections) {
        _maxSections = maxSections;
    }

    public MultiWikiTocType getTocType() {
        return _tocType;
    }

    public void setTocType(final MultiWikiTocType tocType) {
        _tocType = tocType;
    }

    public ImmutableList<AuthorityModel> getRolesForSectionRead() {
        return _rolesForSectionRead;
    }

    public void setRolesForSectionRead(final ImmutableList<AuthorityModel> rolesForSectionRead) {
        _rolesForSectionRead = rolesForSectionRead;
    }

    public ImmutableList<String> getDefaultRolesForSectionRead() {
        return _defaultRolesForSectionRead;
    }

    public void setDefaultRolesForSectionRead(final ImmutableList<String> defaultRolesForSectionRead) {
        _defaultRolesForSectionRead = defaultRolesForSectionRead;
    }

    public ImmutableList<AuthorityModel> getRolesForViewAs() {
        return _rolesForViewAs;
    }

    public void setRolesForViewAs(final ImmutableList<AuthorityModel> rolesForViewAs) {
        _rolesForViewAs = rolesForViewAs;
    }

    public String getViewedAsRole() {
        return _viewedAsRole;
    }

    public void setViewedAsRole(final String viewedAsRole) {
        _viewedAsRole = viewedAsRole;
    }

    /**
     * The module is shown when there are sections or the user may write some.
     */
    @Override
    public boolean hasData() {
        // A null field counts as empty. With no sections and no MULTI_WIKI_SAVE the result is
        // false. With an empty section list but that permission it is true, so a writer still sees
        // the module and can add the first section.
        return (_sections != null && !_sections.isEmpty())
                || (_permissions != null && _permissions.contains(StaticAction.MULTI_WIKI_SAVE));
    }
}
