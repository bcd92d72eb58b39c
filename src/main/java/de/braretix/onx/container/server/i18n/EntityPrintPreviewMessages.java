/*
 * Message dictionary for the print preview, with keys under the prefix Entity/PrintPreview/ and
 * registered under the dictionary name EntityPrintPreviewMessages. Each method returns one text
 * and carries an English default value.
 */
package de.braretix.onx.container.server.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;

/**
 * The texts of EntityPrintPreviewMessages; the default values are used where no translation is configured.
 */
@Properties.KeyPrefix("Entity/PrintPreview/")
@DynamicI18n.DynamicI18nDictionaryName("EntityPrintPreviewMessages")
public interface EntityPrintPreviewMessages extends DynamicPropertyMessages {

    @Properties.DefaultValue("Header")
    @Nonnull
    String header();

    @Properties.DefaultValue("Platform logo")
    @Nonnull
    String platformLogo();

    @Properties.DefaultValue("Print preview of")
    @Nonnull
    String printPreviewOf();

    @Properties.DefaultValue("Process status")
    @Nonnull
    String processStatus();

    @Properties.DefaultValue("Title")
    @Nonnull
    String titleLabel();

    /**
     * Default text for the case where the entity cannot be shown; errorPageTitle and
     * errorGenericMessage cover the remaining error texts.
     */
    @Properties.DefaultValue("This entity does not exist or is not visible to you.")
    @Nonnull
    String errorEntityDoesNotExistOrIsNotVisibleMessage();

    @Properties.DefaultValue("An error has occurred.")
    @Nonnull
    String errorGenericMessage();

    @Properties.DefaultValue("Error")
    @Nonnull
    String errorPageTitle();

    @Properties.DefaultValue("Print preview")
    @Nonnull
    String pageTitlePrefix();

    /**
     * The placeholders are numbered in argument order: {0} takes the integer arg0 and {1} the
     * string arg1.
     */
    @Properties.DefaultValue("Wiki version {0} {1}")
    @Nonnull
    String wikiVersion(int arg0, String arg1);
}
