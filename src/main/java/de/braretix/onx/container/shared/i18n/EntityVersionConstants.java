/*
 * Declares the texts of the version and release workflow as a dynamic i18n dictionary under the
 * key prefix Entity/VersionConstants/. These cover change messages, reviewers, review decisions,
 * expiration, archiving and version comparison. Most entries are fixed labels or messages. The few
 * with arguments fill {0} from their single parameter, and each DefaultValue is the English text
 * shown where no translation is configured.
 */
package de.braretix.onx.container.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;

/**
 * The texts of EntityVersionConstants; the default values are used where no translation is configured.
 */
@Properties.KeyPrefix("Entity/VersionConstants/")
@DynamicI18n.DynamicI18nDictionaryName("EntityVersionConstants")
public interface EntityVersionConstants extends DynamicPropertyMessages {

    @Properties.DefaultValue("Add reviewer")
    @Nonnull
    String addReviewer();

    /**
     * Fixed texts with no arguments, and the same pair exists below for the comment for reviewers.
     */
    @Properties.DefaultValue("Change message by import")
    @Nonnull
    String changeMessageByImport();

    @Properties.DefaultValue("Change message by import removal")
    @Nonnull
    String changeMessageByImportRemoval();

    @Properties.DefaultValue("Change message mandatory")
    @Nonnull
    String changeMessageMandatory();

    /**
     * Takes the limit: changeMessageRange(500) gives "The change message may have at most 500
     * characters."
     */
    @Properties.DefaultValue("The change message may have at most {0} characters.")
    @Nonnull
    String changeMessageRange(int arg0);

    @Properties.DefaultValue("Comment for reviewer by import")
    @Nonnull
    String commentForReviewerByImport();

    @Properties.DefaultValue("Comment for reviewer by import removal")
    @Nonnull
    String commentForReviewerByImportRemoval();

    @Properties.DefaultValue("Comment for reviewer mandatory")
    @Nonnull
    String commentForReviewerMandatory();

    /**
     * Unlike changeMessageRange, this text takes no limit, so the number is not shown to the user.
     */
    @Properties.DefaultValue("Comment for reviewer max size")
    @Nonnull
    String commentForReviewerMaxSize();

    @Properties.DefaultValue("Current user")
    @Nonnull
    String currentUser();

    /**
     * The three decline tooltips cover a missing reason, a reason set while accepting, and a
     * reason that is too long.
     */
    @Properties.DefaultValue("Please give a reason for declining.")
    @Nonnull
    String declineMessageMandatoryTooltip();

    @Properties.DefaultValue("No reason for declining is given when accepting.")
    @Nonnull
    String declineMessageSetOnAcceptTooltip();

    @Properties.DefaultValue("The reason for declining is too long.")
    @Nonnull
    String declineMessageToLongTooltip();

    @Properties.DefaultValue("Expiration date")
    @Nonnull
    String expirationDate();

    @Properties.DefaultValue("Expiration date mandatory")
    @Nonnull
    String expirationDateMandatory();

    /**
     * The argument is shown inside the parentheses, so expirationDateNotInRange(30) ends with
     * "(30).".
     */
    @Properties.DefaultValue("The expiration date is not in the allowed range ({0}).")
    @Nonnull
    String expirationDateNotInRange(int arg0);

    @Properties.DefaultValue("Expires in")
    @Nonnull
    String expirationDateQuickSelectLabel();

    /**
     * Two messages stating that a value must be null when its field is invisible. Neither takes an
     * argument.
     */
    @Properties.DefaultValue("Invisible change message must be null")
    @Nonnull
    String invisibleChangeMessageMustBeNull();

    @Properties.DefaultValue("Invisible comment for reviewer must be null")
    @Nonnull
    String invisibleCommentForReviewerMustBeNull();

    @Properties.DefaultValue("Major version")
    @Nonnull
    String majorVersion();

    @Properties.DefaultValue("Minor verson")
    @Nonnull
    String minorVerson();

    @Properties.DefaultValue("No release date")
    @Nonnull
    String noReleaseDate();

    /**
     * Fixed texts for absent values: no release date, no review data and no reviewer selected.
     */
    @Properties.DefaultValue("No review data")
    @Nonnull
    String noReviewData();

    @Properties.DefaultValue("No reviewer selected")
    @Nonnull
    String noReviewerSelected();

    /**
     * Takes the type as a String that is already text, unlike thisEntityHasBeenArchived, which
     * takes an EntityType.
     */
    @Properties.DefaultValue("Open {0}")
    @Nonnull
    String openEntityType(String arg0);

    @Properties.DefaultValue("Perform release")
    @Nonnull
    String performRelease();

    @Properties.DefaultValue("Pubished review")
    @Nonnull
    String pubishedReview();

    @Properties.DefaultValue("Release")
    @Nonnull
    String release();

    @Properties.DefaultValue("Release date")
    @Nonnull
    String releaseDate();

    @Properties.DefaultValue("Release date in past")
    @Nonnull
    String releaseDateInPast();

    @Properties.DefaultValue("Release process")
    @Nonnull
    String releaseProcess();

    @Properties.DefaultValue("Remove or select reviewer")
    @Nonnull
    String removeOrSelectReviewer();

    @Properties.DefaultValue("Remove reviewer")
    @Nonnull
    String removeReviewer();

    @Properties.DefaultValue("Request release")
    @Nonnull
    String requestRelease();

    /**
     * Numbers a reviewer: reviewer(2) gives "Reviewer 2".
     */
    @Properties.DefaultValue("Reviewer {0}")
    @Nonnull
    String reviewer(int arg0);

    @Properties.DefaultValue("Reviewer invalid")
    @Nonnull
    String reviewerInvalid();

    @Properties.DefaultValue("Reviewer is already assigned")
    @Nonnull
    String reviewerIsAlreadyAssigned();

    @Properties.DefaultValue("Select reviewer")
    @Nonnull
    String selectReviewer();

    @Properties.DefaultValue("Version")
    @Nonnull
    String version();

    /**
     * Labels of the two review decisions. declineMessage below labels the reason field.
     */
    @Properties.DefaultValue("Accept")
    @Nonnull
    String acceptRelease();

    @Properties.DefaultValue("Decline")
    @Nonnull
    String declineRelease();

    @Properties.DefaultValue("Change message")
    @Nonnull
    String changeMessage();

    @Properties.DefaultValue("Comment for the reviewers")
    @Nonnull
    String commentForReviewer();

    @Properties.DefaultValue("Reason for declining")
    @Nonnull
    String declineMessage();

    @Properties.DefaultValue("Requested by")
    @Nonnull
    String inviter();

    @Properties.DefaultValue("Remove message")
    @Nonnull
    String removeMessage();

    /**
     * A label only, so the archive date itself is not part of the text.
     */
    @Properties.DefaultValue("Archived since")
    @Nonnull
    String archivedSince();

    @Properties.DefaultValue("The current version is in review")
    @Nonnull
    String theCurrentVersionIsInReview();

    /**
     * Both archive messages fill {0} with the entity type and differ only by the word "already".
     */
    @Properties.DefaultValue("This {0} has already been archived")
    @Nonnull
    String thisEntityHasAlreadyBeenArchived(EntityType arg0);

    @Properties.DefaultValue("This {0} has been archived")
    @Nonnull
    String thisEntityHasBeenArchived(EntityType arg0);

    @Properties.DefaultValue("Archive")
    @Nonnull
    String archive();

    @Properties.DefaultValue("Compare versions")
    @Nonnull
    String compareBreadcrumbTitle();

    @Properties.DefaultValue("Content not up to date")
    @Nonnull
    String contentNotUpToDate();

    /**
     * {0} is the version as text, and restoreVersionMessage takes the same argument. For example,
     * deleteVersionMessage("1.2") gives "Do you really want to delete version 1.2?"
     */
    @Properties.DefaultValue("Do you really want to delete version {0}?")
    @Nonnull
    String deleteVersionMessage(String arg0);

    @Properties.DefaultValue("Draft version")
    @Nonnull
    String draftVersion();

    @Properties.DefaultValue("Do you really want to restore version {0}?")
    @Nonnull
    String restoreVersionMessage(String arg0);
}
