/*
 * Builds a boxed block with a bold title followed by an icon and, below it, a description rendered
 * as HTML.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.github.gwtbootstrap.client.ui.Icon;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.InlineLabel;

import javax.annotation.Nonnull;

/**
 * A widget consisting of a headline with an icon and a text.
 */
public class BoxedInfoWidget extends FlowPanel
{

    public BoxedInfoWidget(@Nonnull final String titleText, @Nonnull final String descriptionText,
            @Nonnull final IconType iconType)
    {
        final FlowPanel titlePanel = new FlowPanel();
        // The trailing space keeps the icon apart from the title text.
        final InlineLabel title = new InlineLabel(titleText + " ");
        title.setStyleName("bold");
        titlePanel.add(title);
        titlePanel.add(new Icon(iconType));
        add(titlePanel);
        // Rendered as HTML, so markup in the description is interpreted rather than escaped.
        add(new HTML(descriptionText));
        // setStyleName replaces all existing styles, so it must come before the two additions.
        setStyleName("colorSubBox");
        addStyleName("paddingFivePx");
        addStyleName("colorBox");

    }

}
