package de.braretix.onx.common.shared.server.util;

import de.braretix.onx.common.shared.util.AbstractTokenUtil;
import de.braretix.onx.common.shared.util.HistoryToken;
import de.braretix.onx.common.shared.util.HistoryTokenParser;
import de.braretix.onx.common.shared.util.TokenUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server side creation and parsing of history tokens of the web client (UTF-8 URL encoding like the
 * client's).
 */
public final class TokenUtilServer extends AbstractTokenUtil implements TokenUtil {

    /**
     * The class keeps no mutable state, so one instance serves all callers.
     */
    public static final TokenUtilServer INSTANCE = new TokenUtilServer();

    private static final Logger LOG = LoggerFactory.getLogger(TokenUtilServer.class);

    private static final String UTF_8 = "UTF-8";

    private TokenUtilServer() {
        // singleton
    }

    /**
     * @param tokenId the token
     * @param paramTypes one type character ('L', 'S', 'B') per parameter
     * @param params the parameters (ids are written as their number)
     * @return the token, e.g. "entity.42.ALBUMS"
     */
    @Nonnull
    public static String createToken(@Nonnull final HistoryToken tokenId, @Nonnull final String paramTypes,
            @Nullable final Object... params) {
        // No default parameters are passed, so only trailing nulls are left out of the token.
        return INSTANCE.createTokenWithDefaultParamsImpl(tokenId, paramTypes, params, null);
    }

    /**
     * @return the parameter encoded for a token
     */
    @Nonnull
    public static String encodeParam(@Nullable final Object param) {
        return INSTANCE.encodeParamImpl(param);
    }

    @Override
    public HistoryTokenParser parse(final String token) throws TokenParseException {
        return new HistoryTokenParser(this).parse(token);
    }

    @Override
    protected String decodeURL(final String url) {
        try {
            // UTF-8 is a charset every Java platform must support, so this exception can't occur;
            // it is rethrown unchecked only to satisfy the compiler.
            return URLDecoder.decode(url, UTF_8);
        } catch (final UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected String encodeURL(final String url) {
        try {
            // URLEncoder does form encoding: a space becomes '+', and '.' stays as it is, which is
            // why encodeParamImpl escapes it afterwards.
            return URLEncoder.encode(url, UTF_8);
        } catch (final UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void logWarn(final Object caller, final String string) {
        LOG.warn("Expected {} parameters, but got {} parameters. Ignoring additional parameters.", caller, string);
    }
}
