/*
 * Holds an entity's info-tab base data in final fields set once by the constructor, with no
 * setters. The three dates pass through Dates.clone both when stored and when returned. The linked
 * entities are copied into an ImmutableList, while the dynamic attributes list is kept as passed.
 * Most values may be null; the type name, the dynamic attributes and the linked entities are
 * required.
 */
package de.braretix.connect.api.module.model;

import com.google.common.collect.ImmutableList;

import de.braretix.connect.api.entity.model.EntityTeaser;
import de.braretix.onx.common.shared.util.Dates;

import java.util.Date;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Base data of an entity as shown on its info tab: duration, time zone, closing date, location,
 * version status, dynamic attributes, description, image, type name, linked entities and privacy
 * settings.
 */
@ParametersAreNonnullByDefault
public class EntityBaseDataModel {

  private final Date _startAt;
  private final Date _endAt;
  private final String _timezone;
  private final Date _closingDate;
  private final String _location;
  private final String _versionStatus;
  /**
   * Stored as given; it is already an ImmutableList, so no copy is taken here.
   */
  private final ImmutableList<DynamicEntityAttribute> _dynamicAttributes;
  private final String _description;
  private final String _imageUrl;
  private final String _imageUrlPattern;
  private final String _type;
  private final ImmutableList<EntityTeaser> _linkedEntities;
  private final EntityPrivacySettings _privacySettings;

  public EntityBaseDataModel(
      @Nullable final Date startAt,
      @Nullable final Date endAt,
      @Nullable final String timezone,
      @Nullable final Date closingDate,
      @Nullable final String location,
      @Nullable final String versionStatus,
      final ImmutableList<DynamicEntityAttribute> dynamicAttributes,
      @Nullable final String description,
      @Nullable final String imageUrl,
      @Nullable final String imageUrlPattern,
      final String type,
      final List<EntityTeaser> linkedEntities,
      @Nullable final EntityPrivacySettings privacySettings) {
    // Each date goes through Dates.clone on the way in, and the getters call it again on the way
    // out. A caller therefore works with what that helper returns, not with the stored field.
    _startAt = Dates.clone(startAt);
    _endAt = Dates.clone(endAt);
    _timezone = timezone;
    _closingDate = Dates.clone(closingDate);
    _location = location;
    _versionStatus = versionStatus;
    _dynamicAttributes = dynamicAttributes;
    _description = description;
    _imageUrl = imageUrl;
    _imageUrlPattern = imageUrlPattern;
    _type = type;
    // ImmutableList.copyOf takes a snapshot of the caller's list, so later changes to it are not
    // seen here. It throws NullPointerException on a null list or a null element.
    _linkedEntities = ImmutableList.copyOf(linkedEntities);
    _privacySettings = privacySettings;
  }

  @CheckForNull
  public Date getStartAt() {
    return Dates.clone(_startAt);
  }

  @CheckForNull
  public Date getEndAt() {
    return Dates.clone(_endAt);
  }

  @CheckForNull
  public String getTimezone() {
    return _timezone;
  }

  @CheckForNull
  public Date getClosingDate() {
    return Dates.clone(_closingDate);
  }

  @CheckForNull
  public String getLocation() {
    return _location;
  }

  @CheckForNull
  public String getVersionStatus() {
    return _versionStatus;
  }

  @Nonnull
  public ImmutableList<DynamicEntityAttribute> getDynamicAttributes() {
    return _dynamicAttributes;
  }

  @CheckForNull
  public String getDescription() {
    return _description;
  }

  @CheckForNull
  public String getImageUrl() {
    return _imageUrl;
  }

  @CheckForNull
  public String getImageUrlPattern() {
    return _imageUrlPattern;
  }

  @Nonnull
  public String getType() {
    return _type;
  }

  @Nonnull
  public ImmutableList<EntityTeaser> getLinkedEntities() {
    return _linkedEntities;
  }

  @CheckForNull
  public EntityPrivacySettings getPrivacySettings() {
    return _privacySettings;
  }
}
