/*
 * Shows one person as an image panel taken from a UiBinder template, which PersonUtil fills with
 * the small user image and a profile popup. The no-argument constructor only binds the template,
 * so setPerson must be called before the panel shows anything.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.ellebex.toro.common.presentation.ui.PersonUtil;
import com.ellebex.toro.common.shared.util.ImageSize;
import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.components.presentation.client.ui.AnchorPanel;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import javax.annotation.Nonnull;

public class PersonTeaserWidget extends Composite {

    @UiTemplate("templates/PersonTeaserWidget.ui.xml")
    interface PersonTeaserWidgetUiBinder extends UiBinder<HTMLPanel, PersonTeaserWidget> {
    }

    private static final PersonTeaserWidgetUiBinder UIBINDER = GWT.create(PersonTeaserWidgetUiBinder.class);

    @UiField
    AnchorPanel _imagePanel;

    /**
     * Comes from the shared client factory instance and is handed to the profile popup builder.
     */
    private final ClientFactory _clientFactory = ClientFactoryImpl.INSTANCE;

    public PersonTeaserWidget() {
        this.initWidget(UIBINDER.createAndBindUi(this));
    }

    public PersonTeaserWidget(@Nonnull final PersonTeaserModel p) {
        this();
        setPerson(p);
    }

    /**
     * The panel is not cleared here before PersonUtil writes into it. What a second call does
     * therefore depends on how PersonUtil treats existing content.
     */
    public void setPerson(@Nonnull final PersonTeaserModel p) {
        PersonUtil.addImage(_imagePanel, p, ImageSize.SMALL);
        PersonUtil.createProfilePopup(p, _clientFactory, _imagePanel, true);
    }

}
