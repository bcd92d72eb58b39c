/*
 * Link with a download icon for the ICS export of an entity, opening in a new window. Its text and
 * title come from a localized message built from the entity name after HTMLUtil.removeHighlightTag
 * has processed it. The href is a relative URL carrying the entity id as the "id" query parameter.
 * Subclasses can change the wording by overriding getLinkText or getLinkTitle, which the
 * constructor calls.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.ui.HTMLUtil;
import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.github.gwtbootstrap.client.ui.constants.IconType;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;

import javax.annotation.Nonnull;

public class ICSExportLink
extends IconAnchor {

    public ICSExportLink(final @Nonnull EntityInfo ei) {
        setIcon(IconType.DOWNLOAD_ALT);
        setText(getLinkText(HTMLUtil.removeHighlightTag(ei.getName())));
        setTitle(getLinkTitle(HTMLUtil.removeHighlightTag(ei.getName())));
        // Relative href, so it resolves against the current page location.
        setHref("./icsexport.ics?id=" + ei.getId().getId());
        setTarget("_blank");
    }

    /**
     * @param entityName the name of the entity
     * @return the link text
     */
    protected @Nonnull String getLinkText(final @Nonnull String entityName) {
        // Text and title use the same message by default; override one of the methods to make them
        // differ.
        return I18nMediator.BASIC_MESSAGES.retrieveICS(entityName);
    }

    /**
     * @param entityName the name of the entity
     * @return the link title
     */
    protected @Nonnull String getLinkTitle(final @Nonnull String entityName) {
        return I18nMediator.BASIC_MESSAGES.retrieveICS(entityName);
    }
}
