package de.braretix.connect.api.mobileapps.common.service;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.web.client.RestOperations;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.context.WebApplicationContext;

@Configuration("mobileAppsApiGatewayConfiguration")
@ParametersAreNonnullByDefault
public class ApiGatewayConfiguration
{
    /**
     * Request scoped behind a class proxy so that the singleton rest template, on each call,
     * reaches the interceptor of the current incoming request and forwards that caller's
     * credentials.
     */
    @Bean(name = "mobileAppsApiGatewayAuthInterceptor")
    @Scope(value = WebApplicationContext.SCOPE_REQUEST, proxyMode = ScopedProxyMode.TARGET_CLASS)
    @Nonnull
    public ClientHttpRequestInterceptor authInterceptor(final HttpServletRequest request)
    {
        // According to documentation ClientHttpRequestExecution is some kind of iterator of interceptors
        // It will execute the next interceptor if available and when no interceptor is left will do this:
        // the (HTTP) request represented by this object, using the given body.
        // So this will be the (only) last interceptor.
        return (apiGatewayRequest, body, execution) -> {
            copyHeader(request, apiGatewayRequest, "Authorization");
            copyHeader(request, apiGatewayRequest, "just-token");

            return execution.execute(apiGatewayRequest, body);
        };
    }

    /**
     * The header value is added as read, even when the incoming request lacks it and the value is
     * null; add appends, so an existing value is kept as well.
     */
    private void copyHeader(final HttpServletRequest fromRequest, final HttpRequest toRequest,
                            final String header)
    {
        toRequest.getHeaders().add(header, fromRequest.getHeader(header));
    }

    @Bean(name = "mobileAppsApiGatewayRestOperations")
    @Nonnull
    public RestOperations apiRestOperations(
            @Qualifier("mobileAppsApiGatewayAuthInterceptor") final ClientHttpRequestInterceptor authInterceptor)
    {
        // The interceptor is added to the template's own list, so every call through these
        // operations carries the copied authorization headers.
        final RestTemplate restTemplate = new RestTemplate();
        final List<ClientHttpRequestInterceptor> interceptors = restTemplate.getInterceptors();
        interceptors.add(authInterceptor);
        return restTemplate;
    }
}
