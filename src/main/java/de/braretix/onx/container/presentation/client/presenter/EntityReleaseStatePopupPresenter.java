/*
 * Fills the release-process review popup for an entity version. updateView looks up the client
 * config for the reviewed entity's type and always adds the header, inviter, entity and reviewers
 * row. It adds the release date, expiration date, change message and reviewer comment only where
 * the config marks each visible. The review data's own flags decide whether accept and decline are
 * enabled, and the close action is always enabled.
 */
package de.braretix.onx.container.presentation.client.presenter;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.util.client.HostPropertiesMediator;

import de.braretix.onx.common.shared.i18n.DateFormatter;
import de.braretix.onx.common.shared.model.ClientEntityConfig;
import de.braretix.onx.container.presentation.client.EntityVersionClientFactory;
import de.braretix.onx.container.shared.i18n.EntityVersionConstants;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.EntityVersionReviewData;
import de.braretix.onx.container.shared.model.ReleaseProcessStatus;
import de.braretix.onx.person.presentation.client.ui.ReviewsView;
import de.braretix.onx.person.presentation.client.ui.presenter.ReviewsPresenter;

import javax.annotation.Nonnull;

public class EntityReleaseStatePopupPresenter extends ReviewsPresenter {
	
	private final EntityVersionConstants _versionMessages = I18nMediator.LOCALIZED_MESSAGES.entityVersionConstants();

	public EntityReleaseStatePopupPresenter(@Nonnull final EntityVersionClientFactory entityVersionClientFactory,
			@Nonnull final DateFormatter dateFormatter, @Nonnull final EntityVersionReviewData reviewData,
			@Nonnull final ReviewsView.PopupClosedCallback callback) {
		super(entityVersionClientFactory, dateFormatter, reviewData, callback);
	}

	@Override
	protected void updateView(final EntityVersionReviewData reviewData) {
		final ClientEntityConfig config = HostPropertiesMediator
				.getClientEntityConfig(reviewData.getToReview().getType());

		_view.setHeader(_versionMessages.releaseProcess());

		_view.addInviter(reviewData.getInviter());

		_view.addEntity(reviewData.getToReview());

		_view.addReviewersRow(reviewData);

		// Each optional row has its own visibility setting in the config, so hiding one does not
		// affect the others.
		if (config.getReleaseActivationDateVisibility().isVisibleOption()) {
			_view.addReleaseDate(reviewData.getReleaseDate(), true);
		}

		if (config.getReleaseExpirationDateVisibility().isVisibleOption()) {
			_view.addExpirationDate(reviewData.getExpirationDate(), true);
		}

		if (config.getReleaseChangeMessageVisibility().isVisibleOption()) {
			_view.addChangeMessage(reviewData.getChangeMessage());
		}

		if (config.getReleaseCommentForReviewerVisibility().isVisibleOption()) {
			_view.addCommentForReviewers(reviewData.getCommentForReviewer());
		}

		if (reviewData.mayAccept()) {
			_view.activateAcceptAction();
		}

		// A reviewer who may decline gets the decline action and the decline message passed with
		// true. Otherwise the message is passed with false only when the version status name
		// equals DECLINED; for any other status no decline message is set.
		if (reviewData.mayDecline()) {
			_view.activateDeclineAction();
            _view.setDeclineMessage(reviewData.getDeclineMessage(), true);
		} else if (ReleaseProcessStatus.DECLINED.getName().equals(
				reviewData.getVersionStatus().getName())) {
			_view.setDeclineMessage(reviewData.getDeclineMessage(), false);
		}

		_view.activateCloseAction();
	}
}
