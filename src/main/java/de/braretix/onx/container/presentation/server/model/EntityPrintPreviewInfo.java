/*
 * Carries the data for one entity in a print preview: a name and URL, optional text fields, link
 * lists for assigned entities and the three admin groups, an optional version and the attribute
 * list. The constructor stores every argument as given except the attributes. It replaces a null
 * attribute list with an empty list, so getAttributes is the only list getter a caller can iterate
 * without a null check. The other list getters and getVersion may return null, and callers must
 * test them before use.
 */
package de.braretix.onx.container.presentation.server.model;

import com.google.common.collect.ImmutableList;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class EntityPrintPreviewInfo {

  private final String _name;

  private final String _url;

  private final String _duration;

  private final String _location;

  private final String _tags;

  /**
   * Each of these lists holds EntityPrintPreviewLink items, and a link's URL may itself be null,
   * so a renderer has to handle entries that have no target.
   */
  private final ImmutableList<EntityPrintPreviewLink> _assignedEntities;

  private final ImmutableList<EntityPrintPreviewLink> _admins;

  private final ImmutableList<EntityPrintPreviewLink> _coAdmins;

  private final ImmutableList<EntityPrintPreviewLink> _inheritedCoAdmins;

  private final EntityPrintPreviewVersion _version;

  private final ImmutableList<EntityPrintPreviewEntityAttribute> _attributes;

  /**
   * The annotations require only name and url; every other argument may be null.
   */
  public EntityPrintPreviewInfo(
    final String name,
    final String url,
    @Nullable final String duration,
    @Nullable final String location,
    @Nullable final String tags,
    @Nullable final ImmutableList<EntityPrintPreviewLink> assignedEntities,
    @Nullable final ImmutableList<EntityPrintPreviewLink> admins,
    @Nullable final ImmutableList<EntityPrintPreviewLink> coAdmins,
    @Nullable final ImmutableList<EntityPrintPreviewLink> inheritedCoAdmins,
    @Nullable final EntityPrintPreviewVersion version,
    @Nullable final ImmutableList<EntityPrintPreviewEntityAttribute> attributes) {
    _name = name;
    _url = url;
    _duration = duration;
    _location = location;
    _tags = tags;
    _assignedEntities = assignedEntities;
    _admins = admins;
    _coAdmins = coAdmins;
    _inheritedCoAdmins = inheritedCoAdmins;
    _version = version;
    // Turning null into ImmutableList.of() is what lets getAttributes carry @Nonnull. Passing no
    // attributes therefore looks the same to callers as passing an empty list.
    _attributes = attributes != null ? attributes : ImmutableList.of();
  }

  @Nonnull
  public String getName() {
    return _name;
  }

  @Nonnull
  public String getUrl() {
    return _url;
  }

  @CheckForNull
  public String getDuration() {
    return _duration;
  }

  @CheckForNull
  public String getLocation() {
    return _location;
  }

  @CheckForNull
  public String getTags() {
    return _tags;
  }

  @CheckForNull
  public ImmutableList<EntityPrintPreviewLink> getAssignedEntities() {
    return _assignedEntities;
  }

  @CheckForNull
  public ImmutableList<EntityPrintPreviewLink> getAdmins() {
    return _admins;
  }

  @CheckForNull
  public ImmutableList<EntityPrintPreviewLink> getCoAdmins() {
    return _coAdmins;
  }

  @CheckForNull
  public ImmutableList<EntityPrintPreviewLink> getInheritedCoAdmins() {
    return _inheritedCoAdmins;
  }

  @CheckForNull
  public EntityPrintPreviewVersion getVersion() {
    return _version;
  }

  @Nonnull
  public ImmutableList<EntityPrintPreviewEntityAttribute> getAttributes() {
    return _attributes;
  }
}
