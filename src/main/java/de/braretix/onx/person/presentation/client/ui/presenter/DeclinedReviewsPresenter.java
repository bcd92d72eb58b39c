package de.braretix.onx.person.presentation.client.ui.presenter;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.util.client.HostPropertiesMediator;

import de.braretix.onx.common.shared.i18n.DateFormatter;
import de.braretix.onx.common.shared.model.ClientEntityConfig;
import de.braretix.onx.container.presentation.client.EntityVersionClientFactory;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.i18n.EntityVersionConstants;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.EntityVersionReviewData;
import de.braretix.onx.person.presentation.client.ui.ReviewsView;

import javax.annotation.Nonnull;

/**
 * Popup for a release request that a reviewer declined: who asked, the entity, the reviewers, the
 * read-only dates and messages and the decline message, plus actions to open the entity or remove
 * the message. Call {@link #show()} after creating it.
 */
public class DeclinedReviewsPresenter
    extends ReviewsPresenter
{
    private static final EntityVersionConstants I18N_ENTITY_VERSION_CONSTANTS = I18nMediator.ENTITY_VERSION_CONSTANTS;

    public DeclinedReviewsPresenter(@Nonnull final EntityVersionClientFactory entityVersionClientFactory, @Nonnull final DateFormatter dateFormatter,
        @Nonnull final EntityVersionReviewData reviewData, @Nonnull final ReviewsView.PopupClosedCallback callback)
    {
        super(entityVersionClientFactory, dateFormatter, reviewData, callback);
    }

    /**
     * Builds the declined popup: header, the inviter if there is one, the entity and its
     * reviewers, then the rows the entity config allows, the decline message and the two actions.
     */
    @Override
    protected void updateView(final EntityVersionReviewData reviewData)
    {
        final EntityType entityType = reviewData.getToReview().getType();
        final ClientEntityConfig config = HostPropertiesMediator.getClientEntityConfig(entityType);
        _view.setHeader(I18N_ENTITY_VERSION_CONSTANTS.releaseProcess());
        // Without an inviter the row is left out. The published popup has no inviter row at all.
        if (reviewData.getInviter() != null)
        {
            _view.addInviter(reviewData.getInviter());
        }
        _view.addEntity(reviewData.getToReview());
        _view.addReviewersRow(reviewData);

        // Nothing can be changed any more: every date and message is shown read-only.
        if (config.getReleaseActivationDateVisibility().isVisibleOption())
        {
            _view.addReleaseDate(reviewData.getReleaseDate(), false);
        }

        if (config.getReleaseExpirationDateVisibility().isVisibleOption())
        {
            _view.addExpirationDate(reviewData.getExpirationDate(), false);
        }

        if (config.getReleaseChangeMessageVisibility().isVisibleOption())
        {
            _view.addChangeMessage(reviewData.getChangeMessage());
        }

        if (config.getReleaseCommentForReviewerVisibility().isVisibleOption())
        {
            _view.addCommentForReviewers(reviewData.getCommentForReviewer());
        }

        // Unlike the rows above, the decline message is not gated by the entity config and is
        // always added.
        _view.setDeclineMessage(reviewData.getDeclineMessage(), false);

        // The constants depend on the entity type, so the label of the open action names the kind
        // of entity being reviewed.
        final EntityConstants entityConstants = I18nMediator.getEntityConstantsByEntityType(entityType);
        _view.activateOpenEntityTypeAction(I18N_ENTITY_VERSION_CONSTANTS.openEntityType(entityConstants.entity(entityType)));
        // Removing the message marks the version as read and closes the popup.
        _view.activateRemoveMessageAction();
    }
}
