package de.braretix.onx.common.service;

import com.ellebex.toro.common.shared.util.ImageSize;
import com.ellebex.toro.common.shared.util.ImageType;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;

import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.document.server.model.DocumentAccessTokenId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Service that creates URLs.
 */
@Service
@ParametersAreNonnullByDefault
public class UrlService
{
    public static final String UNAUTHORIZED_PATH_SEGMENT = "unauthorized";

    public static final String DOCUMENT_ACCESS_TOKEN_PARAM = "token";

    public static final String DOCUMENT_INLINE_PARAM = "inline";

    /**
     * Each base URL is injected from the api.root property, so every URL built here carries that
     * prefix.
     */
    @Value("${api.root}/v1/document")
    private String _documentControllerUrl;

    @Value("${api.root}/v1/conversation")
    private String _messageControllerUrl;

    @Value("${api.root}/v1/image")
    private String _imageControllerUrl;

    /**
     * Returns the document's download URL.
     *
     * @param documentId the ID of the document to create the URL for
     * @param accessToken the access token for the download
     * @param inline whether the document should be served inline
     * @return URL
     */
    @Nonnull
    public String getDocumentDownloadUrl(final ItemId documentId,
        final DocumentAccessTokenId accessToken,
        final boolean inline)
    {
        // Builds <documentUrl>/unauthorized/download/<id>?token=<token>&inline=<true|false>; the
        // inline flag is always sent, even when false.
        return UriComponentsBuilder.fromPath(_documentControllerUrl)
            .pathSegment(UNAUTHORIZED_PATH_SEGMENT, "download",
                documentId.asString())
            .queryParam(DOCUMENT_ACCESS_TOKEN_PARAM, accessToken)
            .queryParam(DOCUMENT_INLINE_PARAM, inline)
            .build()
            .toString();
    }

    /**
     * Returns the document's thumbnail URL.
     *
     * @param documentId the ID of the document to create the URL for
     * @param accessToken the access token for the download
     * @return URL
     */
    @Nonnull
    public String getDocumentThumbnailUrl(final ItemId documentId, final DocumentAccessTokenId accessToken)
    {
        // The segment order differs from download: the id comes before "thumbnail", giving
        // <documentUrl>/unauthorized/<id>/thumbnail?token=<token>.
        return UriComponentsBuilder.fromPath(_documentControllerUrl)
            .pathSegment(UNAUTHORIZED_PATH_SEGMENT, documentId.asString(), "thumbnail")
            .queryParam(DOCUMENT_ACCESS_TOKEN_PARAM, accessToken)
            .build()
            .toString();
    }

    /**
     * Returns the URL for downloading an user image.
     *
     * @param imageName the image name, can be {@code null}
     * @return url the URL
     */
    @Nonnull
    public String getUserImageUrl(@Nullable final String imageName)
    {
        // A null or missing name is swapped for a default image by imageOrDefault, so user images
        // always get a URL.
        return getImageDownloadUrl(ImageUrlUtil.imageOrDefault(imageName), ImageType.USER_IMAGE);
    }

    /**
     * Returns the URL pattern for downloading user images with optional size parameter.
     *
     * @param imageName the image name, can be {@code null}
     * @return the url pattern with size parameter
     */
    @Nonnull
    public String getUserImageUrlPattern(@Nullable final String imageName)
    {
        return getImageDownloadUrlPattern(ImageUrlUtil.imageOrDefault(imageName), ImageType.USER_IMAGE);
    }

    /**
     * Returns the URL for downloading an entity image.
     *
     * @param imageName the image name, can be {@code null}
     * @return url the URL or {@code null} if no image path has been supplied
     */
    @CheckForNull
    public String getEntityImageUrl(@Nullable final String imageName)
    {
        // Entity images have no default, so a blank name gives null instead of a URL pointing at
        // nothing.
        if (StringUtil.isBlank(imageName))
        {
            return null;
        }

        return getImageDownloadUrl(imageName, ImageType.ENTITY_IMAGE);
    }

    /**
     * Returns the URL pattern for downloading entity images with optional size parameter.
     *
     * @param imageName the image name, can be {@code null}
     * @return the url pattern with size parameter or {@code null} if no image path has been supplied
     */
    @CheckForNull
    public String getEntityImageUrlPattern(@Nullable final String imageName)
    {
        if (StringUtil.isBlank(imageName))
        {
            return null;
        }

        return getImageDownloadUrlPattern(imageName, ImageType.ENTITY_IMAGE);
    }

    /**
     * Returns the url for downloading an image.
     * <p>
     * The size is set to {@code ImageSize.ORIGINAL}. Use {@link #getImageDownloadUrlPattern(String, ImageType)} for
     * specifying the size as parameter.
     *
     * @param imageName The path to the attachment, must not be {@code null}
     * @param imageType The image type to load
     * @return url the URL
     */
    @Nonnull
    public String getImageDownloadUrl(final String imageName, final ImageType imageType)
    {
        // The size is always ORIGINAL, and the name is appended directly to the path, so any
        // separator must already come from getImagePath.
        return ImageUrlUtil.appendServer(
            ImageUrlUtil.getImagePath(ImageSize.ORIGINAL, imageType.getPath())
            + imageName);
    }

    /**
     * Returns the URL pattern for downloading an image where the size is substituted at runtime.
     *
     * @param imageName The path to the attachment, must not be {@code null}
     * @param imageType The image type to load
     * @return the url pattern with size parameter
     */
    @Nonnull
    public String getImageDownloadUrlPattern(final String imageName, final ImageType imageType)
    {
        // The literal "{size}/" is left in the path for the client to fill in later, for example
        // replacing it with a concrete size followed by a slash.
        return ImageUrlUtil.appendServer(ImageUrlUtil.getImagePath("{size}/", imageType.getPath())
            + imageName);
    }
}
