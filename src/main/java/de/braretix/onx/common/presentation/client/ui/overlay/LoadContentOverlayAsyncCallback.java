/*
 * Connects a descriptor's load to the overlay. On success it hands the loaded object to the
 * descriptor's initOverlay and then refreshes the overlay's pager from the same result and parent.
 */
package de.braretix.onx.common.presentation.client.ui.overlay;

import com.ellebex.toro.common.shared.model.InvalidIdServiceException;

import de.braretix.onx.common.presentation.client.JCContentOverlayCallback;
import de.braretix.onx.common.presentation.shared.model.ContentOverlayObject;
import de.braretix.onx.common.presentation.shared.model.ContentOverlayParent;
import de.braretix.onx.common.shared.model.JCMediaContent;

import javax.annotation.Nonnull;

public final class LoadContentOverlayAsyncCallback<T extends JCMediaContent<?>> extends JCContentOverlayCallback<ContentOverlayObject<T>> {
    private final ContentOverlayDescriptor<?, T> _descriptor;
    private final ContentOverlay _contentOverlay;
    private final ContentOverlayParent _contentOverlayParent;

    
    public LoadContentOverlayAsyncCallback(@Nonnull ContentOverlay contentOverlay, @Nonnull ContentOverlayParent contentOverlayParent,
                    @Nonnull ContentOverlayDescriptor<?, T> descriptor) {
        super(contentOverlay);
        _contentOverlay = contentOverlay;
        _contentOverlayParent = contentOverlayParent;
        _descriptor = descriptor;
    }

    /**
     * A null result is treated as an invalid id and routed to handleFailure, so the descriptor
     * never receives null. initOverlay runs before updatePager.
     */
    @Override
    public void handleSuccess(ContentOverlayObject<T> result) {
        if (result != null) {
            _descriptor.initOverlay(_contentOverlay, result.getObject());
            _contentOverlay.updatePager(result, _contentOverlayParent);
         }
         else {
            handleFailure(new InvalidIdServiceException());
         }
    }
}
