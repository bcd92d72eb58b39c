/*
 * Adapts an ApiFile to Spring's MultipartFile so code that expects a multipart upload can consume
 * it. The constructor decodes the ApiFile's data string with Base64Util once and keeps the
 * resulting bytes. Name and original filename both report the ApiFile's name. Size, bytes, stream
 * and file transfer all read from that decoded array.
 */
package de.braretix.connect.api.workstream.model;

import de.braretix.onx.util.server.Base64Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Arrays;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.web.multipart.MultipartFile;

/**
 * A {@link MultipartFile} implementation that simply wraps a given
 * {@link ApiFile}.
 */
@ParametersAreNonnullByDefault
public class ApiMultipartFile implements MultipartFile, Serializable {

    private final byte[] _fileContent;
    private final String _fileName;
    private final String _contentType;

    public ApiMultipartFile(ApiFile apiFile) {

        this._fileName = apiFile.getName();
        this._fileContent = Base64Util.decode(apiFile.getData());
        this._contentType = apiFile.getType();

    }

    @Override
    public String getName() {
        return _fileName;
    }

    @Override
    public String getOriginalFilename() {
        return _fileName;
    }

    @Override
    public String getContentType() {
        return _contentType;
    }

    @Override
    public boolean isEmpty() {
        // A null array is treated the same as a zero-length one.
        return _fileContent == null || _fileContent.length == 0;
    }

    @Override
    public long getSize() {
        return _fileContent.length;
    }

    @Override
    public byte[] getBytes() {
        // Hands out a copy, so changes by the caller do not reach the stored content; an empty or
        // null array yields a fresh zero-length array.
        return isEmpty() ? new byte[0] : Arrays.copyOf(_fileContent, _fileContent.length);
    }

    @Override
    public InputStream getInputStream() {
        return new ByteArrayInputStream(_fileContent);
    }

    @Override
    public void transferTo(File dest) throws IOException, IllegalStateException {
        // try-with-resources closes the stream even when the write throws; FileOutputStream opened
        // this way replaces any existing content at dest.
        try (FileOutputStream fileOutputStream = new FileOutputStream(dest)) {
            fileOutputStream.write(_fileContent);
        }
    }
}
