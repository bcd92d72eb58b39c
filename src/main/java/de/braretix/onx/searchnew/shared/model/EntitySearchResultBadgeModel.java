/*
 * Mutable carrier of an entity's display data for a search result badge, keyed by entity id and
 * entity type. Each property is set through its setter and read through the matching EntityBadge
 * getter without any conversion, so each getter returns null (or false for hasChildren) until its
 * setter runs. visit dispatches to the visitor's entity method, and isVisible is fixed to true
 * regardless of the stored data.
 */
package de.braretix.onx.searchnew.shared.model;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.common.shared.model.EntityVersionClientModel;
import de.braretix.onx.common.shared.model.TimeZone;
import de.braretix.onx.container.shared.model.EntityBadge;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberWorkflow;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.TenantId;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Search result badge of an entity: the entity as badges show it, with teaser text, versions and whether it
 * has children (for the navigator).
 */
public class EntitySearchResultBadgeModel extends AbstractSearchResultBadgeModel<EntityId, EntityType> implements EntityBadge {

  private static final long serialVersionUID = 1L;

  /**
   * Logo, icon and slideshow image are kept as plain strings; no format is checked here.
   */
  private String _logo;

  private String _icon;

  private String _slideshowImage;

  private String _description;

  private String _teaserText;

  /**
   * Start and end are stored independently of each other and of the time zone; nothing here checks
   * that start precedes end.
   */
  private DateWithoutTimezone _startAt;

  private DateWithoutTimezone _endAt;

  private TimeZone _timeZone;

  private String _location;

  /**
   * Left null by the constructor; getMemberWorkflow returns null until setMemberWorkflow is
   * called.
   */
  private EntityMemberWorkflow _memberWorkflow;

  private CoreApp _app;

  private TenantId _tenantId;

  /**
   * The current and last public versions are separate references, so setting one does not touch
   * the other.
   */
  private EntityVersionClientModel _version;

  private EntityVersionClientModel _lastPublicVersion;

  /**
   * Defaults to false, which is also what any search that never calls setHasChildren reports.
   */
  private boolean _hasChildren;

  public EntitySearchResultBadgeModel() {
    super();
  }

  @Override
  public <T> T visit(final SearchResultBadgeVisitor<T> visitor) {
    return visitor.visitEntity(this);
  }

  /**
   * Entities found by the search are visible to the user.
   */
  @Override
  public boolean isVisible() {
    // The answer ignores every stored field, so a badge built here never reports itself hidden.
    return true;
  }

  @Override
  @CheckForNull
  public String getLogo() {
    return _logo;
  }

  public void setLogo(@Nullable final String logo) {
    _logo = logo;
  }

  @Override
  @CheckForNull
  public String getIcon() {
    return _icon;
  }

  public void setIcon(@Nullable final String icon) {
    _icon = icon;
  }

  @Override
  @CheckForNull
  public String getSlideshowImage() {
    return _slideshowImage;
  }

  public void setSlideshowImage(@Nullable final String slideshowImage) {
    _slideshowImage = slideshowImage;
  }

  @Override
  @CheckForNull
  public String getDescription() {
    return _description;
  }

  public void setDescription(@Nullable final String description) {
    _description = description;
  }

  /**
   * Text of the teaser shown in the badge, for entity types showing their description in search badges.
   */
  @CheckForNull
  public String getTeaserText() {
    // Independent of the description; either can be set without the other.
    return _teaserText;
  }

  public void setTeaserText(@Nullable final String teaserText) {
    _teaserText = teaserText;
  }

  @Override
  @CheckForNull
  public DateWithoutTimezone getStartAt() {
    return _startAt;
  }

  public void setStartAt(@Nullable final DateWithoutTimezone startAt) {
    _startAt = startAt;
  }

  @Override
  @CheckForNull
  public DateWithoutTimezone getEndAt() {
    return _endAt;
  }

  public void setEndAt(@Nullable final DateWithoutTimezone endAt) {
    _endAt = endAt;
  }

  @Override
  @CheckForNull
  public TimeZone getTimeZone() {
    return _timeZone;
  }

  public void setTimeZone(@Nullable final TimeZone timeZone) {
    _timeZone = timeZone;
  }

  @Override
  @CheckForNull
  public String getLocation() {
    return _location;
  }

  public void setLocation(@Nullable final String location) {
    _location = location;
  }

  @Override
  public EntityMemberWorkflow getMemberWorkflow() {
    return _memberWorkflow;
  }

  public void setMemberWorkflow(@Nullable final EntityMemberWorkflow memberWorkflow) {
    _memberWorkflow = memberWorkflow;
  }

  @Override
  @CheckForNull
  public CoreApp getApp() {
    // The app is stored as given; the badge does not infer it from the entity type.
    return _app;
  }

  public void setApp(@Nullable final CoreApp app) {
    _app = app;
  }

  @Override
  @CheckForNull
  public TenantId getTenantId() {
    // Returned as set; no tenant is derived from the entity id.
    return _tenantId;
  }

  public void setTenantId(@Nullable final TenantId tenantId) {
    _tenantId = tenantId;
  }

  @Override
  @CheckForNull
  public EntityVersionClientModel getVersion() {
    return _version;
  }

  public void setVersion(@Nullable final EntityVersionClientModel version) {
    _version = version;
  }

  @Override
  @CheckForNull
  public EntityVersionClientModel getLastPublicVersion() {
    return _lastPublicVersion;
  }

  public void setLastPublicVersion(@Nullable final EntityVersionClientModel lastPublicVersion) {
    _lastPublicVersion = lastPublicVersion;
  }

  /**
   * Whether the entity has children among the navigator's filter types (set for navigator searches only).
   */
  public boolean isHasChildren() {
    return _hasChildren;
  }

  public void setHasChildren(final boolean hasChildren) {
    _hasChildren = hasChildren;
  }
}
