/*
 * Builds the client-side pieces for inviting, recommending and adding members to an entity: one
 * async RPC proxy made in the constructor and pointed at the "/entityRecommendation" service path,
 * a view builder, and three kinds of presenter. The recommendation and add-member presenters
 * receive this factory itself, so they reach the same proxy through controller(). The invite
 * presenter is given the common ClientFactoryImpl.INSTANCE instead, so it does not see this
 * factory.
 */
package de.braretix.onx.container.presentation.client;

import com.ellebex.toro.common.shared.util.UrlUtil;
import com.google.gwt.core.client.GWT;

import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.container.presentation.client.presenter.PopupSuggestSelectionType;
import de.braretix.onx.container.presentation.client.presenter.impl.AbstractSelectPersonPresenter;
import de.braretix.onx.container.presentation.client.presenter.impl.AddMemberRolePresenterImpl;
import de.braretix.onx.container.presentation.client.presenter.impl.EntityInvitePresenterImpl;
import de.braretix.onx.container.presentation.client.presenter.impl.EntityRecommendationPresenterImpl;
import de.braretix.onx.container.presentation.client.ui.EntityInviteOrRecommendView;
import de.braretix.onx.container.presentation.client.ui.EntityInviteOrRecommendViewImpl;
import de.braretix.onx.container.presentation.shared.EntityRecommendationController;
import de.braretix.onx.container.presentation.shared.EntityRecommendationControllerAsync;
import de.braretix.onx.container.presentation.shared.model.AddMemberOperation;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.EntityInfo;

public class EntityRecommendationClientFactoryImpl implements EntityRecommendationClientFactory {
    /**
     * One proxy per factory instance, returned by every call to controller() and reached by the
     * presenters that get this factory.
     */
    private final EntityRecommendationControllerAsync _recommendationController;

    public EntityRecommendationClientFactoryImpl() {
        _recommendationController = GWT.create(EntityRecommendationController.class);
        // The remote path is set right after GWT.create and before the proxy is handed out, so
        // calls made through controller() go to the /entityRecommendation endpoint.
        UrlUtil.setRemoteServiceUrl(_recommendationController, "/entityRecommendation");
    }

    @Override
    public EntityRecommendationControllerAsync controller() {
        return _recommendationController;
    }

    @Override
    public EntityInviteOrRecommendView.Builder viewBuilder(final EntityInviteOrRecommendView.Presenter presenter,
                               final EntityConstants entityConstants,
                               final EntityInviteOrRecommendView.InviteOrRecommendI18nConstants i18nConstants) {
        // Delegates to the static builder of EntityInviteOrRecommendViewImpl with the same three
        // arguments.
        return EntityInviteOrRecommendViewImpl.builder(presenter, entityConstants, i18nConstants);
    }

    @Override
    public EntityInviteOrRecommendView.Presenter createEntityInvitePresenter(final EntityInfo entity, final AbstractSelectPersonPresenter.OnActionPerformedHandler actionPerformedHandler,
            final PopupSuggestSelectionType selectedType) {
        // Unlike the two methods below, passes the common ClientFactoryImpl.INSTANCE rather than
        // this factory.
        return new EntityInvitePresenterImpl(ClientFactoryImpl.INSTANCE, entity, actionPerformedHandler, selectedType);
    }

    @Override
    public EntityInviteOrRecommendView.Presenter createEntityRecommendationPresenter(final EntityInfo entity) {
        return new EntityRecommendationPresenterImpl(this, entity);
    }

    @Override
    public EntityInviteOrRecommendView.Presenter createAddMemberPresenter(final AddMemberOperation operation, final EntityInfo entity,
            final AbstractSelectPersonPresenter.OnActionPerformedHandler actionPerformedHandler) {
        // The add-member presenter gets this factory, the operation, the entity and the handler
        // that is called back after the action.
        return new AddMemberRolePresenterImpl(this, operation, entity, actionPerformedHandler);
    }
}
