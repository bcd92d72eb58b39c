/*
 * Base of the search result badges. It holds the id, type, name, dates, found-in fields and linked
 * entities, and handlers fill them through setters. Fields are non-final, and there is a
 * no-argument constructor and a serialVersionUID for serialization. setCommonFields copies the
 * three dates from an indexed hit, and getArchivedDate derives the archived state from the
 * expiration date on each call. Found-in fields live in a mutable list but are handed out as
 * immutable copies.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.model.BadgeField;
import de.braretix.onx.container.shared.model.SearchableId;
import de.braretix.onx.container.shared.model.EntityInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Fields every search result badge has: id, type, name, dates, parent entities and the found-in fields.
 */
public abstract class AbstractSearchResultBadgeModel<ID extends SearchableId, TYPE> implements SearchResultBadgeModel<ID, TYPE>, HasExpirationDate {

  private static final long serialVersionUID = 1L;

  private ID _id;

  private TYPE _type;

  private String _name;

  private Date _modifyDate;

  private Date _publicationDate;

  private Date _expirationDate;

  /**
   * Duplicates are allowed: addFoundInField appends even when a field of the same name is already
   * present.
   */
  private ArrayList<BadgeField> _foundInFields = new ArrayList<BadgeField>();

  /**
   * Never null: starts empty, and setLinkedEntities turns null into an empty list.
   */
  private ImmutableList<EntityInfo> _linkedEntities = ImmutableList.of();

  protected AbstractSearchResultBadgeModel() {
    super();
  }

  @Override
  public ID getId() {
    return _id;
  }

  public void setId(@Nonnull final ID id) {
    _id = id;
  }

  @Override
  public TYPE getType() {
    return _type;
  }

  public void setType(@Nullable final TYPE type) {
    _type = type;
  }

  @Override
  @CheckForNull
  public String getName() {
    return _name;
  }

  public void setName(@Nullable final String name) {
    _name = name;
  }

  @Override
  @CheckForNull
  public Date getModifyDate() {
    return _modifyDate;
  }

  public void setModifyDate(@Nullable final Date modifyDate) {
    _modifyDate = modifyDate;
  }

  @CheckForNull
  public Date getPublicationDate() {
    return _publicationDate;
  }

  public void setPublicationDate(@Nullable final Date publicationDate) {
    _publicationDate = publicationDate;
  }

  @CheckForNull
  public Date getExpirationDate() {
    return _expirationDate;
  }

  public void setExpirationDate(@Nullable final Date expirationDate) {
    _expirationDate = expirationDate;
  }

  /**
   * The expiration date if it has passed; null while the item is not archived.
   */
  @Override
  @CheckForNull
  public Date getArchivedDate() {
    // Compares with the current time on each call, so the result can change from null to the date
    // without any setter running. An expiration date of yesterday gives that date; tomorrow, a
    // date exactly equal to now, or no date at all gives null.
    return _expirationDate != null && _expirationDate.before(new Date()) ? _expirationDate : null;
  }

  /**
   * Takes the dates of the indexed document.
   */
  public void setCommonFields(@Nonnull final CommonSearchResultModel searchResultModel) {
    // Id, type and name are not touched, and null dates in the hit overwrite any dates already set
    // here.
    setModifyDate(searchResultModel.getModifyDate());
    setPublicationDate(searchResultModel.getPublicationDate());
    setExpirationDate(searchResultModel.getExpirationDate());
  }

  @Override
  public ImmutableList<BadgeField> getFoundInFields() {
    // Returns a new copy on each call, so later addFoundInField calls do not show in lists handed
    // out earlier.
    return ImmutableList.copyOf(_foundInFields);
  }

  public void addFoundInField(@Nonnull final BadgeField field) {
    _foundInFields.add(field);
  }

  /**
   * Removes the found-in field of the given name.
   */
  public void removeFoundInField(@Nonnull final String name) {
    // Walks backwards so that removing index i does not shift elements not yet visited, and it
    // removes every match, not just the first. For example, [a, b, a] with name "a" leaves [b];
    // fields with a null name never match.
    for (int i = _foundInFields.size() - 1; i >= 0; i--) {
      if (name.equals(_foundInFields.get(i).getName())) {
        _foundInFields.remove(i);
      }
    }
  }

  @Nonnull
  public ImmutableList<EntityInfo> getLinkedEntities() {
    return _linkedEntities;
  }

  public void setLinkedEntities(@Nullable final List<? extends EntityInfo> linkedEntities) {
    // Null becomes an empty list, and copyOf rejects null elements.
    _linkedEntities = linkedEntities != null ? ImmutableList.<EntityInfo>copyOf(linkedEntities) : ImmutableList.<EntityInfo>of();
  }

  @Override
  public String toString() {
    // Dates, found-in fields and linked entities are left out of the string.
    return MoreObjects.toStringHelper(this).add("id", _id).add("type", _type).add("name", _name).toString();
  }
}
