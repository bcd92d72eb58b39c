package de.braretix.onx.util.server;

import javax.annotation.Nonnull;

/**
 * A reversible conversion; conversions are chained with {@link #wrap(EncoderDecoder)}.
 *
 * @param <D> the decoded type
 * @param <E> the encoded type
 */
public interface EncoderDecoder<D, E> {

    @Nonnull
    E encode(@Nonnull D decoded);

    /**
     * @throws JucoSecurityException if the value cannot be decoded (e.g. it was tampered with)
     */
    @Nonnull
    D decode(@Nonnull E encoded);

    /**
     * @return the conversion that first applies this one and then the next (decoding in reverse
     *         order)
     */
    @Nonnull
    default <N> EncoderDecoder<D, N> wrap(@Nonnull final EncoderDecoder<E, N> next) {
        final EncoderDecoder<D, E> first = this;
        return new EncoderDecoder<D, N>() {
            @Override
            public N encode(final D decoded) {
                return next.encode(first.encode(decoded));
            }

            @Override
            public D decode(final N encoded) {
                // Decoding undoes the outer step first. For utf8.wrap(aes).wrap(base64), decode
                // runs Base64, then AES, then UTF-8.
                return first.decode(next.decode(encoded));
            }
        };
    }
}
