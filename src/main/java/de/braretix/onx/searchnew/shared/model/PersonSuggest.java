/*
 * A person suggestion with a logo, a blocked flag, an active flag and the visible profile fields.
 * These have the same defaults and null handling as the person search badge. visit sends it to the
 * suggest visitor's person case.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.model.BadgeField;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.ItemType;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Suggestion of a person, with the profile fields the user may see.
 */
public class PersonSuggest extends SuggestModel<PersonId, ItemType> {

  private static final long serialVersionUID = 1L;

  private String _logo;

  private boolean _blocked;

  /**
   * Defaults to true, so a suggestion counts as active unless setActive(false) is called.
   */
  private boolean _active = true;

  /**
   * Starts as an empty list, so getVisibleFields never returns null even before the setter runs.
   */
  private ImmutableList<BadgeField> _visibleFields = ImmutableList.of();

  public PersonSuggest() {
    super();
  }

  @Override
  public <T> T visit(final SearchSuggestModelVisitor<T> visitor) {
    return visitor.visitPerson(this);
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

  @Nonnull
  public ImmutableList<BadgeField> getVisibleFields() {
    return _visibleFields;
  }

  public void setVisibleFields(@Nullable final List<BadgeField> visibleFields) {
    // Null becomes an empty list. The copy keeps order and duplicates, and a null element throws.
    _visibleFields = visibleFields != null ? ImmutableList.copyOf(visibleFields) : ImmutableList.<BadgeField>of();
  }
}
