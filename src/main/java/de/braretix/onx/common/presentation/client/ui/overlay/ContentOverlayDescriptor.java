/*
 * Contract for one kind of overlay content: load fetches the item together with its paging data
 * and reports to the callback, whose success path calls initOverlay to fill the overlay.
 */
package de.braretix.onx.common.presentation.client.ui.overlay;

import de.braretix.onx.common.presentation.shared.model.ContentOverlayParent;
import de.braretix.onx.common.shared.model.JCMediaContent;
import de.braretix.onx.common.shared.model.JCMediaContentId;

import javax.annotation.Nonnull;

public interface ContentOverlayDescriptor<I extends JCMediaContentId, T extends JCMediaContent<I>> {
    void initOverlay(@Nonnull ContentOverlay overlay, @Nonnull T result);
    
    void onToggleInfoAreaVisibility();

    void load(@Nonnull I itemId, @Nonnull ContentOverlayParent parent, @Nonnull LoadContentOverlayAsyncCallback<T> callback);
}
