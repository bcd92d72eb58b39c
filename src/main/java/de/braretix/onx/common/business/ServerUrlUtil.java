package de.braretix.onx.common.business;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * The external address of the platform (protocol, domain, port) and the paths of its resources, from the
 * settings {@code protocol} (default https), {@code domain}, {@code systemPort} (default: the port of the
 * protocol), {@code commonresourceprefix} (the context path, e.g. /toro) and {@code staticresourceprefix}
 * (default: the context path).
 */
@Component
public class ServerUrlUtil {

    private static final String HTML_CLIENT_PATH = "/resource/html";

    private final String _protocol;

    private final String _domain;

    private final int _port;

    private final String _dynamicResourcePrefix;

    private final String _staticResourcePrefix;

    @Autowired
    public ServerUrlUtil(@Value("${protocol:https}") @Nonnull final String protocol, @Value("${domain}") @Nonnull final String domain,
            @Value("${systemPort:0}") final int port, @Value("${commonresourceprefix:/toro}") @Nonnull final String dynamicResourcePrefix,
            @Value("${staticresourceprefix:${commonresourceprefix:/toro}}") @Nonnull final String staticResourcePrefix) {
        _protocol = protocol;
        _domain = domain;
        // A systemPort of zero (the default) or below picks 80 for http and 443 for any other
        // protocol.
        _port = port > 0 ? port : defaultPort(protocol);
        _dynamicResourcePrefix = withoutTrailingSlash(dynamicResourcePrefix);
        _staticResourcePrefix = withoutTrailingSlash(staticResourcePrefix);
    }

    private static int defaultPort(@Nonnull final String protocol) {
        // The comparison ignores case; every protocol other than http, even an unknown one, gets
        // 443.
        return "http".equalsIgnoreCase(protocol) ? 80 : 443;
    }

    @Nonnull
    private static String withoutTrailingSlash(@Nonnull final String s) {
        // Removes only one slash: "/toro//" becomes "/toro/", and "/" becomes "", so
        // getDynamicResourcePrefix then gives "/".
        return s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
    }

    /**
     * @return the domain of the platform, e.g. {@code www.example.com}
     */
    @Nonnull
    public String getSystemDomain() {
        return _domain;
    }

    /**
     * @return the protocol of the platform, e.g. {@code https}
     */
    @Nonnull
    public String getSystemProtocol() {
        return _protocol;
    }

    /**
     * @return the port under which the platform is reached
     */
    public int getSystemPort() {
        return _port;
    }

    /**
     * @return protocol, domain and (if it is not the default one) port, e.g. {@code https://www.example.com}
     */
    @Nonnull
    public String getSystemDomainPrefix() {
        final StringBuilder result = new StringBuilder(_protocol).append("://").append(_domain);
        if (_port != defaultPort(_protocol)) {
            result.append(':').append(_port);
        }
        return result.toString();
    }

    /**
     * @param path an absolute path, e.g. {@code /toro/ical?cal=x}
     * @return the absolute url of the path on the platform
     */
    @Nonnull
    public String getSystemDomainWithPath(@Nonnull final String path) {
        // A path without a leading slash gets one, so "toro/x" and "/toro/x" give the same URL.
        return getSystemDomainPrefix() + (path.startsWith("/") ? path : "/" + path);
    }

    /**
     * @return the path prefix of the resources served by the server, ending with '/', e.g. {@code /toro/}
     */
    @Nonnull
    public String getDynamicResourcePrefix() {
        return _dynamicResourcePrefix + "/";
    }

    /**
     * @return the path prefix of the static resources, ending with '/'
     */
    @Nonnull
    public String getStaticResourcePrefix() {
        return _staticResourcePrefix + "/";
    }

    /**
     * @return the absolute url of {@link #getDynamicResourcePrefix()}, e.g. {@code https://www.example.com/toro/}
     */
    @Nonnull
    public String getDynamicResourcePrefixWithSystemDomain() {
        return getSystemDomainPrefix() + getDynamicResourcePrefix();
    }

    /**
     * @return the absolute url of the page of the browser client, e.g.
     *         {@code https://www.example.com/toro/resource/html}
     */
    @Nonnull
    public String getHtmlClientBaseUrl() {
        // Uses the prefix without its trailing slash, because HTML_CLIENT_PATH starts with one:
        // "/toro" + "/resource/html".
        return getSystemDomainPrefix() + _dynamicResourcePrefix + HTML_CLIENT_PATH;
    }
}
