/*
 * Builds a compact teaser for one entity: an image area, a name link and position style names. The
 * constructor must choose the image container before UiBinder runs, because the template takes
 * that field as given instead of creating it. After binding it adds the position style names,
 * fills the name link and puts the logo into the image container. The image links to the entity
 * overview only when the entity is visible, while the name link always does.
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
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.components.presentation.client.ui.AnchorPanel;
import de.braretix.onx.container.presentation.client.EntityUtils;
import de.braretix.onx.container.presentation.client.PreviewPopupUtil;
import de.braretix.onx.container.presentation.client.ui.EntityLogoCreator;
import de.braretix.onx.container.presentation.client.ui.EntityOverviewHandler;
import de.braretix.onx.container.shared.model.EntityInfo;

import javax.annotation.Nonnull;

/**
 * Teaser widget for a narrow entity display
 */
public class EntityNarrowTeaserWidget extends Composite {
    /**
     * Created once and shared by all instances, since the binder holds no per-widget state.
     */
    private static final EntityNarrowTeaserWidgetUIBinder UI_BINDER = GWT.create(EntityNarrowTeaserWidgetUIBinder.class);

    @UiTemplate("templates/EntityNarrowTeaserWidget.ui.xml")
    interface EntityNarrowTeaserWidgetUIBinder extends UiBinder<HTMLPanel, EntityNarrowTeaserWidget> {
        // nothing to do
    }

    @UiField
    Panel _teaser;

    /**
     * With provided = true the template uses the object this field holds at bind time, so the
     * constructor must set it before createAndBindUi or binding gets null.
     */
    @UiField(provided = true)
    Panel _imagePanel;

    @UiField
    DivElement _nameBlock;

    @UiField
    Hyperlink _name;


    /**
     *
     * @param teaser  the teaser to render
     * @param first   if set to true an addition css class is set to mark the object as first.
     * @param last    if set to true an addition css class is set to mark the object as last.
     */
    public EntityNarrowTeaserWidget(@Nonnull final EntityInfo teaser, final boolean first, final boolean last) {
        // For a visible entity, the logo is wrapped in an anchor to the overview token; otherwise
        // it sits in a plain FlowPanel and clicking it does nothing.
        if (teaser.isVisible()) {
            final AnchorPanel imageAnchor = new AnchorPanel();
            imageAnchor.setTargetHistoryToken(EntityOverviewHandler.token(teaser.getId()));
            _imagePanel = imageAnchor;
        } else {
            _imagePanel = new FlowPanel();
        }
        // The other @UiField members are null until this call binds them, so every use of _teaser
        // and _name must come after it.
        initWidget(UI_BINDER.createAndBindUi(this));
        // With first and last both true, _teaser gets both "first" and "last", and the root widget
        // also gets "only".
        if (first) {
            _teaser.addStyleName("first");
        }
        if (last) {
            _teaser.addStyleName("last");
        }

        if (first && last) {
            // "only" goes on the root HTMLPanel from getWidget(), not on _teaser.
            getWidget().addStyleName("only");
        }

        final String token = EntityOverviewHandler.token(teaser.getId());
        // The text is the start-at prefix plus the name, and the link targets the overview token
        // whether or not the entity is visible.
        _name.setText(EntityUtils.getStartAtNamePrefix(teaser) + teaser.getName());
        _name.setTargetHistoryToken(token);
        PreviewPopupUtil.attachEntityPreviewPopup(_name, teaser.getId());

        final Widget logo = EntityLogoCreator.DEFAULT.create(teaser, false);
        // When the creator returns no logo, the image panel stays empty.
        if (logo != null) {
            _imagePanel.add(logo);
        }
    }
}
