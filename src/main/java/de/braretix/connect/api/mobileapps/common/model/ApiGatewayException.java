/*
 * Unchecked wrapper around an HTTP error from a REST call that keeps the original exception as its
 * cause and records its status code for callers to inspect.
 */
package de.braretix.connect.api.mobileapps.common.model;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpStatusCodeException;

@ParametersAreNonnullByDefault
public class ApiGatewayException extends RuntimeException
{
    private final HttpStatus _statusCode;

    public ApiGatewayException(final HttpStatusCodeException cause)
    {
        super(cause);
        _statusCode = cause.getStatusCode();
    }

    @Nonnull
    public HttpStatus getStatusCode()
    {
        return _statusCode;
    }
}
