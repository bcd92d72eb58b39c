/*
 * Fills the shared review popup for an already published entity version. The constructor only
 * forwards to ReviewsPresenter, whose show() calls updateView before centring the popup.
 * updateView looks up the host entity config for the reviewed entity's type, then adds a header,
 * the entity and the reviewers row. Each of four optional sections is added only if that config
 * marks it visible. Only the open-entity and remove-message actions are then activated.
 */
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

public class PublishedReviewsPresenter
    extends ReviewsPresenter
{
    /** The Constant I18N_ENTITY_VERSION_CONSTANTS. */
    private static final EntityVersionConstants I18N_ENTITY_VERSION_CONSTANTS = I18nMediator.ENTITY_VERSION_CONSTANTS;
    
    /**
     * Instantiates a new published review presenter. Make sure to call
     * {@link #show()} after.
     * 
     * @param entityVersionClientFactory
     *            the entity version client factory
     * @param dateFormatter
     *            the date formatter
     * @param reviewData
     *            the review data
     * @param callback
     *            the callback
     */
    public PublishedReviewsPresenter(@Nonnull final EntityVersionClientFactory entityVersionClientFactory, @Nonnull final DateFormatter dateFormatter,
        @Nonnull final EntityVersionReviewData reviewData, @Nonnull final ReviewsView.PopupClosedCallback callback)
    {
        // All state lives in ReviewsPresenter, including _view, which this class fills in
        // updateView.
        super(entityVersionClientFactory, dateFormatter, reviewData, callback);
    }
    
    @Override
    protected void updateView(final EntityVersionReviewData reviewData)
    {
        // The config is chosen by the reviewed entity's type, so different types can show
        // different optional sections.
        final ClientEntityConfig config = HostPropertiesMediator.getClientEntityConfig(reviewData.getToReview().getType());
        _view.setHeader(I18N_ENTITY_VERSION_CONSTANTS.pubishedReview());
        _view.addEntity(reviewData.getToReview());
        _view.addReviewersRow(reviewData);
        
        // The four visibility checks are independent; if a config hides all four, the popup shows
        // only the header, entity and reviewers row.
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
        
        // Looks up the entity constants for the same type, so the open action's label uses that
        // type's entity name.
        final EntityConstants entityConstants = I18nMediator.getEntityConstantsByEntityType(reviewData.getToReview().getType());
        _view.activateOpenEntityTypeAction(I18N_ENTITY_VERSION_CONSTANTS.openEntityType(entityConstants.entity(reviewData.getToReview().getType())));
        // The base removeMessageAction updates the read date on the server and hides the popup
        // only after that call succeeds.
        _view.activateRemoveMessageAction();
    }
    
}
