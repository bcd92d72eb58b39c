/*
 * Declares the translatable texts of the multi wiki screens, one method per text. The KeyPrefix
 * annotation sets the prefix of their property keys, and DynamicI18n registers them under the
 * dictionary name MultiWikiMessages. Each DefaultValue applies while no translation is stored.
 */
package de.braretix.onx.multiwiki.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;

/**
 * Translatable texts; the default value is used when no translation is stored for the key.
 */
@Properties.KeyPrefix("MultiWiki/Messages/")
@DynamicI18n.DynamicI18nDictionaryName("MultiWikiMessages")
public interface MultiWikiMessages extends DynamicPropertyMessages {

    @Nonnull
    @Properties.DefaultValue("This section cannot be selected.")
    String cannotSelectMultiWikiSectionHint();

    @Nonnull
    @Properties.DefaultValue("Edit")
    String edit();

    /**
     * The {0} placeholder takes the int argument, so 3 gives "Section without heading: 3".
     */
    @Nonnull
    @Properties.DefaultValue("Section without heading: {0}")
    String emptySectionHeadingPlaceholder(int arg0);

    @Nonnull
    @Properties.DefaultValue("First section")
    String firstSection();

    @Nonnull
    @Properties.DefaultValue("Multi wiki")
    String multiWiki();

    @Nonnull
    @Properties.DefaultValue("Myself")
    String myself();

    @Nonnull
    @Properties.DefaultValue("Save or discard changes")
    String saveOrDiscardChanges();

    @Nonnull
    @Properties.DefaultValue("You are viewing this contens as")
    String youAreViewingThisContensAs();
}
