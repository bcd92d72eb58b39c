/*
 * Opens the image overlay for a history entry by taking an image id from the token's parameters.
 * It passes that id to the album mediator together with the widget and title callbacks and the
 * event manager and date formatter from the client factory. The static token method builds the
 * history entry for a given image id. The private constructor means INSTANCE is the only handler
 * object.
 */
package de.braretix.onx.album.presentation.client.ui;

import com.ellebex.toro.client.mediator.AbstractHistoryItemHandler;
import com.ellebex.toro.client.mediator.HistoryItemHandler;
import com.ellebex.toro.client.mediator.HistoryTokenState;
import com.ellebex.toro.client.mediator.PageTitleCallback;

import de.braretix.onx.album.presentation.client.AlbumMediator;
import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.shared.util.HistoryToken;

import java.util.List;

import javax.annotation.Nonnull;

/** History item handler which opens the image overlay */
public final class ImageOverviewHandler extends AbstractHistoryItemHandler {
    public static final ImageOverviewHandler INSTANCE = new ImageOverviewHandler();

    private ImageOverviewHandler() {
        // singleton
    }

    @Override
    public void createWidget(final ClientFactory clientFactory,
                             final HistoryTokenState state,
                             final HistoryItemHandler.WidgetCreatedCallback callback,
                             final PageTitleCallback titleCallback) {
        AlbumMediator.getInstance().createImageOverlay(
                extractImageId(state.getTokenIdAndParams().getParams()),
                callback,
                clientFactory.eventManager(),
                clientFactory.dateFormatter(),
                titleCallback);
    }

    @Nonnull
    private static AlbumImageId extractImageId(@Nonnull final List<?> params) {
        // The chosen parameter must be a Long or null, otherwise the cast throws
        // ClassCastException.
        return new AlbumImageId((Long) extractImageIdParam(params));
    }

    @Nonnull
    private static Object extractImageIdParam(@Nonnull final List<?> params) {
        // With fewer than two parameters the first one is used, and with two or more a non-null
        // second parameter wins. For example, [5, 9] gives 9, [5, null] gives 5 and [5] gives 5.
        // An empty list makes get(0) throw IndexOutOfBoundsException.
        if (params.size() < 2) {
            return params.get(0);
        }
        final Object oldAlbumIdParam = params.get(1);
        if (oldAlbumIdParam == null) {
            return params.get(0);
        }
        return oldAlbumIdParam;
    }

    @Override
    public Object[] getDefaultParams() {
        // Both default slots are null, so extractImageIdParam uses the first parameter unless a
        // non-null second one is supplied.
        return new Object[]{
            null, null
        };
    }

    @Override
    public String getParamTypes() {
        return "LL";
    }

    /**
     * @param imageId an image id
     * @return the complete token with params to an image url
     */
    @Nonnull
    public static String token(@Nonnull final AlbumImageId imageId) {
        return ClientFactoryImpl.INSTANCE.historyManager().createHistoryItem(HistoryToken.MDL_IMAGE, imageId);
    }
}
