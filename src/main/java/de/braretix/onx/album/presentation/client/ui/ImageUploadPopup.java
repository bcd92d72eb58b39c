/*
 * Wraps an upload widget for one album in a modal dialog, with the upload widget set to a fixed
 * width. Upload results and the upload start are passed to an optional caller handler. A
 * successful upload then closes the dialog, while a failed one leaves it open. Cancel closes the
 * dialog first and then tells the handler through onCancel.
 */
package de.braretix.onx.album.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.shared.util.UrlUtil;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.json.client.JSONObject;

import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.common.presentation.client.ui.JCDialogBox;
import de.braretix.onx.common.presentation.client.ui.upload.OnUploadHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/** A Popup for image uploads */
public class ImageUploadPopup extends JCDialogBox {

    private static final String POPUP_WIDTH = "350px";
    private final TinyImageUploadWidget _uploadWidget;

    public ImageUploadPopup(final String headline, final AlbumId albumId,
            @Nullable final PopupUploadHandler handler) {
        super(false);
        _container.addStyleName("popupModal");
        setText(headline);

        final Map<String, String> parameters = new HashMap<String, String>();
        // The album id is sent as a decimal string under albumId, the same key the image select
        // widget uses.
        parameters.put("albumId", Long.toString(albumId.getId()));

        final OnUploadHandler onUpload = new OnUploadHandler() {

            @Override
            public void onUpload(final boolean success, final List<JSONObject> serverData) {
                if (handler != null) {
                    handler.onUpload(success, serverData);
                }
                if (success) {
                    hide();
                }
            }

            @Override
            public void onUploadStarted() {
                if (handler != null) {
                    handler.onUploadStarted();
                }
            }
        };

        _uploadWidget = new TinyImageUploadWidget(
                UrlUtil.generateUploadUrl("/mdlalbum"), false, parameters);
        _uploadWidget.setOnUploadHandler(onUpload);
        _uploadWidget.addCancelClickHandler(I18nMediator.BASIC_CONSTANTS.cancel(), new ClickHandler() {

            @Override
            public void onClick(final ClickEvent arg0) {
                // Hiding comes before onCancel, so the handler runs with the dialog already
                // closed.
                hide();
                if (handler != null) {
                    handler.onCancel();
                }
            }
        });

        setContent(_uploadWidget);
        // The width applies to the upload widget set as content, not to the dialog itself.
        _uploadWidget.setWidth(POPUP_WIDTH);
    }

    /**
     * @param notifyOthersVisible if true, a checkbox is rendered to notify other users
     */
    public void setNotifyOthersVisible(final boolean notifyOthersVisible) {
        // Forwards to the upload widget, so it can be called at any time after construction.
        _uploadWidget.setNotifyOthersVisible(notifyOthersVisible);
    }

    /** A upload handler including a cancel option for a PopupWidget */
    public interface PopupUploadHandler extends OnUploadHandler {

        /**
         * This called when the cancel button is clicked
         * (additional to a possible clickhandler)
         */
        public void onCancel();

    }

}
