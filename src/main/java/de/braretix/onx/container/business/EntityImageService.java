package de.braretix.onx.container.business;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;

/**
 * The images of entities (logo, icon, slideshow image).
 */
public interface EntityImageService {

    /**
     * The image slots of an entity.
     */
    enum EntityImageType {
        /** the logo */
        LOGO,
        /** the icon */
        ICON,
        /** the image of the slideshow teaser */
        SLIDESHOW
    }

    /**
     * Sets the uploaded image (already stored on the storage server under the file name) as the image
     * of the given slot of the entity; the file of the former image is deleted.
     */
    void saveEntityImage(@Nonnull EntityId entityId, @Nonnull EntityImageType imageType, @Nonnull String filename,
            @Nonnull AuthorizationCheckContextWithUserId authorizationContext);
}
