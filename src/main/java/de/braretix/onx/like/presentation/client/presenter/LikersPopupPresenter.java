/*
 * Lazily created singleton that shows one paged popup of the people who liked an item.
 * toggleLikersPopup sets the current item and opens or closes the popup. onRangeChange loads a
 * page of likers for that item and writes the total count and the rows into the view's list.
 */
package de.braretix.onx.like.presentation.client.presenter;

import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.shared.model.ListAndCountAndIndex;
import de.braretix.onx.container.presentation.client.ui.ShowMorePopupView;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.like.presentation.client.ui.LikeClientFactory;
import de.braretix.onx.like.presentation.client.ui.PersonTeaserCell;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

public final class LikersPopupPresenter implements ShowMorePopupView.Presenter {
    private static final int ITEMS_PER_PAGE = 15;
    private static LikersPopupPresenter _instance = null;
    
    private final ShowMorePopupView<PersonTeaserModel> _view;
    private ItemId _id;
    private final LikeClientFactory _likeClientFactory;
    
    private LikersPopupPresenter(final LikeClientFactory likeClientFactory) {
        _likeClientFactory = likeClientFactory;
        _view = likeClientFactory.showMorePopupView(new PersonTeaserCell(), ITEMS_PER_PAGE);
        _view.setPresenter(this);
    }
    
    /**
     * The factory from the first call builds the view and is kept for every later call; later
     * arguments are ignored.
     */
    public static LikersPopupPresenter getInstance(final LikeClientFactory likeClientFactory) {
        if (_instance == null) {
            _instance = new LikersPopupPresenter(likeClientFactory);
        }
        return _instance;
    }
    
    public void toggleLikersPopup(final ItemId id, final Widget popupPos) {
        // The id is replaced even when this call closes the popup, so the next range request uses
        // the latest item.
        _id = id;
        
        if (_view.isShowing()) {
            _view.hide();
        } else {
            _view.show(popupPos);
        }
    }
    
    @Override
    public void onRangeChange(final int offset, final int limit) {
        // Range requests made before any item has been set are ignored.
        if(_id != null) {
            _likeClientFactory.getClientService().getAllLikers(_id, offset, limit, new ErrorHandlingAsyncCallback<ListAndCountAndIndex<PersonTeaserModel>>() {
                @Override
                public void handleSuccess(final ListAndCountAndIndex<PersonTeaserModel> result) {
                    // true marks the total as exact; rows are then placed starting at the result's
                    // index, not at the requested offset.
                    _view.getList().setRowCount(result.getMaxCount(), true);
                    _view.getList().setRowData(result.getIndex(), result);
                }
            });
        }
    }
}
