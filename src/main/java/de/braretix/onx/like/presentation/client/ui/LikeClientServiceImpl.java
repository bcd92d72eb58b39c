/*
 * Forwards like operations to a GWT RPC proxy bound to the "/like" path and passes the three read
 * calls through unchanged. The two write calls adapt the reply. A like change is published on the
 * client factory's event manager as a LikeStatusChangedEvent instead of being returned. A
 * subscription change for one item is sent as a one-element batch. The per-item detail goes back
 * to the caller, followed by a subscriptions-changed event for entity items.
 */
package de.braretix.onx.like.presentation.client.ui;

import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.shared.util.UrlUtil;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.shared.model.ListAndCountAndIndex;
import de.braretix.onx.container.presentation.client.MyEntitySubscriptionsChangedEvent;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.FailedAndSuccessfulActionsDetails;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.like.presentation.client.events.LikeStatusChangedEvent;
import de.braretix.onx.like.presentation.shared.LikeController;
import de.braretix.onx.like.presentation.shared.LikeControllerAsync;
import de.braretix.onx.like.shared.model.LikeStatus;
import de.braretix.onx.like.shared.model.SubscriptionState;
import de.braretix.onx.like.shared.model.SubscriptionStatus;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Wrapper for RPC-calls, which fires like and subscription change events.
 */
@ParametersAreNonnullByDefault
public class LikeClientServiceImpl implements LikeClientService {

    private final ClientFactory _clientFactory;
    private final LikeControllerAsync _asyncController;

    public LikeClientServiceImpl(final ClientFactory clientFactory) {
        _clientFactory = clientFactory;
        // GWT.create builds the async proxy, and its service URL is set before any call can be
        // made through it.
        _asyncController = GWT.create(LikeController.class);
        UrlUtil.setRemoteServiceUrl(_asyncController, "/like");
    }

    @Override
    public void getAllLikers(
            final ItemId itemId,
            final int offset,
            final int limit,
            final AsyncCallback<ListAndCountAndIndex<PersonTeaserModel>> callback) {
        _asyncController.getAllLikers(itemId, offset, limit, callback);
    }

    @Override
    public void getLikes(final ImmutableSet<ItemId> ids, final AsyncCallback<Map<ItemId, LikeStatus>> callback) {
        _asyncController.getLikes(ids, callback);
    }

    @Override
    public void getLike(final ItemId id, final AsyncCallback<LikeStatus> callback) {
        _asyncController.getLike(id, callback);
    }

    @Override
    public void setLikeAndSubscription(final ItemId itemId, final boolean like) {
        // Errors go to ErrorHandlingAsyncCallback's own handling. Success is broadcast as an
        // event, so every listener for that item can update, not just the caller.
        _asyncController.setLikeAndSubscription(itemId, like, new ErrorHandlingAsyncCallback<LikeStatus>() {
            @Override
            public void handleSuccess(final LikeStatus status) {
                _clientFactory.eventManager().handleEvent(new LikeStatusChangedEvent(itemId, status));
            }
        });
    }

    @Override
    public void setSubscriptionsState(
            final ItemId itemId,
            final EntityType entityType,
            final SubscriptionState state,
            final AsyncCallback<SubscriptionStatus> callback) {
        // The single item is wrapped in a one-element set because the remote call works on
        // batches.
        _asyncController.setSubscriptionsState(ImmutableSet.of(itemId), state,
            new AsyncCallback<FailedAndSuccessfulActionsDetails<ItemId, SubscriptionStatus>>() {

                @Override
                public void onFailure(final Throwable caught) {
                    // Failures pass straight to the caller, and no event is fired.
                    callback.onFailure(caught);
                }

                @Override
                public void onSuccess(final FailedAndSuccessfulActionsDetails<ItemId, SubscriptionStatus> result) {
                    // The caller gets the detail for its own item first. Only afterwards does the
                    // event go out, so the caller's UI updates before other listeners react.
                    callback.onSuccess(result.getDetails().get(itemId));
                    // Only items of type ENTITY trigger the event; it carries the entity type,
                    // which may be null.
                    if (ItemType.ENTITY.equals(itemId.getType())) {
                        _clientFactory.eventManager().handleEvent(new MyEntitySubscriptionsChangedEvent(entityType));
                    }
                }
            });
    }

}
