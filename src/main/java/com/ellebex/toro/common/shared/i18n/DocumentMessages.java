/*
 * Declares the feed texts of the document module, one with a document argument and one without.
 * Both defaults are written as sentences.
 */
package com.ellebex.toro.common.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;
import javax.annotation.Nonnull;

/**
 * Parameterized texts of the document module.
 */
@Properties.KeyPrefix("Document/Messages/")
@DynamicI18n.DynamicI18nDictionaryName("DocumentMessages")
public interface DocumentMessages extends DynamicPropertyMessages {

    @Properties.DefaultValue("commented on the document {0}.")
    @Nonnull
    String feedMessageDocumentCommented(String arg0);

    /**
     * Takes no argument, so the feed text does not name the document or the entity.
     */
    @Properties.DefaultValue("A new document has been added.")
    @Nonnull
    String feedMessageOneNewDocumentInEntity();


}
