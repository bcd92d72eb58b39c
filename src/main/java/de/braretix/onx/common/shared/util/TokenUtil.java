package de.braretix.onx.common.shared.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Parses history tokens. A token is the token id of a {@link HistoryToken} followed by its parameters,
 * each introduced by a '.', and optionally by '#' and an anchor hash, e.g. {@code entity.42.ALBUMS#top};
 * the parameters are URL encoded (a '.' in a parameter as %2E). See {@link AbstractTokenUtil}.
 */
public interface TokenUtil {

    /**
     * @param token a token, with or without a leading '#', or a URL whose fragment is the token
     * @return the parsed token
     * @throws TokenParseException if the token is not well formed
     */
    @Nonnull
    HistoryTokenParser parse(@Nonnull String token) throws TokenParseException;

    /**
     * Thrown when a token is not well formed or its parameters do not fit their types.
     */
    class TokenParseException extends Exception {

        private static final long serialVersionUID = 1L;

        public TokenParseException(final String message) {
            super(message);
        }

        public TokenParseException(final String message, final Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * A parsed token with its typed parameters: Long for 'L', String for 'S' and Boolean for 'B'
     * parameters, null for absent parameters without default.
     */
    final class TokenIdAndParams {

        @Nullable
        private final HistoryToken _tokenId;

        private final List<Object> _params;

        @Nullable
        private final String _hash;

        /**
         * The params are copied into an unmodifiable list, so later changes to the given list do
         * not show here.
         */
        public TokenIdAndParams(@Nullable final HistoryToken tokenId, @Nonnull final List<?> params, @Nullable final String hash) {
            _tokenId = tokenId;
            _params = Collections.unmodifiableList(new ArrayList<Object>(params));
            _hash = hash;
        }

        /**
         * @return the token, null for an unknown token id
         */
        @CheckForNull
        public HistoryToken getTokenId() {
            return _tokenId;
        }

        /**
         * @return the typed parameters (may contain null)
         */
        @Nonnull
        public List<Object> getParams() {
            return _params;
        }

        /**
         * @return the anchor hash, null if the token has none
         */
        @CheckForNull
        public String getHash() {
            return _hash;
        }

        @CheckForNull
        private Object param(final int index) {
            // An index past the end reads as an absent parameter (null); a negative index throws
            // IndexOutOfBoundsException.
            return index < _params.size() ? _params.get(index) : null;
        }

        /**
         * @return the 'L' parameter, null if it is absent
         */
        @CheckForNull
        public Long getLong(final int index) {
            final Object p = param(index);
            // A present parameter that is not a Long throws ClassCastException.
            return p == null ? null : (Long) p;
        }

        /**
         * @return the 'L' parameter
         * @throws NullPointerException if it is absent
         */
        public long longParam(final int index) {
            final Long value = getLong(index);
            if (value == null) {
                throw new NullPointerException("Missing long parameter " + index + " of token " + _tokenId);
            }
            return value.longValue();
        }

        /**
         * @return the 'L' parameter as int
         * @throws NullPointerException if it is absent
         */
        public int intParam(final int index) {
            return (int) longParam(index);
        }

        /**
         * @return the 'S' parameter, null if it is absent
         */
        @CheckForNull
        public String getString(final int index) {
            final Object p = param(index);
            // Any present parameter is turned into its toString, so this also reads 'L' and 'B'
            // parameters without failing.
            return p == null ? null : p.toString();
        }

        /**
         * @return the 'S' parameter
         * @throws NullPointerException if it is absent
         */
        @Nonnull
        public String stringParam(final int index) {
            final String value = getString(index);
            if (value == null) {
                throw new NullPointerException("Missing string parameter " + index + " of token " + _tokenId);
            }
            return value;
        }

        /**
         * @return the 'B' parameter, false if it is absent
         */
        public boolean booleanParam(final int index) {
            // Only Boolean.TRUE gives true; absent, null or non-Boolean parameters give false.
            return Boolean.TRUE.equals(param(index));
        }

        @Override
        public int hashCode() {
            // Uses the same three fields equals compares, so equal objects get equal hashes.
            return ((_tokenId == null ? 0 : _tokenId.hashCode()) * 31 + _params.hashCode()) * 31 + (_hash == null ? 0 : _hash.hashCode());
        }

        @Override
        public boolean equals(final Object obj) {
            if (!(obj instanceof TokenIdAndParams)) {
                return false;
            }
            final TokenIdAndParams other = (TokenIdAndParams) obj;
            // Token ids are compared by identity, params element by element, hashes by value.
            return _tokenId == other._tokenId && _params.equals(other._params)
                && (_hash == null ? other._hash == null : _hash.equals(other._hash));
        }

        @Override
        public String toString() {
            // The token id, then the params in brackets, then '#' and the hash if there is one.
            return _tokenId + _params.toString() + (_hash == null ? "" : "#" + _hash);
        }
    }
}
