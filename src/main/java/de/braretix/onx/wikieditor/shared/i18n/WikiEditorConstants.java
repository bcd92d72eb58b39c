/*
 * Declares the fixed labels of the wiki editor as an interface whose methods each return one
 * translatable text. The @Properties annotations give the key prefix and the default texts. The
 * dictionary name registers the set for dynamic translation.
 */
package de.braretix.onx.wikieditor.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;

/**
 * Translatable texts; the default value is used when no translation is stored for the key.
 */
@Properties.KeyPrefix("WikiEditor/Constants/")
@DynamicI18n.DynamicI18nDictionaryName("WikiEditorConstants")
public interface WikiEditorConstants extends DynamicPropertyMessages {

    /**
     * None of these methods takes an argument, so each text is returned as it stands; texts with
     * placeholders live in WikiEditorMessages.
     */
    @Nonnull
    @Properties.DefaultValue("Delete version")
    String deleteVersion();

    @Nonnull
    @Properties.DefaultValue("Edit wiki")
    String editWiki();

    @Nonnull
    @Properties.DefaultValue("Module configuration may")
    String moduleConfigurationMay();

    @Nonnull
    @Properties.DefaultValue("Please select two versions")
    String pleaseSelectTwoVersions();

    @Nonnull
    @Properties.DefaultValue("Restore version")
    String restoreVersion();

    @Nonnull
    @Properties.DefaultValue("Restored from")
    String restoredFrom();

    @Nonnull
    @Properties.DefaultValue("Select link")
    String selectLink();

    @Nonnull
    @Properties.DefaultValue("Select optional anchor")
    String selectOptionalAnchor();

    @Nonnull
    @Properties.DefaultValue("Select photo")
    String selectPhoto();

    @Nonnull
    @Properties.DefaultValue("Unknown author")
    String unknownAuthor();

    @Nonnull
    @Properties.DefaultValue("Version history")
    String versionHistory();

    @Nonnull
    @Properties.DefaultValue("Wiki editor")
    String wikiEditor();

    @Nonnull
    @Properties.DefaultValue("Wiki ignore lock")
    String wikiIgnoreLock();
}
