package de.braretix.onx.container.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;

/**
 * The texts of the statuses of the versions of one entity type. Each status of each type has its
 * own dictionary, whose key prefix is the i18n key of the status (EntityStatus#getI18nKey()).
 */
@Properties.KeyPrefix("Entity/Status/")
@DynamicI18n.DynamicI18nDictionaryName("EntityStatusMessages")
public interface EntityStatusMessages extends DynamicPropertyMessages {

    /**
     * @param statusName the name of the status, the default text
     * @return the display name of the status
     */
    @Properties.DefaultValue("{0}")
    @Nonnull
    String name(String statusName);
}
