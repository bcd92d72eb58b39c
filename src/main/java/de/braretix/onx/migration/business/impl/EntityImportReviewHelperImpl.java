/*
 * Supplies the release data used when imported entity versions are put into review. Author,
 * reviewers, comment and change message are fixed per instance. Each createVersionReleaseModel
 * call filters the two texts against the entity type's configuration from EntityConfigService and
 * derives an expiration date from the injected Clock. The two status queries map an
 * EntityVersion's status to a ReleaseProcessStatus; for a draft or declined version the archived
 * check also consults the last public version through EntityVersionAccess.
 */
package de.braretix.onx.migration.business.impl;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.collect.ImmutableList;

import de.braretix.common.clock.Clock;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.EntityVersionReleaseClientModel;
import de.braretix.onx.container.shared.model.EntityVersionReleaseDataOption;
import de.braretix.onx.container.shared.model.EntityVersionType;
import de.braretix.onx.container.shared.model.ReleaseProcessStatus;
import de.braretix.onx.migration.business.EntityImportReviewHelper;
import de.braretix.onx.migration.business.EntityImportService;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class EntityImportReviewHelperImpl implements EntityImportReviewHelper {

  /**
   * The author and reviewer list are set once and reused unchanged in every release model this
   * helper builds.
   */
  private final PersonId _entityVersionAuthor;
  private final ImmutableList<PersonId> _reviewers;

  private final String _commentForReviewer;

  private final String _changeMessage;

  private final EntityConfigService _entityConfigService;
  private final EntityVersionAccess _entityVersionAccess;
  private final Clock _clock;

  /**
   * No argument is checked here. When the entity type allows the comment or change message, the
   * validators call trim() on these texts, so they must be non-null.
   */
  public EntityImportReviewHelperImpl(final PersonId versionAuthor, final ImmutableList<PersonId> reviewers, final String commentForReviewer, final String changeMessage,
      final EntityConfigService entityConfigService, final EntityVersionAccess entityVersionAccess, final Clock clock) {
    _entityVersionAuthor = versionAuthor;
    _reviewers = reviewers;
    _commentForReviewer = commentForReviewer;
    _changeMessage = changeMessage;
    _entityConfigService = entityConfigService;
    _entityVersionAccess = entityVersionAccess;
    _clock = clock;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isReviewTriggerEnabled() {
    // This returns true unconditionally, so the review trigger is always on for this helper.
    return true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public EntityVersionReleaseClientModel createVersionReleaseModel(final EntityType entityType, final EntityVersion version) {

    final EntityId entityId = version.getEntityId();

    // check if configured comment or change message texts are invalid and need to be set to null
    final String commentForReviewer = getValidCommentForReviewer(entityId, entityType, _commentForReviewer);
    // The configuration is read again on every call, so both texts are filtered per entity type
    // and a text dropped for one type can still be used for another.
    final String changeMessage = getValidChangeMessage(entityId, entityType, _changeMessage);
    final DateWithoutTimezone expirationDate = getValidExpirationDate(entityType);

    // The version type is always MAJOR, and the reviewer list is passed through as it was given to
    // the constructor.
    final EntityVersionReleaseClientModel releaseData = new EntityVersionReleaseClientModel(_entityVersionAuthor, version.getId(), EntityVersionType.MAJOR, _reviewers, changeMessage,
        commentForReviewer, null, expirationDate);

    return releaseData;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isEntityArchived(final EntityVersion entityVersion) {
    // A missing version counts as not archived.
    if (entityVersion == null) {
      return false;
    } else {
      final EntityStatus status = entityVersion.getStatus();
      // A status with no matching ReleaseProcessStatus yields null here and falls through to the
      // final false.
      final ReleaseProcessStatus staticStatus = ReleaseProcessStatus.fromStatusIfExists(status);
      if (staticStatus != null) {
        switch (staticStatus) {
        // A draft or declined version counts as archived when the most recent public version
        // before it is archived, for example a new draft started from an archived entity. Without
        // such a predecessor the result is false.
        case DRAFT:
        case DECLINED:
          final EntityVersion lastPublicVersion = _entityVersionAccess.getLastPublicVersionBefore(entityVersion.getId());
          return (lastPublicVersion != null && lastPublicVersion.getStatus().isArchived());
        case ARCHIVED:
          return true;
        case IN_REVIEW:
        case PUBLISHED:
        case RELEASED:
          return false;
        }
      }
      return false;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isEntityInReview(final EntityVersion entityVersion) {
    if (entityVersion == null) {
      return false;
    } else {
      // Calling equals on the constant keeps this null-tolerant: an unmapped status compares
      // unequal and gives false.
      return ReleaseProcessStatus.IN_REVIEW.equals(ReleaseProcessStatus.fromStatusIfExists(entityVersion.getStatus()));
    }
  }

  /**
   *
   * @return an expiration date one hour from now, or null if no expiration date is allowed.
   */
  @CheckForNull
  private DateWithoutTimezone getValidExpirationDate(final EntityType entityType) {
    // A limit of 0 days means the type may not carry an expiration date. Otherwise the date is
    // taken from the injected Clock rather than system time, e.g. a clock at 10:00 gives 11:00 in
    // epoch milliseconds.
    if (_entityConfigService.maxDaysAsActiveVersion(entityType) == 0) {
      // expiration date is not allowed
      return null;
    } else {
      return new DateWithoutTimezone(_clock.now().plusHours(1).getMillis());
    }
  }

  @CheckForNull
  private String getValidCommentForReviewer(final EntityId entityId, final EntityType entityType, final String commentForReviewer) {
    // When the type hides reviewer comments, the text is always dropped; the warning appears only
    // if the configured text was not blank.
    final EntityVersionReleaseDataOption commentConfig = _entityConfigService.getReleaseCommentForReviewerVisibility(entityType);
    if (commentConfig == EntityVersionReleaseDataOption.NOT_VISIBLE) {
      if (!StringUtil.isBlank(commentForReviewer)) {
        EntityImportService.IMPORT_LOG.warn("Ignored configured comment for reviewer for release of entity " + entityId.getId() + " since "
            + "comments for reviewers are disabled for entity type " + entityType + ".");
      }
      return null;
    }

    // The limit is checked on the trimmed text, but the untrimmed text is returned. For example,
    // 248 characters plus 5 trailing spaces pass, and all 253 characters are kept.
    if (commentForReviewer.trim().length() > 250) {
      EntityImportService.IMPORT_LOG.warn("Ignored configured comment for reviewer for release of entity " + entityId.getId() + " since it exceeds the maximum length of 250 characters.");
      return null;
    }

    return commentForReviewer;
  }

  @CheckForNull
  private String getValidChangeMessage(final EntityId entityId, final EntityType entityType, final String changeMessage) {
    // This follows the same rules as the reviewer comment: the text is dropped when hidden for the
    // type, with a warning only for non-blank text.
    final EntityVersionReleaseDataOption changeMessageConfig = _entityConfigService.getReleaseChangeMessageVisibility(entityType);
    if (changeMessageConfig == EntityVersionReleaseDataOption.NOT_VISIBLE) {
      if (!StringUtil.isBlank(changeMessage)) {
        EntityImportService.IMPORT_LOG.warn("Ignored configured change message for release of entity " + entityId.getId() + " since "
            + "change messages are disabled for entity type " + entityType + ".");
      }
      return null;
    }
    // Here the limit is 500 characters, again measured after trim while the original text is
    // returned.
    if (changeMessage.trim().length() > 500) {
      EntityImportService.IMPORT_LOG
          .warn("Ignored configured change message for release of entity " + entityId.getId() + " since it exceeds the maximum length of 500 characters.");
      return null;
    }

    return changeMessage;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @Nonnull
  public PersonId getEntityVersionAuthor() {
    return _entityVersionAuthor;
  }

}
