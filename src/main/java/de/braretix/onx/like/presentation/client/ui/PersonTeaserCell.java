/*
 * Renders one person teaser as HTML through GWT SafeHtml templates. It shows an extra-small image
 * built from the person's logo and the full name. The pair is wrapped in a link to the profile
 * token when the person is visible, and in a plain span otherwise.
 */
package de.braretix.onx.like.presentation.client.ui;

import com.ellebex.toro.common.presentation.ui.PersonUtil;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.google.gwt.cell.client.AbstractCell;
import com.google.gwt.core.client.GWT;
import com.google.gwt.safehtml.client.SafeHtmlTemplates;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.safehtml.shared.SafeUri;
import com.google.gwt.safehtml.shared.UriUtils;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.presentation.client.ui.ReactProfileComponent;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Cell that renders a {@link PersonTeaserModel} to a link to the person with an
 * image and name. If the person is not visible, only the image and name are
 * rendered and it is not a link.
 */
public class PersonTeaserCell extends AbstractCell<PersonTeaserModel> {

    public PersonTeaserCell() {
        super();
    }

    /**
     * GWT.create generates the template implementation once; all cells share it.
     */
    private static final TeaserTemplate TEMPLATE = GWT.create(TeaserTemplate.class);

    @Override
    public void render(final Context context, final PersonTeaserModel value, final SafeHtmlBuilder sb) {
        // The image URL is the same for both branches, so it is built once before the visibility
        // check.
        final SafeUri fullXSmallUserImagePath = UriUtils
                .fromSafeConstant(ImageUrlUtil.getFullXSmallUserImageUrl(value.getLogo()));
        if (value.isVisible()) {
            sb.append(TEMPLATE.linkedCell(ReactProfileComponent.token(value.getId()), fullXSmallUserImagePath, PersonUtil.fullName(value)));
        } else {
            sb.append(TEMPLATE.notLinkedCell(fullXSmallUserImagePath, PersonUtil.fullName(value)));
        }
    }

    @ParametersAreNonnullByDefault
    static interface TeaserTemplate extends SafeHtmlTemplates {

        /**
         * Placeholders {0}, {1} and {2} are filled in parameter order, and SafeHtmlTemplates
         * escapes the String arguments when it fills them in.
         */
        @Template("<a class='teaser-in-popup' href='#{0}'><img src='{1}'/><span>{2}</span></a>")
        @Nonnull
        SafeHtml linkedCell(String profileToken, SafeUri imagePath, String fullName);

        /**
         * Has no href, and its extra class lets styles tell the unlinked teaser apart from the
         * linked one.
         */
        @Template("<span class='teaser-in-popup unlinked-teaser-in-popup'><img src='{0}'/><span>{1}</span></span>")
        @Nonnull
        SafeHtml notLinkedCell(SafeUri imagePath, String fullName);

    }

}
