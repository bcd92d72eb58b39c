package de.braretix.onx.integration.business;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.springframework.stereotype.Component;

/**
 * The default {@link Authenticator} of the JVM: answers the HTTP authentication requests of the
 * connections to external systems (e.g. the feeds of federated search providers) with the
 * credentials registered for their URL. A request URL matches a registered base URL with the same
 * protocol, host and port whose path is a prefix of the request path; the longest matching base
 * wins. Requests of proxies and of unknown URLs get no credentials.
 */
@Component
public class ExternalSystemAuthenticator extends Authenticator {

    /**
     * Keyed by the external form of the base URL (URL.equals would resolve host names).
     */
    private final Map<String, Credentials> _credentials = new ConcurrentHashMap<>();

    @PostConstruct
    public void install() {
        // Replaces any default Authenticator of the JVM, so the registered credentials apply to
        // all URL connections of the process.
        Authenticator.setDefault(this);
    }

    @PreDestroy
    public void uninstall() {
        // Leaves the JVM without a default Authenticator.
        Authenticator.setDefault(null);
    }

    /**
     * Registers credentials for the URLs below the base URL; replaces those registered before for
     * the same base URL.
     */
    public void addExternalSystemCredentials(@Nonnull final URL baseUrl, @Nonnull final String username,
            @Nonnull final String password) {
        _credentials.put(baseUrl.toExternalForm(),
                new Credentials(baseUrl, new PasswordAuthentication(username, password.toCharArray())));
    }

    @Override
    @CheckForNull
    protected PasswordAuthentication getPasswordAuthentication() {
        // Proxy requests get no credentials, so server passwords are not handed to a proxy.
        if (getRequestorType() != RequestorType.SERVER) {
            return null;
        }
        final URL url = getRequestingURL();
        if (url == null) {
            return null;
        }
        PasswordAuthentication result = null;
        // Starting at -1 lets a base with an empty path, which every path starts with, win when
        // nothing longer matches.
        int bestLength = -1;
        for (final Credentials credentials : _credentials.values()) {
            final URL base = credentials._baseUrl;
            // Strictly longer wins: for bases /feeds and /feeds/a, a request to /feeds/a/x gets
            // the credentials of /feeds/a.
            if (matches(base, url) && base.getPath().length() > bestLength) {
                bestLength = base.getPath().length();
                result = credentials._authentication;
            }
        }
        return result;
    }

    private static boolean matches(final URL base, final URL url) {
        // Host names compare case-insensitively, as in DNS.
        return base.getProtocol().equalsIgnoreCase(url.getProtocol())
                && base.getHost().equalsIgnoreCase(url.getHost())
                && effectivePort(base) == effectivePort(url)
                && url.getPath().startsWith(base.getPath());
    }

    private static int effectivePort(final URL url) {
        return url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
    }

    private static final class Credentials {
        private final URL _baseUrl;
        private final PasswordAuthentication _authentication;

        Credentials(final URL baseUrl, final PasswordAuthentication authentication) {
            _baseUrl = baseUrl;
            _authentication = authentication;
        }
    }
}
