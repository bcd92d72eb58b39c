package de.braretix.toolbox.http;

import org.springframework.http.ContentDisposition;
import org.springframework.http.HttpHeaders;

import java.nio.charset.StandardCharsets;
import java.util.function.BiConsumer;

import javax.annotation.Nonnull;

/**
 * Sets the Content-Disposition header of downloads.
 */
public final class ContentDispositionUtil {

    private ContentDispositionUtil() {
        // utility class
    }

    /**
     * Sets the header that makes the browser save the response as a file of the name (RFC 6266: an
     * ASCII fallback name and the UTF-8 encoded name).
     *
     * @param headerSetter sets a header (name, value), e.g. {@code response::setHeader}
     */
    public static void setContentDispositionAttachment(@Nonnull final BiConsumer<String, String> headerSetter,
            @Nonnull final String filename) {
        // With the UTF-8 charset given, Spring encodes non-ASCII characters of the name instead of
        // writing them raw into the header.
        final ContentDisposition disposition = ContentDisposition.attachment().filename(filename, StandardCharsets.UTF_8).build();
        // Whether an existing header is replaced or a second one added depends on the setter
        // passed in.
        headerSetter.accept(HttpHeaders.CONTENT_DISPOSITION, disposition.toString());
    }
}
