package de.braretix.onx.design.shared;

import com.ellebex.toro.common.shared.util.ImageSize;
import com.ellebex.toro.common.shared.util.ImageType;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;

import de.braretix.onx.design.shared.model.DefaultThemeAttributeVisitor;

import javax.annotation.Nonnull;

/**
 * Turns the stored value of a theme attribute into the URL of the image on the storage server; the
 * values of attributes that are no images are returned unchanged.
 */
public class ImageAttributeToStorageServerUrlVisitor extends DefaultThemeAttributeVisitor<String> {

    private final String _value;

    /**
     * @param value the stored value, for images the file name
     */
    public ImageAttributeToStorageServerUrlVisitor(@Nonnull final String value) {
        _value = value;
    }

    @Override
    @Nonnull
    public String visitDefault() {
        return _value;
    }

    @Override
    public String visitBrandLogo() {
        // The brand logo is the only image here served at the original size, and it uses the
        // entity image type.
        return ImageUrlUtil.getImageUrl(ImageSize.ORIGINAL, ImageType.ENTITY_IMAGE, _value);
    }

    @Override
    public String visitEmailHeaderLogo() {
        // Each of these two logos uses a size and image type of its own.
        return ImageUrlUtil.getImageUrl(ImageSize.EMAIL_HEADER_LOGO, ImageType.EMAIL_HEADER_LOGO, _value);
    }

    @Override
    public String visitNgLoginPageLogo() {
        return ImageUrlUtil.getImageUrl(ImageSize.NG_LOGIN_PAGE_LOGO, ImageType.NG_LOGIN_PAGE_LOGO, _value);
    }
}
