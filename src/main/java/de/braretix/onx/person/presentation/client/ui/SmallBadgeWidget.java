/*
 * Lays out a badge from a template, with an image slot and an info slot that each hold one widget.
 * The first and last style names mark badges at the ends of a sequence.
 */
package de.braretix.onx.person.presentation.client.ui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.Widget;

public class SmallBadgeWidget extends Composite {
    private static final SmallBadgeWidgetUIBinder UI_BINDER = GWT.create(SmallBadgeWidgetUIBinder.class);

    @UiTemplate("templates/SmallBadgeWidget.ui.xml")
    interface SmallBadgeWidgetUIBinder extends UiBinder<HTMLPanel, SmallBadgeWidget> {}

    @UiField Panel _imagePanel;
    @UiField Panel _infoPanel;

    public SmallBadgeWidget(final boolean first, final boolean last) {
        final HTMLPanel content = UI_BINDER.createAndBindUi(this);
        initWidget(content);
        // A lone badge can pass true for both flags and then gets both classes.
        if (first) {
            content.addStyleName("first");
        }
        if (last) {
            content.addStyleName("last");
        }
    }

    public void setIcon(final Widget icon) {
        // Clearing first keeps one widget per slot, so a second call replaces the icon.
        _imagePanel.clear();
        _imagePanel.add(icon);
    }

    public void setInfo(final Widget info) {
        // Same one-widget rule as setIcon, applied to the info slot.
        _infoPanel.clear();
        _infoPanel.add(info);
    }
}
