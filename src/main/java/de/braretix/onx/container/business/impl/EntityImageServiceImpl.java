/*
 * Stores a new image file name on an entity and removes the file it replaces. The entity is loaded
 * first, and the caller's right to modify it is checked before anything changes. The name is
 * written into the logo, icon or slideshow field that matches the image type, the modify date is
 * set, and the entity is saved. The replaced file is deleted from the storage server only after
 * the save. An update event for the entity is raised last.
 */
package de.braretix.onx.container.business.impl;

import com.ellebex.toro.common.shared.server.storage.StorageServerHelper;
import com.ellebex.toro.common.shared.util.ImageType;

import de.braretix.common.clock.Clock;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.container.business.EntityImageService;
import de.braretix.onx.container.business.EntityReadWriteDataService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.events.EntityUpdateEvent;
import de.braretix.onx.events.business.UpdateEventHandler;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Stores the file name of an uploaded image in the entity; needs the right to modify the entity.
 */
@Service
@ParametersAreNonnullByDefault
public class EntityImageServiceImpl implements EntityImageService {

    @Autowired
    private EntityService _entityService;

    @Autowired
    private EntityReadWriteDataService _entityDataService;

    @Autowired
    private StorageServerHelper _storageServerHelper;

    @Autowired
    private UpdateEventHandler _updateHandler;

    @Autowired
    private Clock _clock;

    @Override
    public void saveEntityImage(final EntityId entityId, final EntityImageType imageType, final String filename,
            final AuthorizationCheckContextWithUserId authorizationContext) {
        final DBEntity entity = _entityService.getByIdNotNull(entityId);
        // The check comes before the switch, so a caller without the modify right changes nothing
        // and deletes no file.
        authorizationContext.check(new EntityItem(entity), StaticEntityAction.ENTITY_MODIFY);
        final String oldImage;
        switch (imageType) {
            case LOGO:
                oldImage = entity.getLogo();
                entity.setLogo(filename);
                break;
            case ICON:
                oldImage = entity.getIcon();
                entity.setIcon(filename);
                break;
            case SLIDESHOW:
                oldImage = entity.getSlideshowImage();
                entity.setSlideshowImage(filename);
                break;
            // An unknown type throws before the modify date is set or anything is saved.
            default:
                throw new IllegalArgumentException("unknown image type " + imageType);
        }
        entity.setModifyDate(_clock.nowDate());
        _entityDataService.updateEntity(entity);
        // A blank old name means there was no image. An equal name means the same file was
        // uploaded again, and deleting it would remove the image that was just stored.
        if (!StringUtils.isBlank(oldImage) && !oldImage.equals(filename)) {
            _storageServerHelper.deleteFileOnStorageServer(ImageType.ENTITY_IMAGE.getPath(), oldImage);
        }
        _updateHandler.onChange(new EntityUpdateEvent(entityId));
    }
}
