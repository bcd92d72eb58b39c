package de.braretix.onx.comments.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;

/**
 * Translatable texts; the default value is used when no translation is stored for the key.
 */
@Properties.KeyPrefix("Comment/Messages/")
@DynamicI18n.DynamicI18nDictionaryName("CommentMessages")
public interface CommentMessages extends DynamicPropertyMessages {

    /**
     * {0} is filled with arg0, e.g. 3 gives "Show further comments: 3".
     */
    @Nonnull
    @Properties.DefaultValue("Show further comments: {0}")
    String showFurtherComments(int arg0);
}
