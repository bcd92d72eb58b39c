package com.ellebex.toro.common.shared.util;

import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The paths and URLs of the images on the storage server: {@code <image server URL>/<type folder><size
 * folder>/<file name>}, e.g. "https://img.example.com/user/small/4711.png" (GWT translatable). The image
 * server URL is set once at start ({@link #setImageServerUrl(String)}).
 */
public final class ImageUrlUtil {

    /**
     * The image shown for persons without an image.
     */
    public static final String DEFAULT_USER_IMAGE = "default.png";

    /**
     * The folder of the icons of the file types.
     */
    private static final String FILE_TYPE_PATH = "filetype/";

    /**
     * The folder of the logos of the apps in the app switcher.
     */
    private static final String APP_SWITCHER_PATH = "appswitcher/";

    /**
     * Empty until set, so URLs built before then are server-relative, e.g. "/user/small/a.png".
     */
    private static String _imageServerUrl = "";

    private ImageUrlUtil() {
        // utility class
    }

    /**
     * @param imageServerUrl the URL of the storage server that serves the images
     */
    public static void setImageServerUrl(@Nullable final String imageServerUrl) {
        // Null counts as empty. All trailing slashes are removed so appendServer never produces
        // "//" at the join.
        String url = imageServerUrl == null ? "" : imageServerUrl.trim();
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        _imageServerUrl = url;
    }

    /**
     * @return the URL of the storage server, without trailing '/'
     */
    @Nonnull
    public static String getImageServerUrl() {
        return _imageServerUrl;
    }

    /**
     * @param path a path relative to the root of the storage server
     * @return the URL of the path on the storage server
     */
    @Nonnull
    public static String appendServer(@Nonnull final String path) {
        // Adds exactly one '/' unless the path already starts with one.
        return _imageServerUrl + (path.startsWith("/") ? path : "/" + path);
    }

    /**
     * @param size the size
     * @param basePath the folder of the image type, with trailing '/'
     * @return the folder of the images of the size, with trailing '/'
     */
    @Nonnull
    public static String getImagePath(@Nonnull final ImageSize size, @Nonnull final String basePath) {
        return getImagePath(size.getFolder() + "/", basePath);
    }

    /**
     * @param sizeFolder the folder of the size with trailing '/', or a placeholder like "{size}/"
     * @param basePath the folder of the image type, with trailing '/'
     * @return the folder of the images of the size, with trailing '/'
     */
    @Nonnull
    public static String getImagePath(@Nonnull final String sizeFolder, @Nonnull final String basePath) {
        // Plain concatenation, so both parts must end with '/', e.g. "user/" and "small/" give
        // "user/small/".
        return basePath + sizeFolder;
    }

    /**
     * @return the URL of the image of the type in the size
     */
    @Nonnull
    public static String getImageUrl(@Nonnull final ImageSize size, @Nonnull final ImageType type, @Nonnull final String filename) {
        // E.g. SMALL, USER_IMAGE and "a.png" give <server>/user/small/a.png.
        return appendServer(getImagePath(size, type.getPath()) + filename);
    }

    /**
     * @return the image, or the default image of persons for null or blank
     */
    @Nonnull
    public static String imageOrDefault(@Nullable final String image) {
        // Blank names count as missing. Other names are kept untrimmed.
        return image == null || image.trim().length() == 0 ? DEFAULT_USER_IMAGE : image;
    }

    @Nonnull
    public static String getFullOriginalUserImageUrl(@Nullable final String image) {
        return getImageUrl(ImageSize.ORIGINAL, ImageType.USER_IMAGE, imageOrDefault(image));
    }

    @Nonnull
    public static String getFullSmallUserImageUrl(@Nullable final String image) {
        return getImageUrl(ImageSize.SMALL, ImageType.USER_IMAGE, imageOrDefault(image));
    }

    @Nonnull
    public static String getFullXSmallUserImageUrl(@Nullable final String image) {
        return getImageUrl(ImageSize.X_SMALL, ImageType.USER_IMAGE, imageOrDefault(image));
    }

    @Nonnull
    public static String getFullAlbumImageUrl(@Nonnull final ImageSize size, @Nonnull final String filename) {
        return getImageUrl(size, ImageType.MDL_ALBUM_IMAGE, filename);
    }

    /**
     * @param filename the logo or icon of the entity; null or blank for the default image of the type
     */
    @Nonnull
    public static String getFullEntityImageUrl(@Nonnull final EntityType type, @Nonnull final ImageSize size,
            @Nullable final String filename) {
        return getImageUrl(size, ImageType.ENTITY_IMAGE, entityImageOrDefault(type, filename));
    }

    /**
     * @param filename the slideshow image of the entity; null or blank for the default image of the type
     */
    @Nonnull
    public static String getFullEntitySlideshowImageUrl(@Nonnull final EntityType type, @Nonnull final ImageSize size,
            @Nullable final String filename) {
        // Same folder and default as getFullEntityImageUrl; only the size passed in differs.
        return getImageUrl(size, ImageType.ENTITY_IMAGE, entityImageOrDefault(type, filename));
    }

    /**
     * @param iconName the icon of the file type, e.g. "pdf.png"
     */
    @Nonnull
    public static String getFullFileTypeImageUrl(@Nonnull final String iconName) {
        // File type icons have no size folder.
        return appendServer(FILE_TYPE_PATH + iconName);
    }

    /**
     * @return the URL of the logo of an app of the app switcher
     */
    @Nonnull
    public static String getAppSwitcherLogoUrl(@Nonnull final String appId) {
        return appendServer(APP_SWITCHER_PATH + appId + ".svg");
    }

    /**
     * @return the URL of an uploaded custom logo of an app of the app switcher
     */
    @Nonnull
    public static String getCustomAppSwitcherLogoUrl(@Nonnull final String icon) {
        // Custom logos are kept with the entity images, in the original size.
        return getImageUrl(ImageSize.ORIGINAL, ImageType.ENTITY_IMAGE, icon);
    }

    @Nonnull
    private static String entityImageOrDefault(@Nonnull final EntityType type, @Nullable final String filename) {
        // The default comes from the type name, e.g. a type whose name is "Group" gives
        // "default_group.png".
        return filename == null || filename.trim().length() == 0 ? "default_" + type.getName().toLowerCase() + ".png" : filename;
    }
}
