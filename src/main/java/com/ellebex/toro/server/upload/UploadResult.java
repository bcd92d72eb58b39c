package com.ellebex.toro.server.upload;

import javax.annotation.Nonnull;

/**
 * The result of an upload to be returned to the frontend.
 * @see {@link AbstractImageUploadServlet}, {@link CKEditorUploadResult}, {@link JsonUploadResult}
 */
public interface UploadResult {
    /**
     * The response content type to be set
     */
    @Nonnull String getContentType();
    
    /**
     * The prepared response content
     */
    @Nonnull String getContent();
}
