/*
 * Wraps a Spring MultipartFile so that it can enter the same visitor dispatch as the other
 * attachment uploads.
 */
package de.braretix.connect.api.workstream.model;

import de.braretix.connect.api.workstream.converter.AttachmentUploadConverterVisitor;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.web.multipart.MultipartFile;

@ParametersAreNonnullByDefault
public class ConvertableMultipartFile implements ConvertibleAttachmentUpload {

    private final MultipartFile _multipartFile;

    public ConvertableMultipartFile(MultipartFile multipartFile) {
        this._multipartFile = multipartFile;
    }

    @Override
    public void accept(AttachmentUploadConverterVisitor visitor) {
        // Passes the wrapped file rather than this wrapper, so the visitor's MultipartFile
        // overload handles it.
        visitor.visit(this._multipartFile);
    }
}
