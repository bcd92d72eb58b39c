package de.braretix.onx.common.shared.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Splits a history token ({@code tokenId.param1.param2#hash}) into token id, raw parameters and hash;
 * {@link #resolveTypedParams(String, Object[])} converts the parameters to their types. A URL is
 * reduced to its fragment, a query part ("?...") of the token is ignored.
 */
public class HistoryTokenParser {

    /**
     * One decoded, not yet typed parameter.
     */
    public static final class TokenParam {

        private final String _value;

        TokenParam(@Nonnull final String value) {
            _value = value;
        }

        /**
         * @return the parameter; empty if it was left out
         */
        @Nonnull
        public String asString() {
            return _value;
        }

        /**
         * @return the parameter as number, null if it was left out
         * @throws NumberFormatException if it is no number
         */
        @CheckForNull
        public Long asLong() {
            // A whitespace-only value is not empty, so it trims to "" and throws
            // NumberFormatException instead of returning null.
            return _value.isEmpty() ? null : Long.valueOf(_value.trim());
        }

        /**
         * @return the parameter as boolean, null if it was left out
         */
        @CheckForNull
        public Boolean asBoolean() {
            // Any text other than "true" (trimmed, any case) yields FALSE, e.g. "yes" gives false.
            return _value.isEmpty() ? null : Boolean.valueOf("true".equalsIgnoreCase(_value.trim()));
        }

        public boolean isEmpty() {
            return _value.isEmpty();
        }

        @Override
        public String toString() {
            return _value;
        }
    }

    private final AbstractTokenUtil _tokenUtil;

    /**
     * Each parse call replaces this state, so the parser holds only the result of its last call.
     */
    private String _tokenIdString;

    @Nullable
    private HistoryToken _token;

    private List<TokenParam> _params = Collections.emptyList();

    @Nullable
    private String _hash;

    public HistoryTokenParser(@Nonnull final AbstractTokenUtil tokenUtil) {
        _tokenUtil = tokenUtil;
    }

    /**
     * Parses the token into this parser.
     *
     * @return this parser
     * @throws TokenUtil.TokenParseException if the token is not well formed
     */
    @Nonnull
    public HistoryTokenParser parse(@Nonnull final String input) throws TokenUtil.TokenParseException {
        // Despite the annotation, a null input is reported as a parse exception rather than a
        // NullPointerException.
        if (input == null) {
            throw new TokenUtil.TokenParseException("null token");
        }
        String token = input.trim();
        final int fragment = token.indexOf(AbstractTokenUtil.HASH_SEPARATOR);
        // A separator at index 0, a "://" or a leading "/" means a URL or "#token", so only the
        // fragment is kept. Otherwise the first separator splits off the hash below.
        if (fragment >= 0 && (fragment == 0 || token.indexOf("://") >= 0 || token.startsWith("/"))) {
            // a URL or "#token": the token is the fragment
            token = token.substring(fragment + 1);
        }
        // The hash is split off before the query, so a "?" inside the hash stays part of the hash.
        final int hash = token.indexOf(AbstractTokenUtil.HASH_SEPARATOR);
        if (hash >= 0) {
            _hash = token.substring(hash + 1);
            token = token.substring(0, hash);
        } else {
            _hash = null;
        }
        final int query = token.indexOf('?');
        if (query >= 0) {
            token = token.substring(0, query);
        }
        // This is checked after stripping the fragment, so a fragment starting with "!" or "/" is
        // rejected too.
        if (token.startsWith("!") || token.startsWith("/")) {
            throw new TokenUtil.TokenParseException("Not a history token: " + input);
        }
        // Limit -1 keeps trailing empty strings, so "entity.42." has an empty second parameter
        // that later takes its default. parts always has at least one element; an empty token
        // gives the id "".
        final String[] parts = token.split("\\.", -1);
        _tokenIdString = parts[0];
        _token = HistoryToken.fromString(_tokenIdString);
        final List<TokenParam> params = new ArrayList<TokenParam>(parts.length - 1);
        try {
            for (int i = 1; i < parts.length; i++) {
                params.add(new TokenParam(_tokenUtil.decodeParam(parts[i])));
            }
        } catch (final RuntimeException e) {
            throw new TokenUtil.TokenParseException("Cannot decode the parameters of " + input, e);
        }
        // The list is unmodifiable, so callers cannot change the parsed parameters.
        _params = Collections.unmodifiableList(params);
        return this;
    }

    /**
     * @return the token, null if the token id is unknown
     */
    @CheckForNull
    public HistoryToken getToken() {
        return _token;
    }

    /**
     * @return the token id as written
     */
    @Nonnull
    public String getTokenIdString() {
        return _tokenIdString;
    }

    @Nonnull
    public List<TokenParam> getParams() {
        return _params;
    }

    @CheckForNull
    public String getHash() {
        return _hash;
    }

    /**
     * Converts the parameters to their types; a left out parameter takes its default.
     *
     * @param paramTypes one type character per parameter: 'L' (Long), 'S' (String), 'B' (Boolean)
     * @param defaultParams the defaults, may be null or shorter than the types
     * @return the token with its typed parameters
     * @throws TokenUtil.TokenParseException if a parameter does not fit its type
     */
    @Nonnull
    public TokenUtil.TokenIdAndParams resolveTypedParams(@Nonnull final String paramTypes, @Nullable final Object[] defaultParams)
            throws TokenUtil.TokenParseException {
        // Surplus parameters are only logged, then ignored by the loop below.
        if (_params.size() > paramTypes.length()) {
            _tokenUtil.logWarn(Integer.valueOf(paramTypes.length()), String.valueOf(_params.size()));
        }
        final List<Object> typed = new ArrayList<Object>(paramTypes.length());
        for (int i = 0; i < paramTypes.length(); i++) {
            // Defaults are matched by position; a missing array or position gives null.
            final Object def = defaultParams != null && i < defaultParams.length ? defaultParams[i] : null;
            // A missing or empty parameter takes its default before the type is checked, so an
            // unknown type character fails only for a present parameter.
            if (i >= _params.size() || _params.get(i).isEmpty()) {
                typed.add(def);
                continue;
            }
            final TokenParam param = _params.get(i);
            try {
                switch (paramTypes.charAt(i)) {
                    case 'L':
                        typed.add(param.asLong());
                        break;
                    case 'B':
                        typed.add(param.asBoolean());
                        break;
                    case 'S':
                        typed.add(param.asString());
                        break;
                    default:
                        throw new TokenUtil.TokenParseException("Unknown parameter type " + paramTypes.charAt(i));
                }
            } catch (final NumberFormatException e) {
                throw new TokenUtil.TokenParseException("Parameter " + i + " is no number: " + param, e);
            }
        }
        // The typed list always has exactly paramTypes.length() entries.
        return new TokenUtil.TokenIdAndParams(_token, typed, _hash);
    }
}
