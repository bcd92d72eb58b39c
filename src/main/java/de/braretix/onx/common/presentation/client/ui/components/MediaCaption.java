/*
 * Composite built from the UiBinder template templates/MediaCaption.ui.xml, with four slots: icon,
 * caption, subcaption and body. The set methods clear a slot before filling it, while
 * addSubcaption appends. _body gets no setter in this class.
 */
package de.braretix.onx.common.presentation.client.ui.components;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import javax.annotation.Nonnull;

/**
 * Caption for an often used style of media content with title and subtitle
 */
public class MediaCaption extends Composite {
    private static final MediaCaptionUiBinder UIBINDER = GWT.create(MediaCaptionUiBinder.class);

    @UiField
    FlowPanel _icon;

    @UiField
    FlowPanel _caption;

    @UiField
    FlowPanel _subCaption;

    @UiField
    FlowPanel _body;

    public MediaCaption() {
        initWidget(UIBINDER.createAndBindUi(this));
    }

    public void setIcon(final @Nonnull Widget icon) {
        _icon.clear();
        _icon.add(icon);
    }

    public void setCaption(final @Nonnull Widget caption) {
        _caption.clear();
        _caption.add(caption);
    }

    /**
     * The title repeats the text so the full caption is also available as a tooltip.
     */
    public void setCaption(final @Nonnull String caption) {
        final Label captionLabel = new Label(caption);
        captionLabel.setTitle(caption);
        setCaption(captionLabel);
    }

    public void setSubcaption(final @Nonnull Widget subcaption) {
        _subCaption.clear();
        _subCaption.add(subcaption);
    }

    /**
     * Appends without clearing, so repeated calls stack subcaptions in call order after any set by
     * setSubcaption.
     */
    public void addSubcaption(final @Nonnull Widget subcaption) {
        _subCaption.add(subcaption);
    }

    @UiTemplate("templates/MediaCaption.ui.xml")
    interface MediaCaptionUiBinder extends UiBinder<HTMLPanel, MediaCaption> {
    }
}
