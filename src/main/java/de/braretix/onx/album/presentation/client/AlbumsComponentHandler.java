/*
 * Supplies the albums component to entity pages and person profiles through one enum constant.
 * Both presenter entry points drop their extra arguments and delegate to getAlbumComponentWidget,
 * which fills the placeholder only when the component's module data is an Albums object. The
 * configuration widget is built by ComponentConfiguratorWidget.withRoleConfig with album texts.
 */
package de.braretix.onx.album.presentation.client;

import com.ellebex.toro.client.mediator.I18nMediator;

import de.braretix.onx.album.presentation.client.ui.AlbumsComponentWidget;
import de.braretix.onx.album.shared.model.Albums;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.presentation.client.ui.EntityComponentHandler;
import de.braretix.onx.common.presentation.client.ui.PlaceHolder;
import de.braretix.onx.common.presentation.client.ui.ProfileComponentHandler;
import de.braretix.onx.common.shared.model.ComponentModel;
import de.braretix.onx.container.presentation.client.ui.ComponentConfiguratorWidget;
import de.braretix.onx.container.presentation.shared.model.entityedit.ComponentConfigurationEntityEditModel;
import de.braretix.onx.container.shared.model.ComponentPositionConfig;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.ModuleData;
import de.braretix.onx.person.shared.model.PersonDetailsModel;

public enum AlbumsComponentHandler implements EntityComponentHandler, ProfileComponentHandler {
    /**
     * Single shared instance; the enum declares no fields, so sharing it carries no state between
     * callers.
     */
    INSTANCE;

    @Override
    public ComponentConfiguratorWidget getEntityComponentConfigWidget(
        final ComponentPositionConfig component, final EntityId entityId,
        final ComponentConfigurationEntityEditModel entityEditModel) {
        return ComponentConfiguratorWidget.withRoleConfig(I18nMediator.ALBUM.images(),
            I18nMediator.ALBUM.moduleConfigurationMay(), component, entityEditModel, false);
    }

    protected void getAlbumComponentWidget(final PlaceHolder placeHolder,
        final ComponentModel component) {
        final ModuleData albums = component.getModuleData();
        // The instanceof test alone already rejects null; for missing or other module data the
        // placeholder is left as it is, so no albums widget is shown.
        if (albums != null && albums instanceof Albums) {
            // Uses the global ClientFactoryImpl event manager, not the clientFactory passed to the
            // public entry points.
            placeHolder.replace(AlbumsComponentWidget.getInstance((Albums)albums, ClientFactoryImpl
                .INSTANCE.eventManager()));
        }
    }

    @Override
    public void createProfileComponentPresenter(final PlaceHolder placeHolder,
        final ComponentModel componentModel, final PersonDetailsModel personViewModel,
        final ClientFactory clientFactory) {
        // personViewModel and clientFactory are not used.
        getAlbumComponentWidget(placeHolder, componentModel);
    }

    @Override
    public void getEntityComponentWidget(final ClientFactory clientFactory,
        final PlaceHolder placeHolder, final ComponentModel componentModel,
        final EntityDetails entity) {
        getAlbumComponentWidget(placeHolder, componentModel);
    }
}
