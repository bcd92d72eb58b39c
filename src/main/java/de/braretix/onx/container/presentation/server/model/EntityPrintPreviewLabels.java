/*
 * Looks up the localized captions that a print preview page needs for one entity type and exposes
 * them through plain getters. The constructor reads from three message sources obtained from
 * ServerLocalizedMessages: the print preview messages, constants specific to the given entity
 * type, and the version constants. Each caption is copied into a final field when the object is
 * built, so a renderer can use the object without touching the message sources. Captions for a
 * different entity type require a new instance.
 */
package de.braretix.onx.container.presentation.server.model;

import de.braretix.onx.common.business.ServerLocalizedMessages;
import de.braretix.onx.container.server.i18n.EntityPrintPreviewMessages;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.i18n.EntityVersionConstants;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class EntityPrintPreviewLabels {

  private final String _header;

  private final String _platformLogo;

  private final String _printPreviewOf;

  private final String _title;

  private final String _duration;

  private final String _location;

  private final String _version;

  private final String _releaseDate;

  private final String _expirationDate;

  private final String _processStatus;

  private final String _tags;

  private final String _assignedEntities;

  private final String _admins;

  private final String _coAdmins;

  private final String _inheritedCoAdmins;

  /**
   * All fifteen captions are fetched here in one pass. The getters only return the stored strings
   * and never query the message sources again.
   */
  public EntityPrintPreviewLabels(final ServerLocalizedMessages messages, final EntityType entityType) {
    final EntityPrintPreviewMessages entityPrintPreviewMessages = messages.entityPrintPreviewMessages();
    // Only this source depends on entityType. The captions for duration, location, tags, assigned
    // entities and the three admin groups can therefore differ by type, while the others are the
    // same for every type.
    final EntityConstants entityConstants = messages.entityConstants(entityType);
    final EntityVersionConstants entityVersionConstants = messages.entityVersionConstants();

    _header = entityPrintPreviewMessages.header();
    _platformLogo = entityPrintPreviewMessages.platformLogo();
    _printPreviewOf = entityPrintPreviewMessages.printPreviewOf();
    _title = entityPrintPreviewMessages.titleLabel();
    _duration = entityConstants.duration();
    _location = entityConstants.location();
    // Version, release date and expiration date come from the version constants and label the
    // matching getters of EntityPrintPreviewVersion.
    _version = entityVersionConstants.version();
    _releaseDate = entityVersionConstants.releaseDate();
    _expirationDate = entityVersionConstants.expirationDate();
    // Process status is read from the print preview messages, not from the version constants, even
    // though it is assigned among the version captions.
    _processStatus = entityPrintPreviewMessages.processStatus();
    _tags = entityConstants.tags();
    _assignedEntities = entityConstants.assignedToEntites();
    _admins = entityConstants.admin();
    _coAdmins = entityConstants.coAdmins();
    // The inherited co-admins caption comes from inheritedAdmins on the entity constants.
    _inheritedCoAdmins = entityConstants.inheritedAdmins();
  }

  @Nonnull
  public String getHeader() {
    return _header;
  }

  @Nonnull
  public String getPlatformLogo() {
    return _platformLogo;
  }

  @Nonnull
  public String getPrintPreviewOf() {
    return _printPreviewOf;
  }

  @Nonnull
  public String getTitle() {
    return _title;
  }

  @Nonnull
  public String getDuration() {
    return _duration;
  }

  @Nonnull
  public String getLocation() {
    return _location;
  }

  @Nonnull
  public String getVersion() {
    return _version;
  }

  @Nonnull
  public String getReleaseDate() {
    return _releaseDate;
  }

  @Nonnull
  public String getExpirationDate() {
    return _expirationDate;
  }

  @Nonnull
  public String getProcessStatus() {
    return _processStatus;
  }

  @Nonnull
  public String getTags() {
    return _tags;
  }

  @Nonnull
  public String getAssignedEntities() {
    return _assignedEntities;
  }

  @Nonnull
  public String getAdmins() {
    return _admins;
  }

  @Nonnull
  public String getCoAdmins() {
    return _coAdmins;
  }

  @Nonnull
  public String getInheritedCoAdmins() {
    return _inheritedCoAdmins;
  }

}
