/*
 * Shows one entity teaser at a time, with an image slideshow, title, teaser text, relative
 * publication time, and previous/next pager buttons that forward clicks to the presenter. Each
 * render first clears all content, so nothing from the previous teaser or message remains. The
 * preview popup on the title follows the rendered entity: _entityId records it and
 * _detatchPopupCallback holds the handle for removing the popup. The popup is replaced on each
 * teaser render, attached on load when an entity is known, and detached on unload.
 */
package de.braretix.onx.common.presentation.client.ui.teasers;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.ellebex.toro.common.shared.util.ImageSize;
import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.AnchorElement;
import com.google.gwt.dom.client.DivElement;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientRelativeDateUtil;
import de.braretix.onx.container.presentation.client.EntityUtils;
import de.braretix.onx.container.presentation.client.PreviewPopupUtil;
import de.braretix.onx.container.presentation.client.ui.EntityOverviewHandler;
import de.braretix.onx.container.presentation.client.ui.EntitySlideshowCreator;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityTeaser;

import javax.annotation.Nonnull;

/**
 * View to render a slideshow of images of an entity teaser
 */
public class EntitySlideshowTeaserViewImpl extends Composite implements EntitySlideshowTeaserView {
    /**
     * Simple GWT UiBinder for this class
     */
    @UiTemplate("templates/EntitySlideshowTeaserViewImpl.ui.xml")
    interface EntitySlideshowTeaserViewImplUiBinder extends UiBinder<Widget, EntitySlideshowTeaserViewImpl> {
        // nothing to do here
    }

    /**
     * Shared by all instances.
     */
    private static final EntitySlideshowTeaserViewImplUiBinder UI_BINDER = GWT.create(EntitySlideshowTeaserViewImplUiBinder.class);

    @UiField
    AnchorElement _anchor;

    @UiField
    SimplePanel _logo;

    @UiField
    AnchorElement _innerAnchor;

    @UiField
    IconAnchor _pagerButtonPrevious;

    @UiField
    IconAnchor _pagerButtonNext;

    @UiField
    DivElement _title;

    @UiField
    DivElement _text;

    @UiField
    DivElement _time;

    /**
     * Handle for the popup currently attached to the title; null until the first attach.
     */
    private PreviewPopupUtil.DetachPreviewPopups _detatchPopupCallback;
    private final Presenter _presenter;
    /**
     * Id of the last rendered teaser; null until renderEntityTeaser first runs, and renderMessage
     * does not clear it.
     */
    private EntityId _entityId;

    /**
     * @param presenter the {@link EntitySlideshowTeaserView.Presenter} that controls the view and handles user action
     */
    public EntitySlideshowTeaserViewImpl(@Nonnull final Presenter presenter) {
        // The pager buttons are null until binding, so the click handlers can only be added after
        // this call.
        initWidget(UI_BINDER.createAndBindUi(this));
        _presenter = presenter;
        _pagerButtonPrevious.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(final ClickEvent event) {
                _presenter.previousPagerButtonClicked();
            }
        });

        _pagerButtonNext.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(final ClickEvent event) {
                _presenter.nextPagerButtonClicked();
            }
        });
    }

    @Override
    public void renderEntityTeaser(final EntityTeaser teaser) {
        // Clearing first removes the previous teaser's slideshow, links, text and time before the
        // new content is set.
        resetContent();
        _entityId = teaser.getId();
        // The slideshow uses unscaled original images and is added without a null check.
        final Widget slideshowWidget = new EntitySlideshowCreator(ImageSize.ORIGINAL_UNSCALED).create(teaser, true);
        _logo.add(slideshowWidget);
        _title.setInnerText(EntityUtils.getStartAtNamePrefix(teaser) + teaser.getName());
        // Both anchors get the same "#" plus overview token, so the outer and inner link lead to
        // the same place.
        final String entityHref = "#" + EntityOverviewHandler.token(teaser.getId());
        _anchor.setHref(entityHref);
        _innerAnchor.setHref(entityHref);
        _text.setInnerText(teaser.getTeaserText());
        final DateWithoutTimezone publication = teaser.getPublicationDate();
        // Without a publication date, the time element stays empty after the reset.
        if (publication != null) {
            _time.setInnerText(ClientRelativeDateUtil.INSTANCE.getRelativeTime(publication));
        }
        // Runs after _entityId is updated, so the popup is attached for the new entity.
        updatePreviewPopup();
    }

    @Override
    public void renderMessage(final String message) {
        // Clears the content and shows the message in the title; the popup state is not changed
        // here.
        resetContent();
        _title.setInnerText(message);
    }

    @Override
    public void setPagerButtonVisibility(final boolean visible) {
        // The two buttons are always shown or hidden together.
        _pagerButtonNext.setVisible(visible);
        _pagerButtonPrevious.setVisible(visible);
    }

    private void resetContent() {
        // Setting null inner text empties each element.
        _title.setInnerText(null);
        _logo.clear();
        // The href attribute is removed rather than set to empty, so the anchors have no link
        // target while no teaser is shown.
        _anchor.removeAttribute("href");
        _innerAnchor.removeAttribute("href");
        _text.setInnerText(null);
        _time.setInnerText(null);
    }

    private void updatePreviewPopup() {
        // Detaches the old popup before attaching one for the new entity.
        if (_detatchPopupCallback != null) {
            _detatchPopupCallback.detachPreviewPopups();
        }
        if (_entityId == null) {
            return;
        }
        _detatchPopupCallback = PreviewPopupUtil.attachEntityPreviewPopup(_title, _entityId);
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        // A load before any teaser has been rendered attaches nothing.
        if (_entityId == null) {
            return;
        }
        _detatchPopupCallback = PreviewPopupUtil.attachEntityPreviewPopup(_title, _entityId);
    }

    @Override
    protected void onUnload() {
        super.onUnload();
        // Detaches the popup stored by the last attach, if there is one.
        if (_detatchPopupCallback != null) {
            _detatchPopupCallback.detachPreviewPopups();
        }
    }
}
