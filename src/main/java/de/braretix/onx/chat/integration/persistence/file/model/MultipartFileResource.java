package de.braretix.onx.chat.integration.persistence.file.model;

import java.io.IOException;
import java.io.InputStream;

import javax.annotation.Nonnull;

import org.springframework.core.io.AbstractResource;
import org.springframework.web.multipart.MultipartFile;

/**
 * An uploaded file as a {@link org.springframework.core.io.Resource}, so it can be sent on as a
 * part of a multipart request with its original file name.
 */
public class MultipartFileResource extends AbstractResource {

    private final MultipartFile _file;

    public MultipartFileResource(@Nonnull final MultipartFile file) {
        _file = file;
    }

    @Override
    public String getFilename() {
        return _file.getOriginalFilename();
    }

    @Override
    public long contentLength() {
        // The size comes from the upload, so the length is known without reading the whole stream.
        return _file.getSize();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return _file.getInputStream();
    }

    @Override
    public String getDescription() {
        return "uploaded file " + _file.getOriginalFilename();
    }
}
