package de.braretix.onx.workstream.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;

/**
 * Translatable texts; the default value is used when no translation is stored for the key.
 */
@Properties.KeyPrefix("Workstream/Messages/")
@DynamicI18n.DynamicI18nDictionaryName("WorkstreamMessages")
public interface WorkstreamMessages extends DynamicPropertyMessages {

    @Nonnull
    @Properties.DefaultValue("Module configuration may")
    String moduleConfigurationMay();

    /**
     * {0} is filled from arg0. A translation that drops the placeholder leaves the workstream name
     * out of the text.
     */
    @Nonnull
    @Properties.DefaultValue("Workstream name: {0}")
    String workstreamNameEntity(String arg0);
}
