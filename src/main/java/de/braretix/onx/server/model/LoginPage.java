package de.braretix.onx.server.model;

import com.google.common.net.UrlEscapers;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * The pages of the login app that the server redirects to after registration, account activation and
 * e-mail change links.
 */
public enum LoginPage {
    /**
     * These are relative URLs. The query string is added by getUrl(Map).
     */
    REGISTRATION("/login/registration"),
    REGISTRATION_INVALID_HASH("/login/registration/invalid"),
    REQUEST_ACCOUNT_ACTIVATION("/login/activation/request"),
    ACCOUNT_ACTIVATION_BLOCKED("/login/activation/blocked"),
    ACCOUNT_ACTIVATION_SUCCEED("/login/activation/success"),
    ACCOUNT_ACTIVATION_FAILURE("/login/activation/failure"),
    NEW_MAIL("/login/newMail/success"),
    NEW_MAIL_FAILURE("/login/newMail/failure");

    private final String _url;

    LoginPage(@Nonnull final String url) {
        _url = url;
    }

    /**
     * @return the relative url of the page
     */
    @Nonnull
    public String getUrl() {
        return _url;
    }

    /**
     * @return the relative url of the page with the query parameters (url-encoded), e.g.
     *         {@code /login/registration?invitationHash=abc&tenantId=1}
     */
    @Nonnull
    public String getUrl(@Nonnull final Map<String, String> queryParameters) {
        final StringBuilder result = new StringBuilder(_url);
        // The first parameter gets '?' and the rest get '&'. An empty map gives the bare URL.
        char separator = '?';
        for (final Map.Entry<String, String> e : queryParameters.entrySet()) {
            // Keys and values are form-escaped, so a space becomes '+'. The parameter order
            // follows the map's iteration order. The escaper rejects a null key or value.
            result.append(separator).append(UrlEscapers.urlFormParameterEscaper().escape(e.getKey())).append('=')
                    .append(UrlEscapers.urlFormParameterEscaper().escape(e.getValue()));
            separator = '&';
        }
        return result.toString();
    }
}
