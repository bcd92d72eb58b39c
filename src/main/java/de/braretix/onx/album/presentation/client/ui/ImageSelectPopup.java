/*
 * Shows a modal dialog whose content is an image chooser for one album, which the album mediator
 * builds into a placeholder panel. Picking an image closes the dialog and then passes the image to
 * the caller's callback. The chooser's cancel action only closes the dialog.
 */
package de.braretix.onx.album.presentation.client.ui;

import com.google.gwt.event.dom.client.ClickEvent;

import de.braretix.onx.album.presentation.client.AlbumMediator;
import de.braretix.onx.album.presentation.client.AlbumMediatorInterface;
import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.album.shared.model.AlbumImage;
import de.braretix.onx.common.presentation.client.events.EventManager;
import de.braretix.onx.common.presentation.client.ui.JCDialogBox;
import de.braretix.onx.common.presentation.client.ui.PlaceHolderPanel;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** A popup to select an image from an album. */
public class ImageSelectPopup extends JCDialogBox {
    
    public ImageSelectPopup(@Nullable final String headline,
                              @Nonnull final AlbumId albumId,
                              @Nonnull final AlbumWidget.ImageClickCallback imageClickHandler,
                              @Nonnull final EventManager eventManager) {
        super(false);
        _container.addStyleName("popupModal");
        setText(headline);
        final PlaceHolderPanel imageSelectWidget = new PlaceHolderPanel();
        final AlbumMediatorInterface albumMediator = AlbumMediator.getInstance();
        // The mediator receives the placeholder panel before it is set as dialog content, which
        // happens only after this call returns.
        albumMediator.createImageSelectWidget(
                albumId,
                new AlbumWidget.ImageClickCallback() {

                    @Override
                    public void onClick(final AlbumImage image) {
                        // The dialog is hidden before the caller's callback runs, so the callback
                        // runs with this dialog already closed.
                        hide();
                        imageClickHandler.onClick(image);
                    }
                },
                null,
                imageSelectWidget,
                new AlbumWidget.CancelClickHandler() {

                    @Override
                    public void onClick(final ClickEvent e) {
                        hide();
                    }
                },
                eventManager);
        
        // The placeholder panel, not the mediator's result, becomes the dialog content.
        setContent(imageSelectWidget);
    }
}
