/*
 * Stores an external app's clients set as a single string column. It gives the base handler
 * AdaExternalAppConfigClient's fromString for reading and toString for writing.
 */
package de.braretix.onx.ada.integration.persistence;

import com.ellebex.toro.mybatis.toolbox.type.StringBasedTypeHandler;

import de.braretix.onx.ada.model.AdaExternalAppConfigClient;

import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class AdaExternalAppSettingsClientTypeHandler extends StringBasedTypeHandler<Set<AdaExternalAppConfigClient>> {
    public AdaExternalAppSettingsClientTypeHandler() {
        super(AdaExternalAppConfigClient::fromString, AdaExternalAppConfigClient::toString);
    }
}
