package de.braretix.onx.person.presentation.client.ui;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityVersionReviewData;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import java.util.Date;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A view to show and edit reviews.
 */
public interface ReviewsView extends IsWidget {

    /**
     * Receives true when the popup was closed by accepting.
     */
    public static interface PopupClosedCallback {
        void onClose(boolean accepted);
    }

    public interface Presenter {
        void show();

        void hide();

        void hideWithoutAction();

        void acceptAction();

        void declineAction();

        void openEntityTypeAction();

        void removeMessageAction();

        /**
         * A null message means the message was cleared.
         */
        void updateDeclineMessageAction(@Nullable final String declineMessage);

        void updateExpirationDateAction(@Nullable Date expirationDate);

        void updateReleaseDateAction(@Nullable Date releaseDate);
    }

    void setHeader(@Nonnull final String header);

    void addInviter(@Nonnull final PersonTeaserModel inviter);

    void addEntity(@Nonnull final EntityInfo entity);

    void addReviewersRow(@Nonnull final EntityVersionReviewData reviewData);

    /**
     * isReviewer decides whether the date is shown for the reviewer's editing or only for display.
     */
    void addReleaseDate(@Nullable final DateWithoutTimezone releaseDate, boolean isReviewer);

    /**
     * Null hides the error.
     */
    void showReleaseDateValidationError(@Nullable final String errorMessage);

    void addExpirationDate(@Nullable final DateWithoutTimezone expirationDate, boolean isReviewer);

    void showExpirationDateValidationError(@Nullable final String errorMessage);

    void addChangeMessage(@Nonnull final String changeMessage);

    void addCommentForReviewers(@Nullable final String comment);

    /**
     * Allow accept the review.
     */
    void activateAcceptAction();

    /**
     * Allow decline the review.
     */
    void activateDeclineAction();

    /**
     * Allow open the entity type of change as link or another action.
     */
    void activateOpenEntityTypeAction(@Nonnull final String entityType);

    /**
     * Enable the action for remove the message.
     */
    void activateRemoveMessageAction();

    /**
     * Allow close the popup without an action.
     */
    void activateCloseAction();

    /**
     * Remove all data from the popup and show state after save an issue.
     */
    void clearPopupContent();

    /**
     * isReviewers controls whether the message is editable for the current user.
     */
    void setDeclineMessage(@Nullable String declineMessage, boolean isReviewers);

    void showDeclineMessageValidationError(@Nullable String msg);

    /**
     * Clears the release date, expiration date and decline message errors together.
     */
    void clearValidationErrors();
}
