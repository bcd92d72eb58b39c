/*
 * Builds the JSON body that CKEditor reads after an upload. A private constructor fills one
 * JSONObject once. The success and error factories decide which fields it holds. getContent
 * serializes that object on each call and is served with the JSON content type.
 */
package com.ellebex.toro.server.upload;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Successful and failure results of uploads that will be interpreted by CKEditor.
 */
@ParametersAreNonnullByDefault
public class CKEditorUploadResult implements UploadResult {
    private final JSONObject _response;

    private CKEditorUploadResult(final String fileName, @Nullable final String fileUrl, @Nullable final String errorMessage) {
        try {
            _response = new JSONObject();
            // uploaded is 1 exactly when no error message is given. Because org.json drops a key
            // whose value is null, an error result carries no fileName or url keys.
            _response.put("uploaded", errorMessage == null ? 1 : 0)
                .put("fileName", fileName)
                .put("url", fileUrl);
            if (errorMessage != null) {
                _response.put("error", new JSONObject().put("message", errorMessage));
            }
        } catch (final JSONException e) {
            // A JSONException is rethrown unchecked, so the factories declare no checked
            // exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Creates a new successful {@link CKEditorUploadResult}.
     */
    public static CKEditorUploadResult success(final String fileName, final String fileURL) {
        return new CKEditorUploadResult(fileName, fileURL, null);
    }

    /**
     * Creates a new failed {@link CKEditorUploadResult}.
     */
    public static CKEditorUploadResult error(final String errorMessage) {
        return new CKEditorUploadResult(null, null, errorMessage);
    }

    public String getContentType() {
        return "application/json";
    }

    public String getContent() {
        return _response.toString();
    }
}
