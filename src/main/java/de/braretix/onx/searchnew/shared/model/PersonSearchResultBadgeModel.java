/*
 * A mutable person badge for search results that is filled through setters after construction. The
 * name getters fall back to the inherited badge name. The two collection setters copy into
 * immutable collections and turn null into empty, so their getters never return null. isVisible is
 * fixed to true, and visit sends the badge to the visitor's person case.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.BadgeField;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import java.util.List;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Search result badge of a person: logo, state, the roles and profile fields the user may see, and the
 * person's roles in the entity searched in.
 */
public class PersonSearchResultBadgeModel extends AbstractSearchResultBadgeModel<PersonId, ItemType>
    implements PersonTeaserModel {

  private static final long serialVersionUID = 1L;

  private String _firstname;

  private String _lastname;

  private String _shortName;

  private String _languageId;

  private String _logo;

  private boolean _blocked;

  private boolean _deleted;

  /**
   * Defaults to true, so a badge whose setActive is never called counts as active.
   */
  private boolean _active = true;

  private ImmutableSet<String> _roleNames = ImmutableSet.of();

  private ImmutableList<BadgeField> _visibleFields = ImmutableList.of();

  /**
   * Stays null unless set. Its getter passes that null through.
   */
  private PersonSearchResultEntityMemberInformation _entityMemberInformation;

  public PersonSearchResultBadgeModel() {
    super();
  }

  @Override
  public <T> T visit(final SearchResultBadgeVisitor<T> visitor) {
    return visitor.visitPerson(this);
  }

  @CheckForNull
  public String getFirstname() {
    return _firstname;
  }

  public void setFirstname(@Nullable final String firstname) {
    _firstname = firstname;
  }

  @CheckForNull
  public String getLastname() {
    return _lastname;
  }

  public void setLastname(@Nullable final String lastname) {
    _lastname = lastname;
  }

  /**
   * The full name, which is the name of the badge.
   */
  @Override
  public String getFullName() {
    return getName();
  }

  @Override
  public String getShortName() {
    // An unset (null) short name falls back to getName(). An empty string counts as set and is
    // returned unchanged.
    return _shortName != null ? _shortName : getName();
  }

  public void setShortName(@Nullable final String shortName) {
    _shortName = shortName;
  }

  @Override
  @CheckForNull
  public String getLanguageId() {
    return _languageId;
  }

  public void setLanguageId(@Nullable final String languageId) {
    _languageId = languageId;
  }

  @Override
  public boolean isDeleted() {
    return _deleted;
  }

  public void setDeleted(final boolean deleted) {
    _deleted = deleted;
  }

  /**
   * The search only returns persons the user may see.
   */
  @Override
  public boolean isVisible() {
    return true;
  }

  @CheckForNull
  public String getLogo() {
    return _logo;
  }

  public void setLogo(@Nullable final String logo) {
    _logo = logo;
  }

  public boolean isBlocked() {
    return _blocked;
  }

  public void setBlocked(final boolean blocked) {
    _blocked = blocked;
  }

  public boolean isActive() {
    return _active;
  }

  public void setActive(final boolean active) {
    _active = active;
  }

  /**
   * Names of the person's roles the user may see.
   */
  @Nonnull
  public ImmutableSet<String> getRoleNames() {
    return _roleNames;
  }

  public void setRoleNames(@Nullable final Set<String> roleNames) {
    // Null becomes the empty set instead of being stored. Copying means later edits to the
    // caller's set do not change the badge, and a null element throws.
    _roleNames = roleNames != null ? ImmutableSet.copyOf(roleNames) : ImmutableSet.<String>of();
  }

  @Nonnull
  public ImmutableList<BadgeField> getVisibleFields() {
    return _visibleFields;
  }

  public void setVisibleFields(@Nullable final List<BadgeField> visibleFields) {
    // Unlike the role names, the list keeps both order and duplicates. Null becomes an empty list.
    _visibleFields = visibleFields != null ? ImmutableList.copyOf(visibleFields) : ImmutableList.<BadgeField>of();
  }

  /**
   * The person's roles in the entity the search was made in; null outside of an entity.
   */
  @CheckForNull
  public PersonSearchResultEntityMemberInformation getEntityMemberInformation() {
    return _entityMemberInformation;
  }

  public void setEntityMemberInformation(@Nullable final PersonSearchResultEntityMemberInformation entityMemberInformation) {
    _entityMemberInformation = entityMemberInformation;
  }
}
