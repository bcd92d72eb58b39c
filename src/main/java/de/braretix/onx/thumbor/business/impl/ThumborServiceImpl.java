/*
 * Builds Thumbor thumbnail addresses for images of a fixed set of mime types. getThumbnailUrl
 * first checks the type, then builds a path of size, smart crop and image address. It puts a
 * signature segment from sign in front of that path: an HMAC-SHA1 of the path under the configured
 * key, or the word 'unsafe' when the key property is empty.
 */
package de.braretix.onx.thumbor.business.impl;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.thumbor.business.ThumborService;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link ThumborService}: builds the addresses of the Thumbor service
 * ("&lt;thumbor url&gt;/&lt;signature&gt;/&lt;width&gt;x&lt;height&gt;/smart/&lt;image url&gt;"), signed with
 * the configured key (HMAC-SHA1, URL safe Base64) or "unsafe" when no key is configured.
 */
@Service
public class ThumborServiceImpl implements ThumborService {

    /** The image types Thumbor makes thumbnails of. */
    private static final ImmutableSet<String> SUPPORTED_MIME_TYPES = ImmutableSet.of("image/jpeg", "image/jpg",
            "image/png", "image/gif", "image/webp", "image/bmp", "image/tiff");

    private static final String HMAC_SHA1 = "HmacSHA1";

    private final String _thumborUrl;

    private final String _securityKey;

    public ThumborServiceImpl(@Value("${just.thumbor.url}") final String thumborUrl,
            @Value("${just.thumbor.key:}") final String securityKey) {
        // One trailing slash is dropped so that joining with '/' later does not double it; a base
        // of '<url>/' becomes '<url>'.
        _thumborUrl = thumborUrl.endsWith("/") ? thumborUrl.substring(0, thumborUrl.length() - 1) : thumborUrl;
        _securityKey = securityKey;
    }

    @Override
    public boolean thumbnailAvailable(final String mimeType) {
        // Lower-casing lets 'IMAGE/PNG' match the set. The fixed Locale.ENGLISH avoids
        // locale-specific case rules such as the Turkish dotless i.
        return SUPPORTED_MIME_TYPES.contains(mimeType.toLowerCase(Locale.ENGLISH));
    }

    @Override
    public String getThumbnailUrl(final String imageUrl, final String mimeType, final int width, final int height) {
        if (!thumbnailAvailable(mimeType)) {
            return null;
        }
        // The signature covers exactly this path, and the image address goes in unescaped. For
        // example, width 100 and height 80 give '100x80/smart/' followed by the image address.
        final String path = width + "x" + height + "/smart/" + imageUrl;
        return _thumborUrl + "/" + sign(path) + "/" + path;
    }

    @Nonnull
    private String sign(final String path) {
        if (_securityKey.isEmpty()) {
            return "unsafe";
        }
        try {
            // A new Mac per call, because a Mac keeps state between calls and this one service
            // instance serves all callers.
            final Mac mac = Mac.getInstance(HMAC_SHA1);
            mac.init(new SecretKeySpec(_securityKey.getBytes(StandardCharsets.UTF_8), HMAC_SHA1));
            // The URL alphabet keeps '+' and '/' out of the path segment. The 20-byte SHA1 digest
            // encodes to 28 characters, one of them an '=' pad.
            return Base64.getUrlEncoder().encodeToString(mac.doFinal(path.getBytes(StandardCharsets.UTF_8)));
        } catch (final GeneralSecurityException e) {
            throw new IllegalStateException("Cannot sign the Thumbor url", e);
        }
    }
}
