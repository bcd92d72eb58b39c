/*
 * Client-side token utility. It plugs GWT's query-string encoding and decoding, and GWT logging,
 * into the shared token logic. One shared instance is used throughout. The static helper and parse
 * both go through it, so the encoding rules stay the same.
 */
package de.braretix.onx.common.presentation.client;

import com.ellebex.toro.util.client.LoggingUtil;
import com.google.gwt.http.client.URL;

import de.braretix.onx.common.shared.util.AbstractTokenUtil;
import de.braretix.onx.common.shared.util.HistoryToken;
import de.braretix.onx.common.shared.util.HistoryTokenParser;
import de.braretix.onx.common.shared.util.TokenUtil;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Client side token utility for GWT history tokens, using GWT URL encoding.
 */
public final class TokenUtilClient extends AbstractTokenUtil implements TokenUtil {

    /**
     * The only instance, since the constructor is private.
     */
    public static final TokenUtilClient INSTANCE = new TokenUtilClient();

    private TokenUtilClient() {}

    /**
     * Static entry point that forwards to the shared implementation on INSTANCE.
     */
    @Nonnull
    public static String createTokenWithDefaultParams(
            @Nonnull final HistoryToken tokenId,
            @Nonnull final String paramType,
            @Nullable final Object[] params,
            @Nullable final Object[] defaultParams) {
        return INSTANCE.createTokenWithDefaultParamsImpl(
                tokenId, paramType, params, defaultParams);
    }

    /**
     * Creates a new parser bound to INSTANCE on every call, so parsing uses this class's decoding.
     */
    @Override
    public HistoryTokenParser parse(final String token) throws TokenParseException {
        return new HistoryTokenParser(INSTANCE).parse(token);
    }

    /**
     * Decodes with GWT's query-string rules, which match encodeURL, so encoded values come back
     * unchanged.
     */
    @Override
    protected String decodeURL(final String url) {
        return URL.decodeQueryString(url);
    }

    @Override
    protected String encodeURL(final String url) {
        return URL.encodeQueryString(url);
    }

    /**
     * Logs that more parameters arrived than were expected. The extra parameters are then ignored.
     */
    @Override
    protected void logWarn(final Object caller, final String string) {
        LoggingUtil.warn(this, "Expected " + caller + " parameters, but got " +
            string + " parameters. Ignoring additional parameter...");
    }

}
