package de.braretix.onx.common.server;

import java.util.concurrent.TimeUnit;

import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

/**
 * A {@link RestTemplate} for uploading files to other services: the request body is streamed instead of
 * buffered, and the read timeout grows with the size of the upload (one minute plus one second per
 * {@value #BYTES_PER_SECOND} bytes) so that large files do not time out.
 */
public class FileUploadRestTemplate extends RestTemplate {

    static final long BYTES_PER_SECOND = 100L * 1024L;

    private static final int CONNECT_TIMEOUT_MILLIS = (int) TimeUnit.SECONDS.toMillis(10);

    private static final long BASE_READ_TIMEOUT_MILLIS = TimeUnit.MINUTES.toMillis(1);

    /**
     * @param uploadSize the number of bytes to upload
     */
    public FileUploadRestTemplate(final long uploadSize) {
        super(createRequestFactory(uploadSize));
    }

    private static SimpleClientHttpRequestFactory createRequestFactory(final long uploadSize) {
        final SimpleClientHttpRequestFactory factory = new SimpleClientHttpRequestFactory();
        // Streams the body, so the whole upload is not held in memory before sending.
        factory.setBufferRequestBody(false);
        factory.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
        // A negative size counts as zero. For example, 10,485,760 bytes / 102,400 gives 102
        // seconds, and adding one minute gives a timeout of 162,000 ms.
        final long readTimeout = BASE_READ_TIMEOUT_MILLIS + TimeUnit.SECONDS.toMillis(Math.max(0L, uploadSize) / BYTES_PER_SECOND);
        // Clamped because setReadTimeout takes an int. A longer timeout would otherwise wrap
        // around to a negative value.
        factory.setReadTimeout((int) Math.min(Integer.MAX_VALUE, readTimeout));
        return factory;
    }
}
