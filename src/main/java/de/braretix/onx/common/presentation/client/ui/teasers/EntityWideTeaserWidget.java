/*
 * Builds a full-width teaser card for one entity from a UiBinder template, filling in the name,
 * the teaser text, a read-more link and an optional logo. The image container is chosen before
 * binding: a link to the entity overview when the teaser is visible, a plain panel otherwise. The
 * template then creates and injects every other field. The first, last and only styles let the
 * surrounding list style its edge cards.
 */
package de.braretix.onx.common.presentation.client.ui.teasers;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.DivElement;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Hyperlink;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.components.presentation.client.ui.AnchorPanel;
import de.braretix.onx.container.presentation.client.EntityUtils;
import de.braretix.onx.container.presentation.client.PreviewPopupUtil;
import de.braretix.onx.container.presentation.client.ui.EntityLogoCreator;
import de.braretix.onx.container.presentation.client.ui.EntityOverviewHandler;
import de.braretix.onx.container.shared.model.EntityTeaser;

import javax.annotation.Nonnull;

/**
 * Teaser über volle Breite
 */
public class EntityWideTeaserWidget extends Composite {

    /**
     * Das ui binder für dieses composite
     */
    @UiTemplate("templates/EntityWideTeaserWidget.ui.xml")
    interface EntityWideTeaserWidgetUIBinder extends UiBinder<HTMLPanel, EntityWideTeaserWidget> {
    }

    private static final EntityWideTeaserWidgetUIBinder UI_BINDER = GWT.create(EntityWideTeaserWidgetUIBinder.class);

    @UiField
    Panel _teaser;

    /**
     * Provided by the constructor rather than created by the template, so it must be assigned
     * before createAndBindUi is called.
     */
    @UiField(provided = true)
    Panel _imagePanel;

    @UiField
    DivElement _namePanel;

    @UiField
    Hyperlink _name;

    @UiField
    Label _description;

    @UiField
    Hyperlink _readMore;

    /**
     * The flags give the card's position in its list. For a list with a single teaser, both are
     * true and the card gets first, last and only.
     */
    public EntityWideTeaserWidget(@Nonnull final EntityTeaser teaser, final boolean first, final boolean last) {
        // Logo: verweis auf Entitätsübersicht wenn sichtbar
        if (teaser.isVisible()) {
            // Clicking the logo area navigates through the history token to the entity overview.
            final AnchorPanel imageAnchor = new AnchorPanel();
            imageAnchor.setTargetHistoryToken(EntityOverviewHandler.token(teaser.getId()));
            _imagePanel = imageAnchor;
        } else {
            // A hidden entity gets no linked image, but its name and read-more links below are
            // still set.
            _imagePanel = new FlowPanel();
        }
        // Must come after _imagePanel is assigned. From here on the remaining @UiFields are filled
        // in and safe to use.
        initWidget(UI_BINDER.createAndBindUi(this));

        if (first) {
            _teaser.addStyleName("first");
        }
        if (last) {
            _teaser.addStyleName("last");
        }
        if (first && last) {
            // "only" goes on the template's root panel, not on _teaser like the other two styles.
            getWidget().addStyleName("only");
        }

        // Computed once and used by both the name link and the read-more link.
        final String token = EntityOverviewHandler.token(teaser.getId());

        // Name: verweis auf Entitätsübersicht
        _name.setText(EntityUtils.getStartAtNamePrefix(teaser) + teaser.getName());
        _name.setTargetHistoryToken(token);
        // Adds an entity preview popup to the name link, keyed by the same id as the token.
        PreviewPopupUtil.attachEntityPreviewPopup(_name, teaser.getId());

        // Beschreibung: kurz und bündig
        _description.setText(teaser.getTeaserText());

        _readMore.setTargetHistoryToken(token);

        // If the creator returns no logo, the image panel stays empty but is still shown.
        final Widget logo = EntityLogoCreator.DEFAULT.create(teaser, false);
        if (logo != null) {
            _imagePanel.add(logo);
        }

    }

}
