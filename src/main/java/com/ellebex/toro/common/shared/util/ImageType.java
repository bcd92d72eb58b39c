package com.ellebex.toro.common.shared.util;

import javax.annotation.Nonnull;

/**
 * The kinds of images; each is kept in its own folder of the storage server.
 */
public enum ImageType {
    /**
     * Each path is relative to the storage root and ends with '/', because the size folder is
     * appended directly.
     */
    USER_IMAGE("user/"),
    ENTITY_IMAGE("entity/"),
    MDL_ALBUM_IMAGE("mdlalbum/"),
    NG_LOGIN_PAGE_LOGO("design/login/"),
    EMAIL_HEADER_LOGO("design/email/");

    private final String _path;

    private ImageType(@Nonnull final String path) {
        _path = path;
    }

    /**
     * @return the folder of the images of this type, relative to the root of the storage server,
     *         with a trailing '/'
     */
    @Nonnull
    public String getPath() {
        return _path;
    }
}
