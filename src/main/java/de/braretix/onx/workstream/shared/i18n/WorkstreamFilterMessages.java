package de.braretix.onx.workstream.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;

/**
 * Translatable texts; the default value is used when no translation is stored for the key.
 */
@Properties.KeyPrefix("WorkstreamFilter/Messages/")
@DynamicI18n.DynamicI18nDictionaryName("WorkstreamFilterMessages")
public interface WorkstreamFilterMessages extends DynamicPropertyMessages {

    /**
     * {0} is filled from arg0. A translation without the placeholder leaves the filter name out of
     * the text.
     */
    @Nonnull
    @Properties.DefaultValue("Filter name: {0}")
    String filterName(String arg0);
}
