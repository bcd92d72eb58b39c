/*
 * Declares how client code obtains the recommendation RPC controller, a builder for
 * EntityInviteOrRecommendView and presenters for three flows: inviting, recommending and adding
 * members. All three presenter methods return the same Presenter type, so one view type serves
 * them all.
 */
package de.braretix.onx.container.presentation.client;

import de.braretix.onx.container.presentation.client.presenter.PopupSuggestSelectionType;
import de.braretix.onx.container.presentation.client.presenter.impl.AbstractSelectPersonPresenter;
import de.braretix.onx.container.presentation.client.ui.EntityInviteOrRecommendView;
import de.braretix.onx.container.presentation.shared.EntityRecommendationControllerAsync;
import de.braretix.onx.container.presentation.shared.model.AddMemberOperation;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.EntityInfo;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface EntityRecommendationClientFactory {
	@Nonnull
	EntityRecommendationControllerAsync controller();

	@Nonnull
	EntityInviteOrRecommendView.Builder viewBuilder(final EntityInviteOrRecommendView.Presenter presenter, final EntityConstants entityConstants,
	                                                final EntityInviteOrRecommendView.InviteOrRecommendI18nConstants i18nConstants);

	/**
	 * Both the handler and the selection type may be null; only this invite variant accepts a
	 * PopupSuggestSelectionType.
	 */
	@Nonnull
	EntityInviteOrRecommendView.Presenter createEntityInvitePresenter(EntityInfo entityInfo, @Nullable
			AbstractSelectPersonPresenter.OnActionPerformedHandler onActionPerformedHandler,
	                                                                  @Nullable final
	                                                                  PopupSuggestSelectionType selectionType);

	@Nonnull
	EntityInviteOrRecommendView.Presenter createEntityRecommendationPresenter(EntityInfo entityInfo);

	/**
	 * Needs an AddMemberOperation besides the entity; the recommendation presenter, by contrast,
	 * takes no handler at all.
	 */
	@Nonnull
	EntityInviteOrRecommendView.Presenter createAddMemberPresenter(AddMemberOperation addMemberOperation, EntityInfo entityInfo, @Nullable
			AbstractSelectPersonPresenter.OnActionPerformedHandler onActionPerformedHandler);
}
