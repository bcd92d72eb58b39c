package de.braretix.onx.common.shared.util;

import de.braretix.onx.common.shared.model.LongId;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Creates and parses history tokens ({@code tokenId.param1.param2#hash}); the URL encoding comes from
 * the subclass (GWT's on the client, java.net's on the server).
 */
public abstract class AbstractTokenUtil implements TokenUtil {

    /**
     * Separates the token id and the parameters.
     */
    public static final char PARAM_SEPARATOR = '.';

    /**
     * Separates the token and the anchor hash.
     */
    public static final char HASH_SEPARATOR = '#';

    /**
     * Decodes a URL encoded string.
     */
    protected abstract String decodeURL(String url);

    /**
     * URL encodes a string.
     */
    protected abstract String encodeURL(String url);

    /**
     * Logs that a token has more parameters than expected.
     *
     * @param caller the number of expected parameters
     * @param string the number of given parameters
     */
    protected abstract void logWarn(Object caller, String string);

    /**
     * Encodes one parameter: numbers and ids as decimal number, everything else by its string form,
     * URL encoded and with '.' escaped; null as empty string.
     */
    @Nonnull
    public String encodeParamImpl(@Nullable final Object param) {
        if (param == null) {
            return "";
        }
        // A LongId is written as its bare number, e.g. an id 42 becomes "42", not whatever
        // toString of the id gives.
        final String value = param instanceof LongId ? String.valueOf(((LongId) param).getId()) : String.valueOf(param);
        // '.' separates parameters and URL encoding leaves it as it is, so it is escaped; e.g.
        // "v1.2" becomes "v1%2E2", and decoding turns it back.
        return encodeURL(value).replace(".", "%2E");
    }

    /**
     * Decodes one parameter made by {@link #encodeParamImpl(Object)}.
     */
    @Nonnull
    public String decodeParam(@Nonnull final String encoded) {
        // "%2E" decodes to '.' like any other escape, so no extra step is needed.
        return decodeURL(encoded);
    }

    /**
     * Encodes the parameters of a token; parameters at the end that are null or equal to their
     * default are left out.
     *
     * @param paramTypes one type character ('L', 'S', 'B') per parameter
     * @return the parameters separated by '.', without leading separator
     */
    @Nonnull
    public String encodeTokenParams(@Nonnull final String paramTypes, @Nullable final Object[] params,
            @Nullable final Object[] defaultParams) {
        if (params == null) {
            return "";
        }
        // Fewer parameters than types are allowed; the missing ones count as left out.
        if (params.length > paramTypes.length()) {
            throw new IllegalArgumentException("Expected no more than " + paramTypes.length() + " parameters, but got " + params.length);
        }
        // Trailing defaults are dropped first, so ("A", null, null) gives "A" instead of "A..".
        int last = params.length - 1;
        while (last >= 0 && isDefault(params[last], defaultParams, last)) {
            last--;
        }
        final StringBuilder result = new StringBuilder();
        for (int i = 0; i <= last; i++) {
            if (i > 0) {
                result.append(PARAM_SEPARATOR);
            }
            // A default in the middle keeps an empty slot, e.g. ("A", null, "C") gives "A..C", so
            // later parameters keep their positions.
            if (!isDefault(params[i], defaultParams, i)) {
                result.append(encodeParamImpl(params[i]));
            }
        }
        return result.toString();
    }

    private static boolean isDefault(@Nullable final Object param, @Nullable final Object[] defaultParams, final int index) {
        if (param == null) {
            return true;
        }
        // Without a default for the index, only null counts as default.
        if (defaultParams == null || index >= defaultParams.length || defaultParams[index] == null) {
            return false;
        }
        final Object def = defaultParams[index];
        // A LongId is compared by its number, so its default must be a Long, e.g.
        // Long.valueOf(42); an Integer 42 never matches.
        final Object value = param instanceof LongId ? Long.valueOf(((LongId) param).getId()) : param;
        return def.equals(value);
    }

    /**
     * @return the token of the id with the parameters (see {@link #encodeTokenParams(String, Object[], Object[])})
     */
    @Nonnull
    protected String createTokenWithDefaultParamsImpl(@Nonnull final HistoryToken tokenId, @Nonnull final String paramType,
            @Nullable final Object[] params, @Nullable final Object[] defaultParams) {
        final String encodedParams = encodeTokenParams(paramType, params, defaultParams);
        // Without parameters the token is the bare id, with no trailing '.'.
        return encodedParams.isEmpty() ? tokenId.getToken() : tokenId.getToken() + PARAM_SEPARATOR + encodedParams;
    }
}
