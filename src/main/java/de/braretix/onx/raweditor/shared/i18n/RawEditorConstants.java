/*
 * Declares translatable texts looked up under the key prefix "RawEditor/Constants/" in the dynamic
 * dictionary named "RawEditorConstants". Each method is one key, and its annotation supplies the
 * default text.
 */
package de.braretix.onx.raweditor.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;

/**
 * Translatable texts; the default value is used when no translation is stored for the key.
 */
@Properties.KeyPrefix("RawEditor/Constants/")
@DynamicI18n.DynamicI18nDictionaryName("RawEditorConstants")
public interface RawEditorConstants extends DynamicPropertyMessages {

    /**
     * Each of the four numbered editors has an edit text here and a matching rawEditor text
     * further down.
     */
    @Nonnull
    @Properties.DefaultValue("Edit raw editor1")
    String editRawEditor1();

    @Nonnull
    @Properties.DefaultValue("Edit raw editor2")
    String editRawEditor2();

    @Nonnull
    @Properties.DefaultValue("Edit raw editor3")
    String editRawEditor3();

    @Nonnull
    @Properties.DefaultValue("Edit raw editor4")
    String editRawEditor4();

    /**
     * Unlike the texts around it, this one is not tied to a numbered editor.
     */
    @Nonnull
    @Properties.DefaultValue("Module configuration may")
    String moduleConfigurationMay();

    @Nonnull
    @Properties.DefaultValue("Raw editor1")
    String rawEditor1();

    @Nonnull
    @Properties.DefaultValue("Raw editor2")
    String rawEditor2();

    @Nonnull
    @Properties.DefaultValue("Raw editor3")
    String rawEditor3();

    @Nonnull
    @Properties.DefaultValue("Raw editor4")
    String rawEditor4();
}
