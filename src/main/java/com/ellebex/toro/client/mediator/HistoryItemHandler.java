package com.ellebex.toro.client.mediator;

import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.PopupPanel;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.overlay.ContentOverlayDescriptor;
import de.braretix.onx.common.presentation.shared.model.ContentOverlayParent;
import de.braretix.onx.common.shared.model.JCMediaContent;
import de.braretix.onx.common.shared.model.JCMediaContentId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Handles one kind of history token: builds its content and decides how later hash changes are
 * treated.
 */
public interface HistoryItemHandler {
    /**
     * Creates the content for the given history state and reports it through the callback.
     *
     * @param handlerState the new history state
     * @param callback receives the created widget, popup or overlay, or the failure
     * @param pageTitleCallback receives the title of the page
     */
    void createWidget(
            @Nonnull ClientFactory clientFactory,
            @Nonnull HistoryTokenState handlerState,
            @Nonnull WidgetCreatedCallback callback,
            @Nonnull PageTitleCallback pageTitleCallback
    );

    /**
     * May be null.
     */
    @CheckForNull Object[] getDefaultParams();

    @Nonnull String getParamTypes();

    /**
     * Called when a hash change happened that did not create a new widget.
     *
     * @param handlerState the new history state
     * @param callback tells how the change is to be handled
     */
    void needsReloadWhenHashChanged(
            HistoryTokenState handlerState,
            NeedsReloadWhenHashChangedCallback callback
    );

    /**
     * A callback for the result of
     * {@link #needsReloadWhenHashChanged(HistoryTokenState, NeedsReloadWhenHashChangedCallback)}.
     */
    @ParametersAreNonnullByDefault
    interface NeedsReloadWhenHashChangedCallback {
        /**
         * Scrolls to the given element.
         *
         * @param elementToScrollTo the element to scroll to
         */
        void scrollToElement(Element elementToScrollTo);

        /**
         * Use when the whole page needs to be reloaded.
         */
        void reload();

        /**
         * Applies the default scroll behaviour.
         */
        void defaultScroll();
    }

    /**
     * A callback for the result of createWidget.
     */
    @ParametersAreNonnullByDefault
    public interface WidgetCreatedCallback {
        /**
         * @param newWidget the new widget that may be inserted into the content area.
         */
        void onWidgetCreated(IsWidget newWidget);

        /**
         * @param popup the new popup widget
         */
        void onPopupCreated(PopupPanel popup);

        /**
         * Called when the result is an overlay.
         * @param overlayContentId the id of the content shown in the overlay.
         * @param overlayParent information on the 'parent' overlay.
         * @param overlayInfo the descriptor of the overlay.
         */
        <I extends JCMediaContentId, T extends JCMediaContent<I>> void onOverlayCreated(
                final I overlayContentId,
                final ContentOverlayParent overlayParent,
                final ContentOverlayDescriptor<I, T> overlayInfo);

        /**
         * Called when the creation failed.
         *
         * @param throwable the cause of why the creation failed.
         */
        void onCreationFailed(@Nonnull Throwable throwable);
    }
}
