/*
 * Drives a like control for one item at a time. setId loads the status through the like client
 * service, and updateView stores and displays it. onLikeToggle sends the opposite like state
 * without a callback, so the new status reaches the view only through a matching
 * LikeStatusChangedEvent. Listeners for that event are registered in onLoad and removed in
 * onUnload, so such updates arrive only while the control is loaded.
 */
package de.braretix.onx.like.presentation.client.presenter;

import com.ellebex.toro.client.event.EventListener;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.events.EventManager;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.like.presentation.client.events.LikeStatusChangedEvent;
import de.braretix.onx.like.presentation.client.ui.LikeView;
import de.braretix.onx.like.shared.model.LikeStatus;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class LikePresenter implements LikeView.Presenter {
    /**
     * _likeStatus stays null until a status is known, and onLikeToggle does nothing while it is
     * null.
     */
    private ItemId _id = null;
    private LikeStatus _likeStatus = null;
    private final LikeView _view;
    private final EventManager.EventManagerHelper _eventManagerHelper;
    private final EventManager _eventManager;
    private final ClientFactory _clientFactory;
    
    public LikePresenter(final ClientFactory clientFactory, final LikeView view) {
        _clientFactory = clientFactory;
        _eventManager = clientFactory.eventManager();
        _eventManagerHelper = new EventManager.EventManagerHelper(_eventManager);
        
        _view = view;
        _view.setPresenter(this);
    }

    public void setId(final @Nullable ItemId id) {
        _id = id;
        // Cleared first so a toggle cannot act on the previous item's status while the new one
        // loads.
        _likeStatus = null;
        if (id == null) {
            updateView(LikeStatus.EMPTY);
        } else {
            _clientFactory.likeClientFactory().getClientService().getLike(_id, new ErrorHandlingAsyncCallback<LikeStatus>(_clientFactory) {
                @Override
                public void handleSuccess(final LikeStatus status) {
                    // A reply for an earlier id may arrive after setId was called again; it is
                    // dropped.
                    if (id.equals(_id)) {
                        updateView(status);
                    }
                }
            });
        }
    }
    
    private void updateView(final @Nullable LikeStatus status) {
        _likeStatus = status;
        _view.setLikeStatus(_likeStatus);
    }
    
    @Override
    public void onLikeToggle() {
        if (_likeStatus != null && _likeStatus.mayLikeOrUnlike()) {
            _view.showWaitIcon();
            // Sends the inverse of the current like flag; for example, isDoILike true sends false,
            // an unlike.
            _clientFactory.likeClientFactory().getClientService().setLikeAndSubscription(_id, !_likeStatus.isDoILike());
        }
    }

    @Override
    public void toggleLikersPopup(final Widget popupPos) {
        if (_id != null) {
            // All like controls share one popup presenter.
            LikersPopupPresenter.getInstance(_clientFactory.likeClientFactory()).toggleLikersPopup(_id, popupPos);
        }
    }
    
    @Override
    public void onLoad() {
        // Events for items other than the current _id are ignored.
        _eventManagerHelper.registerListener(LikeStatusChangedEvent.class, new EventListener<LikeStatusChangedEvent>() {
            @Override
            public void handleEvent(final LikeStatusChangedEvent event) {
                if (event.getId().equals(_id)) {
                    updateView(event.getNewStatus());
                }
            }
        });        
    }
    
    @Override
    public void onUnload() {
        // Removes the listeners registered through the helper in onLoad.
        _eventManagerHelper.onUnloadRemoveHandlersFromManager();
    }
}
