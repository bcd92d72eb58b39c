/*
 * Declares the argument-free texts of the document module: labels for author and content, an
 * upload action, its success note and a module label. Each method is one entry with an English
 * default.
 */
package com.ellebex.toro.common.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;
import javax.annotation.Nonnull;

/**
 * Texts of the document module.
 */
@Properties.KeyPrefix("Document/Constants/")
@DynamicI18n.DynamicI18nDictionaryName("DocumentConstants")
public interface DocumentConstants extends DynamicPropertyMessages {

    @Properties.DefaultValue("Author")
    @Nonnull
    String author();

    @Properties.DefaultValue("Content")
    @Nonnull
    String content();

    /**
     * The default is the plural label "Documents", the same text as
     * SearchConstants.filterTypeLabelDocuments but under a different key.
     */
    @Properties.DefaultValue("Documents")
    @Nonnull
    String fakeDocumentModule();

    /**
     * Same default as AlbumConstants.moduleConfigurationMay, kept as a separate entry under this
     * prefix.
     */
    @Properties.DefaultValue("May")
    @Nonnull
    String moduleConfigurationMay();

    @Properties.DefaultValue("Upload file")
    @Nonnull
    String uploadFile();

    @Properties.DefaultValue("Upload success")
    @Nonnull
    String uploadSuccess();


}
