/*
 * Carries one entity suggestion for the suggest list. The entity type is stored as the type
 * inherited from SuggestModel, and the other fields are display data and permissions filled in
 * through setters. The linked entities and allowed actions are never null: they start empty, and
 * their setters copy the input into immutable collections, turning null into empty. The archived
 * date is derived from the expiration date and the current time on every call, and visitors
 * dispatch to visitEntity.
 */
package de.braretix.onx.searchnew.shared.model;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.common.shared.model.TimeZone;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityType;

import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Suggestion of an entity, with what the suggest list shows of it (logo, duration, parents, archive state)
 * and the actions the user may perform on it.
 */
public class EntitySuggest extends SuggestModel<EntityId, EntityType> implements HasExpirationDate {

  private static final long serialVersionUID = 1L;

  private String _logo;

  private boolean _showLogo;

  private Date _modifyDate;

  private DateWithoutTimezone _startAt;

  private DateWithoutTimezone _endAt;

  private TimeZone _timeZone;

  private Date _expirationDate;

  /**
   * Starts empty so getLinkedEntities never returns null, even before setLinkedEntities is called.
   */
  private ImmutableList<EntityInfo> _linkedEntities = ImmutableList.of();

  private CoreApp _app;

  /**
   * Starts empty so getMay never returns null before setMay is called.
   */
  private ImmutableSet<Action> _may = ImmutableSet.of();

  private String _validationMessage;

  public EntitySuggest() {
    super();
  }

  @Override
  public <T> T visit(final SearchSuggestModelVisitor<T> visitor) {
    return visitor.visitEntity(this);
  }

  @CheckForNull
  public EntityType getEntityType() {
    // The entity type has no field of its own; setEntityType and setType write the same inherited
    // value.
    return getType();
  }

  public void setEntityType(@Nullable final EntityType entityType) {
    setType(entityType);
  }

  @CheckForNull
  public String getLogo() {
    return _logo;
  }

  public void setLogo(@Nullable final String logo) {
    _logo = logo;
  }

  public boolean isShowLogo() {
    return _showLogo;
  }

  public void setShowLogo(final boolean showLogo) {
    _showLogo = showLogo;
  }

  @CheckForNull
  public Date getModifyDate() {
    return _modifyDate;
  }

  public void setModifyDate(@Nullable final Date modifyDate) {
    _modifyDate = modifyDate;
  }

  @CheckForNull
  public DateWithoutTimezone getStartAt() {
    return _startAt;
  }

  public void setStartAt(@Nullable final DateWithoutTimezone startAt) {
    _startAt = startAt;
  }

  @CheckForNull
  public DateWithoutTimezone getEndAt() {
    return _endAt;
  }

  public void setEndAt(@Nullable final DateWithoutTimezone endAt) {
    _endAt = endAt;
  }

  @CheckForNull
  public TimeZone getTimeZone() {
    return _timeZone;
  }

  public void setTimeZone(@Nullable final TimeZone timeZone) {
    _timeZone = timeZone;
  }

  @CheckForNull
  public Date getExpirationDate() {
    return _expirationDate;
  }

  public void setExpirationDate(@Nullable final Date expirationDate) {
    _expirationDate = expirationDate;
  }

  @Override
  @CheckForNull
  public Date getArchivedDate() {
    // Compares with the current time on each call. An expiration date an hour ago is returned as
    // the archived date, while one tomorrow or a null date gives null, so the result can change
    // between calls on the same object.
    return _expirationDate != null && _expirationDate.before(new Date()) ? _expirationDate : null;
  }

  @Nonnull
  public ImmutableList<EntityInfo> getLinkedEntities() {
    return _linkedEntities;
  }

  public void setLinkedEntities(@Nullable final List<? extends EntityInfo> linkedEntities) {
    // The copy hides later changes to the caller's list. Null resets to an empty list, and a list
    // holding a null element makes copyOf throw a NullPointerException.
    _linkedEntities = linkedEntities != null ? ImmutableList.<EntityInfo>copyOf(linkedEntities) : ImmutableList.<EntityInfo>of();
  }

  @CheckForNull
  public CoreApp getApp() {
    return _app;
  }

  public void setApp(@Nullable final CoreApp app) {
    _app = app;
  }

  /**
   * The actions the current user may perform on the entity.
   */
  @Nonnull
  public ImmutableSet<Action> getMay() {
    return _may;
  }

  public void setMay(@Nullable final Set<? extends Action> may) {
    // Works like setLinkedEntities: the set is copied, null becomes the empty set, and a null
    // element throws a NullPointerException.
    _may = may != null ? ImmutableSet.<Action>copyOf(may) : ImmutableSet.<Action>of();
  }

  /**
   * Why the entity cannot be selected where it is suggested; null if it can.
   */
  @CheckForNull
  public String getValidationMessage() {
    return _validationMessage;
  }

  public void setValidationMessage(@Nullable final String validationMessage) {
    _validationMessage = validationMessage;
  }
}
