/*
 * Renders a news-style teaser for one entity, with a large logo, a heading, the teaser text and a
 * link to the entity overview. The constructor binds the template, adds either the with-text or
 * the without-text style, and fills all content at once. The preview popup on the heading is not
 * set up there: it is attached in onLoad and detached in onUnload, so it lasts only while the
 * widget is attached. The entity id is kept in a field for that later attach.
 */
package de.braretix.onx.common.presentation.client.ui.teasers;

import com.ellebex.toro.common.shared.util.ImageSize;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.AnchorElement;
import com.google.gwt.dom.client.DivElement;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.container.presentation.client.EntityUtils;
import de.braretix.onx.container.presentation.client.PreviewPopupUtil;
import de.braretix.onx.container.presentation.client.ui.EntityLogoCreator;
import de.braretix.onx.container.presentation.client.ui.EntityOverviewHandler;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityTeaser;

import javax.annotation.Nonnull;

/**
 * Teaser widget for a news entity display
 *
 */
public class EntityNewsTeaserWidget extends Composite {
    private static final EntityNewsTeaserWidgetUiBinder UI_BINDER = GWT.create(EntityNewsTeaserWidgetUiBinder.class);

    @UiTemplate("templates/EntityNewsTeaserWidget.ui.xml")
    interface EntityNewsTeaserWidgetUiBinder extends UiBinder<Widget, EntityNewsTeaserWidget> {
        // nothing to do
    }

    /**
     * Backed by a style block in the template; each method returns the generated class name, and
     * the constructor applies exactly one of the two.
     */
    interface EntityNewsTeaserStyle extends CssResource {
        @Nonnull
        String withText();

        @Nonnull
        String withoutText();
    }

    @UiField
    HTMLPanel _container;

    @UiField
    AnchorElement _anchor;

    @UiField
    SimplePanel _logo;

    @UiField
    DivElement _heading;

    @UiField
    DivElement _text;

    @UiField
    EntityNewsTeaserStyle _style;

    /**
     * Handle returned by the popup attach, used to remove the popup again; it stays null until the
     * first onLoad.
     */
    private PreviewPopupUtil.DetachPreviewPopups _detatchPopupCallback;

    /**
     * Kept because the popup is attached in onLoad, after the constructor's teaser parameter is
     * gone.
     */
    private final EntityId _entityId;

    public EntityNewsTeaserWidget(@Nonnull final EntityTeaser teaser, final boolean withTeaserText) {
        _entityId = teaser.getId();
        // _container and _style are filled by binding, so the style choice below must follow this
        // call.
        initWidget(UI_BINDER.createAndBindUi(this));
        if (withTeaserText) {
            _container.addStyleName(_style.withText());
        } else {
            _container.addStyleName(_style.withoutText());
        }
        // A fixed class name, added alongside the generated one chosen above.
        _container.addStyleName("entity-news-teaser");

        final Widget logoWidget = new EntityLogoCreator(ImageSize.LARGE).create(teaser, true);
        // A null logo leaves _logo empty.
        if (logoWidget != null) {
            _logo.add(logoWidget);
        }
        // setInnerText puts the prefixed name in as plain text, so any markup in the name is shown
        // literally rather than parsed.
        _heading.setInnerText(EntityUtils.getStartAtNamePrefix(teaser) + teaser.getName());
        // The href is "#" followed by the overview token, so a click changes the history fragment
        // and not the page.
        _anchor.setHref("#" + EntityOverviewHandler.token(teaser.getId()));
        _text.setInnerText(teaser.getTeaserText());
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        // Each load attaches a new popup and replaces the stored handle; the matching onUnload
        // detaches it.
        _detatchPopupCallback = PreviewPopupUtil.attachEntityPreviewPopup(_heading, _entityId);
    }

    @Override
    protected void onUnload() {
        super.onUnload();
        // Guards the case where no popup handle has been stored yet.
        if (_detatchPopupCallback != null) {
            _detatchPopupCallback.detachPreviewPopups();
        }
    }
}
