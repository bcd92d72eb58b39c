package de.braretix.onx.common.business;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

/**
 * Configuration providing the default {@link RestTemplate} with connect and read timeouts.
 */
@Configuration
public class RestTemplateConfiguration {

	/**
	 * Ten seconds, converted to milliseconds and cast to int because the request factory takes int
	 * timeouts.
	 */
	private static final int CONNECTION_TIMEOUT_MILLIS = (int) TimeUnit.SECONDS.toMillis(10);

	/**
	 * Fifteen minutes (900000 ms) to allow long-running responses, since this template is shared
	 * as the default bean. The int cast holds because the value is far below Integer.MAX_VALUE.
	 */
	private static final int READ_TIMEOUT_MILLIS = (int) TimeUnit.MINUTES.toMillis(15);

	/**
	 * Returns the default {@link RestTemplate}.
	 *
	 * @return The rest template
	 */
	@Bean
	@Nonnull
	public RestTemplate defaultRestTemplate() {
		// The HttpComponents factory is used here because it allows request bodies to be streamed
		// and timeouts to be set.
		final HttpComponentsClientHttpRequestFactory httpRequestFactory = new HttpComponentsClientHttpRequestFactory();

		// stream request bodies instead of buffering them
		httpRequestFactory.setBufferRequestBody(false);
		// The read timeout bounds how long the client waits for data once connected; the connect
		// timeout only bounds establishing the connection.
		httpRequestFactory.setReadTimeout(READ_TIMEOUT_MILLIS);
		httpRequestFactory.setConnectTimeout(CONNECTION_TIMEOUT_MILLIS);
		// Every user of the default RestTemplate bean shares this factory and its timeouts, so
		// changes here affect all callers.
		return new RestTemplate(httpRequestFactory);
	}

}
