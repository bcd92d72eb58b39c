/*
 * Renders one entity as a small teaser (icon image and name) inside a GWT cell list or table. The
 * entity's visibility flag picks one of two HTML templates: a link whose href is a history token
 * for the entity's overview, or a plain span. The icon URL and the name are computed on each call
 * and handed to the template, which builds the markup.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.ellebex.toro.common.presentation.ui.HTMLUtil;
import com.ellebex.toro.common.shared.util.ImageSize;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.google.gwt.cell.client.AbstractCell;
import com.google.gwt.core.client.GWT;
import com.google.gwt.safehtml.client.SafeHtmlTemplates;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.safehtml.shared.SafeUri;
import com.google.gwt.safehtml.shared.UriUtils;

import de.braretix.onx.container.shared.model.EntityInfo;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Cell that renders an {@link EntityInfo} as a link to the entity with its icon and name. An
 * entity the user may not see is rendered with icon and name only, without a link.
 */
public class SelectableEntityTeaserCell extends AbstractCell<EntityInfo> {

    /**
     * GWT.create generates the template implementation once for the class; all cells share it.
     */
    private static final TeaserTemplate TEMPLATE = GWT.create(TeaserTemplate.class);

    public SelectableEntityTeaserCell() {
        super();
    }

    @Override
    public void render(final Context context, final EntityInfo value, final SafeHtmlBuilder sb) {
        // A null row value renders nothing, so the cell stays empty instead of failing on the
        // getters.
        if (value == null) {
            return;
        }
        // The icon URL is always built with the small icon size, from the entity's type and icon
        // value.
        final SafeUri icon = UriUtils.fromSafeConstant(
                ImageUrlUtil.getFullEntityImageUrl(value.getType(), ImageSize.ICON_SMALL, value.getIcon()));
        final String name = HTMLUtil.removeHighlightTag(value.getName());
        // Only visible entities get a link; others show the same icon and name without a target to
        // navigate to.
        if (value.isVisible()) {
            sb.append(TEMPLATE.linkedCell(EntityOverviewHandler.token(value.getId()), icon, name));
        } else {
            sb.append(TEMPLATE.notLinkedCell(icon, name));
        }
    }

    @ParametersAreNonnullByDefault
    interface TeaserTemplate extends SafeHtmlTemplates {

        /**
         * SafeHtmlTemplates HTML-escape the String arguments, so the name and token are inserted
         * as text; the token follows '#' and changes only the history fragment.
         */
        @Template("<a class='teaser-in-popup' href='#{0}'><img src='{1}'/><span>{2}</span></a>")
        @Nonnull
        SafeHtml linkedCell(String entityToken, SafeUri imagePath, String name);

        @Template("<span class='teaser-in-popup unlinked-teaser-in-popup'><img src='{0}'/><span>{1}</span></span>")
        @Nonnull
        SafeHtml notLinkedCell(SafeUri imagePath, String name);
    }
}
