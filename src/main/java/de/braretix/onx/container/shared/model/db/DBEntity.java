/*
 * Mutable, serializable record of one entity's stored fields, identified through Identifiable by
 * its EntityId. Callers fill it through the setters and read it back through the getters. Some
 * getters return a fallback rather than null: the entity status starts as an empty set, the
 * dynamic attributes getter substitutes an empty list, and the linked-entity ids are derived on
 * each call. The static Guava functions and the predicate let lists of entities be mapped or
 * filtered, for example to collect names or to keep only entities with default navigation.
 */
package de.braretix.onx.container.shared.model.db;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.TimeZone;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.container.shared.model.EntityDynamicAttributeClientModel;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityStatusClientModel;
import de.braretix.onx.container.shared.model.EntityTab;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.Identifiable;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.util.shared.NullIsFalsePredicate;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class DBEntity implements Identifiable<EntityId>, Serializable {

  /**
   * Maps a null input to null instead of throwing, so it can run over lists that contain null
   * slots.
   */
  public static final Function<DBEntity, EntityType> TO_ENTITY_TYPE = new Function<DBEntity, EntityType>() {

    @Override
    public EntityType apply(final DBEntity input) {
      return input != null ? input.getType() : null;
    }

  };

  /**
   * Built by Identifiables.toId; the wildcard input type lets it be used where a function over
   * DBEntity or a subtype is expected.
   */
  public static final Function<? super DBEntity, EntityId> TO_ENTITY_ID = Identifiables.<DBEntity, EntityId> toId();

  /**
   * Returns the entity's own list instance as given to setLinkedEntities, which may be null, not a
   * derived collection.
   */
  public static final Function<DBEntity, List<DBEntityLink>> GET_LINKED_ENTITIES = new Function<DBEntity, List<DBEntityLink>>() {

    @Override
    public List<DBEntityLink> apply(@Nullable final DBEntity input) {
      return input != null ? input.getLinkedEntities() : null;
    }


  };

  /**
   * applySafe is only declared for non-null input; what a null entity yields is decided by
   * NullPermeableFunction, not here.
   */
  public static final Function<DBEntity, String> TO_NAME = new NullPermeableFunction<DBEntity, String>() {

    @Override
    protected String applySafe(@Nonnull final DBEntity input) {
      return input.getName();
    }
  };

  /**
   * Because the navigation flag starts as true, an entity whose flag was never set passes this
   * predicate.
   */
  public static final Predicate<DBEntity> HAS_DEFAULT_NAVIGATION = new NullIsFalsePredicate<DBEntity>() {

    @Override
    protected boolean applySafe(@Nonnull final DBEntity input) {
      return input.isDefaultNavigation();
    }
  };

  /**
   * Same pattern as TO_NAME: only the non-null case is written here, and the base class governs
   * null input.
   */
  public static final Function<DBEntity, String> GET_DESCRIPTION = new NullPermeableFunction<DBEntity, String>() {

    @Override
    protected String applySafe(@Nonnull final DBEntity input) {
      return input.getDescription();
    }
  };

  /**
   * Java serialization compares this number, so changing it makes previously serialized instances
   * unreadable.
   */
  private static final long serialVersionUID = 3L;

  private EntityId _id;

  private EntityType _type;

  private TenantId _tenantId;

  private String _name;

  private String _description;

  private String _tags;

  private DateWithoutTimezone _startAt;

  private DateWithoutTimezone _endAt;

  private TimeZone _timeZone;

  private DateWithoutTimezone _closingDate;

  private String _location;

  private String _icon;

  private String _logo;

  private String _slideshowImage;

  /**
   * Starts as an empty set so that a fresh entity already returns a non-null status set from
   * getEntityStatus.
   */
  private ImmutableSet<EntityStatusClientModel> _entityStatus = ImmutableSet.of();

  private boolean _initialDraft = false;

  /**
   * Stays null until set; getLinkedEntityIds and toString both check for that.
   */
  private List<DBEntityLink> _linkedEntities;

  /**
   * Stays null until set; the getter hides that by returning an empty list, while toString prints
   * null.
   */
  private ImmutableList<EntityDynamicAttributeClientModel> _dynamicAttributes;

  private Date _createDate;

  private Date _modifyDate;

  /**
   * Holds -1 until setParticipantLimit is called.
   */
  private int _participantLimit = -1;

  private PersonId _assignee;

  private EntityTab _defaultTab;

  /**
   * Defaults to true, so defaults matter for HAS_DEFAULT_NAVIGATION on entities loaded without
   * this value.
   */
  private boolean _defaultNavigation = true;

  private Integer _lastDriveChange;

  @Override
  public EntityId getId() {
    return _id;
  }

  public void setId(final EntityId id) {
    _id = id;
  }

  public EntityType getType() {
    return _type;
  }

  public void setType(final EntityType type) {
    _type = type;
  }

  public String getName() {
    return _name;
  }

  public void setName(final String name) {
    _name = name;
  }

  public String getDescription() {
    return _description;
  }

  public void setDescription(final String description) {
    _description = description;
  }

  public String getTags() {
    return _tags;
  }

  public void setTags(final String tags) {
    _tags = tags;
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
  public DateWithoutTimezone getClosingDate() {
    return _closingDate;
  }

  public void setClosingDate(@Nullable final DateWithoutTimezone closingDate) {
    _closingDate = closingDate;
  }

  public String getLocation() {
    return _location;
  }

  public void setLocation(final String location) {
    _location = location;
  }

  public String getIcon() {
    return _icon;
  }

  public void setIcon(final String icon) {
    _icon = icon;
  }

  public String getSlideshowImage() {
    return _slideshowImage;
  }

  public void setSlideshowImage(final String slideshowImage) {
    _slideshowImage = slideshowImage;
  }

  public String getLogo() {
    return _logo;
  }

  public void setLogo(final String logo) {
    _logo = logo;
  }

  public List<DBEntityLink> getLinkedEntities() {
    return _linkedEntities;
  }

  /**
   * Null links are dropped and duplicate targets collapse, e.g. links [to e1, null, to e1, to e2]
   * give {e1, e2}; a null list gives an empty set. A link whose target id is null makes the
   * ImmutableSet collector throw, since it rejects null elements.
   */
  public Set<EntityId> getLinkedEntityIds() {
    return _linkedEntities != null ? _linkedEntities.stream()//
        .filter(Objects::nonNull)//
        .map(DBEntityLink::getLinkedEntityId)//
        .collect(ImmutableSet.toImmutableSet()) : ImmutableSet.of();
  }


  public void setLinkedEntities(final List<DBEntityLink> linkedEntities) {
    _linkedEntities = linkedEntities;
  }

  @Nonnull
  public ImmutableList<EntityDynamicAttributeClientModel> getDynamicAttributes() {
    // Never returns null: an unset field yields ImmutableList.of(), so callers can iterate without
    // a check.
    return _dynamicAttributes != null ? _dynamicAttributes : ImmutableList.of();
  }

  public void setDynamicAttributes(@Nonnull final ImmutableList<EntityDynamicAttributeClientModel> dynamicAttributes) {
    _dynamicAttributes = dynamicAttributes;
  }

  /**
   * Both date fields go through Dates.clone on read and on write; keep that pairing when changing
   * either side.
   */
  public Date getCreateDate() {
    return Dates.clone(_createDate);
  }

  public Date getModifyDate() {
    return Dates.clone(_modifyDate);
  }

  public void setModifyDate(final Date modifyDate) {
    _modifyDate = Dates.clone(modifyDate);
  }

  public void setCreateDate(final Date createDate) {
    _createDate = Dates.clone(createDate);
  }

  public void setParticipantLimit(final int participantLimit) {
    _participantLimit = participantLimit;
  }

  public int getParticipantLimit() {
    return _participantLimit;
  }

  /**
   * Can only be null if setEntityStatus was passed null, since the field starts as an empty set.
   */
  @Nonnull
  public ImmutableSet<EntityStatusClientModel> getEntityStatus() {
    return _entityStatus;
  }

  public void setEntityStatus(@Nonnull final ImmutableSet<EntityStatusClientModel> entityStatus) {
    _entityStatus = entityStatus;
  }

  public boolean isInitialDraft() {
    return _initialDraft;
  }

  public void setInitialDraft(final boolean initialDraft) {
    _initialDraft = initialDraft;
  }

  @CheckForNull
  public PersonId getAssignee() {
    return _assignee;
  }

  public void setAssignee(@Nullable final PersonId assignee) {
    _assignee = assignee;
  }

  public void setDefaultTab(@Nullable final EntityTab defaultTab) {
    _defaultTab = defaultTab;
  }

  @CheckForNull
  public EntityTab getDefaultTab() {
    return _defaultTab;
  }

  public boolean isDefaultNavigation() {
    return _defaultNavigation;
  }

  public void setDefaultNavigation(final boolean defaultNavigation) {
    _defaultNavigation = defaultNavigation;
  }

  @CheckForNull
  public Integer getLastDriveChange() {
    return _lastDriveChange;
  }

  public void setLastDriveChange(@Nullable final Integer lastDriveChange) {
    _lastDriveChange = lastDriveChange;
  }

  @Nonnull
  public TenantId getTenantId() {
    return _tenantId;
  }

  public void setTenantId(@Nonnull final TenantId tenantId) {
    _tenantId = tenantId;
  }

  /**
   * Lists and attributes are printed as their size, not their elements, keeping the output short;
   * an unset one prints as null rather than 0.
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)//
        .add("id", _id)//
        .add("type", _type)//
        .add("tenantId", _tenantId)//
        .add("name", _name)//
        .add("description", _description)//
        .add("tags", _tags)//
        .add("startAt", _startAt)//
        .add("endAt", _endAt)//
        .add("timeZone", _timeZone)//
        .add("closingDate", _closingDate)//
        .add("location", _location)//
        .add("icon", _icon)//
        .add("logo", _logo)//
        .add("linkedEntities", _linkedEntities == null ? null : _linkedEntities.size())//
        .add("dynamicAttributes", _dynamicAttributes == null ? null : _dynamicAttributes.size())//
        .add("createDate", _createDate)//
        .add("modifyDate", _modifyDate)//
        .add("participantLimit", _participantLimit)//
        .add("entityStatus", _entityStatus)//
        .add("initialDraft", _initialDraft) //
        .add("assignee", _assignee)//
        .add("defaultTab", _defaultTab)//
        .add("defaultNavigation", _defaultNavigation)//
        .add("lastDriveChange", _lastDriveChange)//
        .toString();
  }
}
