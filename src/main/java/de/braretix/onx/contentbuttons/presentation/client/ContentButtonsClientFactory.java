/*
 * Client-side entry point for the content-buttons module, supplying its component handler and
 * building its widget for a given entity and module configuration.
 */
package de.braretix.onx.contentbuttons.presentation.client;

import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.common.presentation.client.ui.EntityComponentHandler;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.contentbuttons.shared.model.ContentButtonsModuleData;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface ContentButtonsClientFactory {

    @Nonnull
    EntityComponentHandler componentHandler();

    /**
     * Both arguments are non-null by the package-level default.
     */
    @Nonnull
    IsWidget createContentButtonsModuleWidget(EntityDetails entityDetails, ContentButtonsModuleData moduleData);

}
