/*
 * Wraps UploadWidget with a tiny HTML upload form, supplied as a function that UploadWidget
 * applies to a ConstructionHelper. The function builds a "notify other users" checkbox and
 * registers it with the helper. It hands the checkbox and the given post parameters to
 * postParamsSupplier for the form, then adds a label with the allowed picture types and the
 * checkbox to the form's extra-widgets panel.
 */
package de.braretix.onx.album.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.ui.AbstractImageUploadHtmlWidget;
import com.ellebex.toro.common.presentation.ui.TinyImageUploadHtmlWidget;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Panel;

import de.braretix.onx.common.presentation.client.ui.InlineCheckBox;
import de.braretix.onx.common.presentation.client.ui.upload.UploadWidget;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class TinyImageUploadWidget extends UploadWidget<TinyImageUploadHtmlWidget> {
    public TinyImageUploadWidget(final String uploadUrl, final boolean multiUpload,
            final Map<String, String> postParams) {
        super(new NullPermeableFunction<ConstructionHelper, TinyImageUploadHtmlWidget>() {

            @Override
            protected TinyImageUploadHtmlWidget applySafe(final ConstructionHelper input) {
                final InlineCheckBox notifyOthersCheckbox = createNotifyOtherUsersCheckbox(input);
                // The checkbox is built first because the post-parameter supplier needs it.
                final TinyImageUploadHtmlWidget html = new TinyImageUploadHtmlWidget(uploadUrl,
                        postParamsSupplier(notifyOthersCheckbox, postParams));
                final Panel hp = html.getAdditionalWidgetsPanel();
                hp.add(new Label(AbstractImageUploadHtmlWidget.getYouCanUploadPictureType()));
                hp.add(notifyOthersCheckbox);
                return html;
            }

        });
    }

    @Nonnull
    private static InlineCheckBox createNotifyOtherUsersCheckbox(final ConstructionHelper input) {
        final InlineCheckBox result = new InlineCheckBox(I18nMediator.ALBUM.notifyOtherUsers());
        // The name "notifyOthers" is the form field name this checkbox is submitted under.
        result.setName("notifyOthers");
        // Returns whatever the helper gives back for the registered checkbox, and that value is
        // the one used afterwards.
        return input.registerNotifyOthersCheckbox(result);
    }

}
