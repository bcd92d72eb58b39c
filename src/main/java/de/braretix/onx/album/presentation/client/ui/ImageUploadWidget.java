/*
 * Builds an album image upload form by giving the base upload widget a function that creates the
 * inner HTML upload widget. The function runs with a construction helper supplied by the base. The
 * form's header holds a label with the allowed picture type, followed by a notify-other-users
 * checkbox that is registered with the helper. The checkbox and the caller's map together
 * determine the posted parameters.
 */
package de.braretix.onx.album.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.ui.AbstractImageUploadHtmlWidget;
import com.ellebex.toro.common.presentation.ui.ImageUploadHtmlWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Panel;

import de.braretix.onx.common.presentation.client.ui.InlineCheckBox;
import de.braretix.onx.common.presentation.client.ui.upload.UploadWidget;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * An upload widget for album images. Renders an ImageUploadHtmlWidget with a
 * checkbox to notify other users in its header.
 */
@ParametersAreNonnullByDefault
public class ImageUploadWidget extends UploadWidget<ImageUploadHtmlWidget> {

    private static final int UPLOAD_FILE_COUNT = 3;


    public ImageUploadWidget(final String uploadUrl, final Map<String, String> postParams) {
        // The inner widget is built inside this function because it needs the construction helper
        // that the base class passes in as input.
        super(new NullPermeableFunction<UploadWidget<ImageUploadHtmlWidget>.ConstructionHelper, ImageUploadHtmlWidget>() {

            @Override
            protected ImageUploadHtmlWidget applySafe(final UploadWidget<ImageUploadHtmlWidget>.ConstructionHelper input) {
                final InlineCheckBox notifyOthersCheckbox = createNotifyOtherUsersCheckbox(input);
                // postParamsSupplier receives both the checkbox and the caller's fixed map, so the
                // notify choice is combined with those parameters. UPLOAD_FILE_COUNT is passed as
                // the widget's count argument.
                final ImageUploadHtmlWidget html =
                        new ImageUploadHtmlWidget(null, uploadUrl,
                            postParamsSupplier(notifyOthersCheckbox, postParams),
                            null, null, UPLOAD_FILE_COUNT, false);
                final Panel hp = html.getHeaderPanel();
                // The label is added before the checkbox, so it appears first in the header.
                hp.add(new Label(AbstractImageUploadHtmlWidget.getYouCanUploadPictureType()));
                hp.add(notifyOthersCheckbox);
                // The remove button is switched off for this form.
                html.showRemoveClickButton(false);
                return html;
            }
        });
    }

    @Nonnull
    private static InlineCheckBox createNotifyOtherUsersCheckbox(final UploadWidget<ImageUploadHtmlWidget>.ConstructionHelper input) {
        // The box is named notifyOthers, and the object returned by the helper's register call is
        // what ends up in the header.
        final InlineCheckBox result = new InlineCheckBox(I18nMediator.ALBUM.notifyOtherUsers());
        result.setName("notifyOthers");
        return input.registerNotifyOthersCheckbox(result);
    }
}
