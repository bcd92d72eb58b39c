package com.ellebex.toro.common.shared.util;

import javax.annotation.Nonnull;

/**
 * The sizes the storage server keeps of an uploaded image; every size is a folder below the folder of
 * the image type (see {@link ImageUrlUtil#getImagePath(ImageSize, String)}).
 */
public enum ImageSize {
    ORIGINAL,
    ORIGINAL_UNSCALED,
    X_SMALL,
    SMALL,
    NORMAL,
    LARGE,
    BIG,
    ICON,
    ICON_SMALL,
    ICON_LARGE,
    LOGO,
    LOGO_SMALL,
    BANNER,
    NG_LOGIN_PAGE_LOGO,
    EMAIL_HEADER_LOGO;

    /**
     * @return the name of the folder of this size
     */
    @Nonnull
    public String getFolder() {
        // Folder names are the constant names in lower case, e.g. X_SMALL gives "x_small".
        // Renaming a constant moves its folder.
        return name().toLowerCase();
    }
}
