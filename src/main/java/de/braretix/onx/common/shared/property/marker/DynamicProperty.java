package de.braretix.onx.common.shared.property.marker;

import de.braretix.propeye.property.Properties;

/**
 * Marks an interface whose texts or values are read at run time through a properties proxy (see
 * I18nService#createProxy); every method is one property, its key is the key prefix of the interface
 * plus the method name.
 */
public interface DynamicProperty extends Properties {
}
